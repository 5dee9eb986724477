/*
 * Lets the signed-in user change the password by entering the current one and the new one twice,
 * then sending them in one reset request. Each of the three fields has an eye icon that flips it
 * between masked and plain text. Text watchers on all three keep the confirm button enabled only
 * while none of them is empty. Pressing confirm checks that the two new entries match and fit the
 * six-character rule before anything is sent. The forgot-password link instead hands the stored
 * phone number to the phone-input flow.
 */
package com.hq.tutor.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.login.RegisterInputPhoneActivity;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.util.UiUtils;

import io.reactivex.disposables.Disposable;

import java.util.regex.Pattern;

public class ModifyPasswordActivity extends BaseActivity {
    private TextView mTextViewConfirm;
    private EditText mEditTextLoginPassword;
    private EditText mEditTextNewPassword;
    private EditText mEditTextConfirmPassword;
    /**
     * Each flag starts false, matching a masked field. Each icon click applies the opposite look
     * first and then flips its flag.
     */
    private boolean mShowLoginPassword;
    private boolean mShowNewPassword;
    private boolean mShowConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ((TextView) findViewById(R.id.textview_bar_title)).setText("修改密码");
        // The phone is only displayed here and passed on by the forgot-password link; it is not
        // part of the reset request.
        String phone = CurrentUserInfo.get().phone;
        ((TextView) findViewById(R.id.textview_phone)).setText(phone);
        mEditTextLoginPassword = findViewById(R.id.edittext_login_password);
        mEditTextNewPassword = findViewById(R.id.edittext_new_password);
        mEditTextConfirmPassword = findViewById(R.id.edittext_confirm_password);
        mTextViewConfirm = findViewById(R.id.textview_confirm);
        ImageView imageViewLoginPassword = findViewById(R.id.imageview_login_password);
        imageViewLoginPassword.setOnClickListener(v -> {
            // When the field is shown, it goes back to dots with the hide icon; when it is hidden,
            // it shows plain text with the show icon.
            if (mShowLoginPassword) {
                imageViewLoginPassword.setImageResource(R.drawable.password_hide);
                mEditTextLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                imageViewLoginPassword.setImageResource(R.drawable.password_show);
                mEditTextLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Puts the cursor after the last character once the transformation changes, so typing
            // continues at the end.
            mEditTextLoginPassword.setSelection(mEditTextLoginPassword.getText().length());
            mShowLoginPassword = !mShowLoginPassword;
        });
        ImageView imageViewNewPassword = findViewById(R.id.imageview_new_password);
        // Same toggle as the login field, applied to the new-password field and its own flag.
        imageViewNewPassword.setOnClickListener(v -> {
            if (mShowNewPassword) {
                imageViewNewPassword.setImageResource(R.drawable.password_hide);
                mEditTextNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                imageViewNewPassword.setImageResource(R.drawable.password_show);
                mEditTextNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            mEditTextNewPassword.setSelection(mEditTextNewPassword.getText().length());
            mShowNewPassword = !mShowNewPassword;
        });
        ImageView imageViewConfirmPassword = findViewById(R.id.imageview_confirm_password);
        // Same toggle again, for the confirm field and mShowConfirmPassword.
        imageViewConfirmPassword.setOnClickListener(v -> {
            if (mShowConfirmPassword) {
                imageViewConfirmPassword.setImageResource(R.drawable.password_hide);
                mEditTextConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                imageViewConfirmPassword.setImageResource(R.drawable.password_show);
                mEditTextConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            mEditTextConfirmPassword.setSelection(mEditTextConfirmPassword.getText().length());
            mShowConfirmPassword = !mShowConfirmPassword;
        });
        mEditTextLoginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks this field's new text s against the other two fields' current text.
                // Example: login "a", new "b" and confirm empty keep the button disabled until
                // confirm gets a character.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(mEditTextNewPassword.getText())
                        || TextUtils.isEmpty(mEditTextConfirmPassword.getText()) ) {
                    mTextViewConfirm.setEnabled(false);
                } else {
                    mTextViewConfirm.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        mEditTextNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the login watcher, with s as the new-password text.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(mEditTextLoginPassword.getText())
                        || TextUtils.isEmpty(mEditTextConfirmPassword.getText()) ) {
                    mTextViewConfirm.setEnabled(false);
                } else {
                    mTextViewConfirm.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditTextConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule again, with s as the confirm text.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(mEditTextNewPassword.getText())
                        || TextUtils.isEmpty(mEditTextLoginPassword.getText())) {
                    mTextViewConfirm.setEnabled(false);
                } else {
                    mTextViewConfirm.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.textview_confirm).setOnClickListener(v -> {
            UiUtils.hideKeyboard(this, mEditTextConfirmPassword.getWindowToken());
            String loginPassword = mEditTextLoginPassword.getText().toString();
            String newPassword = mEditTextNewPassword.getText().toString();
            String confirmPassword = mEditTextConfirmPassword.getText().toString();
            // The match check runs before the format check, so two different entries get the
            // mismatch toast even if neither fits the format.
            if (!TextUtils.equals(newPassword, confirmPassword)) {
                ToastUtil.show("两次密码输入不一致");
                return;
            }
            // Accepts exactly six ASCII letters or digits in any mix: "abc123" and "123456" pass,
            // while "abc12" (five), "abc1234" (seven) and "abc12!" fail. The current password gets
            // no local check beyond being non-empty.
            if (!Pattern.compile("^[a-zA-Z0-9]{6}$").matcher(newPassword).matches()) {
                ToastUtil.show("密码必须是6位数字和字母的组合");
                return;
            }
            showLoading();
            JsonObject object = new JsonObject();
            object.addProperty("old_password", loginPassword);
            object.addProperty("password", newPassword);
            // password_confirmation is sent as newPassword, which equals confirmPassword once the
            // match check has passed.
            object.addProperty("password_confirmation", newPassword);
            Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                    .resetPassword(object)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(response -> {
                        hideLoading();
                        // No password is kept in plain text: one stored for a login refill goes.
                        PrefMMKV.get().putString("user_input_password", null);
                        // On success only a toast is shown; the screen stays open and the fields
                        // keep their text.
                        ToastUtil.show("密码修改成功");
                    }, throwable -> {
                        // A failure clears the loading view; only ApiException gets a toast, and
                        // other errors show nothing.
                        hideLoading();
                        if (throwable instanceof ApiException) {
                            ToastUtil.apiException((ApiException) throwable);
                        }
                    });
            mDisposable.add(disposable);
        });
        findViewById(R.id.textview_forget_password).setOnClickListener(v -> {
            // Opens the phone-input screen in forgot-password mode, with the current phone passed
            // as the phone extra.
            Intent intent = new Intent(this, RegisterInputPhoneActivity.class);
            intent.putExtra("type", RegisterInputPhoneActivity.TYPE_FORGET_PASSWORD);
            intent.putExtra("phone", CurrentUserInfo.get().phone);
            startActivity(intent);
        });
        initBackView();
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }
}
