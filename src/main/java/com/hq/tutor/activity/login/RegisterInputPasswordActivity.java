/*
 * Second step of registration or password reset. It reads the phone number and captcha code passed
 * in the Intent, collects a password twice, checks it, and submits it. The "type" extra picks the
 * heading and whether confirm calls register or forgetPassword. Both send the phone, the captcha
 * code and the digested password, and on success hand off to AppModel.inVokeLogin. The confirm
 * button is enabled only while both fields hold text, and each eye icon toggles masking for its
 * own field.
 */
package com.hq.tutor.activity.login;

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
import com.hq.tutor.common.AppModel;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.EmptyResponse;
import com.hq.tutor.network.user.UserResponse;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.MD5Util;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.util.UiUtils;

import io.reactivex.disposables.Disposable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterInputPasswordActivity extends BaseActivity {

    /**
     * These values match those that RegisterInputPhoneActivity forwards in the "type" extra.
     */
    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_FORGET_PASSWORD = 1;

    private TextView  mTextViewInputPassword;
    private EditText  mEditTextPassword;
    private ImageView mImageViewPassword;

    private EditText  mEditTextConfirmPassword;
    private ImageView mImageViewConfirmPassword;

    private TextView mTextViewConfirm;

    /**
     * Both start false, matching masked fields. Each click flips its flag after switching the icon
     * and transformation.
     */
    private boolean mShowPassword;
    private boolean mShowConfirmPassword;

    private String mPhone;
    private String mCaptchaCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_input_password);

        mTextViewInputPassword = findViewById(R.id.textview_inputpassword);

        mEditTextPassword = findViewById(R.id.edittext_password);
        mImageViewPassword = findViewById(R.id.imageview_password);

        mEditTextConfirmPassword = findViewById(R.id.edittext_confirm_password);
        mImageViewConfirmPassword = findViewById(R.id.imageview_confirm_password);

        mTextViewConfirm = findViewById(R.id.textview_confirm);

        // Declared final so the confirm lambda can read it. A missing extra falls back to
        // TYPE_REGISTER.
        final int type = getIntent().getIntExtra("type", TYPE_REGISTER);
        if (type == TYPE_REGISTER) {
            mTextViewInputPassword.setText("请设置密码");
        } else {
            mTextViewInputPassword.setText("请设置新密码");
        }
        // Filled by the phone step. getStringExtra returns null when an extra is absent, and the
        // null is then sent as is.
        mPhone = getIntent().getStringExtra("phone");
        mCaptchaCode = getIntent().getStringExtra("captchaCode");

        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher checks its own new text and the other field's text, so confirm
                // turns on only when both are non-empty.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mEditTextConfirmPassword.getText())) {
                    mTextViewConfirm.setEnabled(true);
                } else {
                    mTextViewConfirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When shown, the click masks the field; when masked, it reveals it.
        mImageViewPassword.setOnClickListener((view) -> {
            if (mShowPassword) {
                mImageViewPassword.setImageResource(R.drawable.password_hide);
                mEditTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                mImageViewPassword.setImageResource(R.drawable.password_show);
                mEditTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Moves the cursor to the end after the transformation changes, so typing continues at
            // the end of the text.
            mEditTextPassword.setSelection(mEditTextPassword.getText().length());
            mShowPassword = !mShowPassword;
        });

        mEditTextConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mEditTextPassword.getText())) {
                    mTextViewConfirm.setEnabled(true);
                } else {
                    mTextViewConfirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mImageViewConfirmPassword.setOnClickListener((view) -> {
            if (mShowConfirmPassword) {
                mImageViewConfirmPassword.setImageResource(R.drawable.password_hide);
                mEditTextConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                mImageViewConfirmPassword.setImageResource(R.drawable.password_show);
                mEditTextConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            mEditTextConfirmPassword.setSelection(mEditTextConfirmPassword.getText().length());
            mShowConfirmPassword = !mShowConfirmPassword;
        });

        mTextViewConfirm.setOnClickListener((view) -> {
            UiUtils.hideKeyboard(this, mEditTextConfirmPassword.getWindowToken());

            String password = mEditTextPassword.getText().toString();
            String confirmPassword = mEditTextConfirmPassword.getText().toString();
            // The match is checked first, so two different inputs get the mismatch toast even if
            // both would fail the format rule.
            if (!TextUtils.equals(password, confirmPassword)) {
                ToastUtil.show("两次密码输入不一致");
                return;
            }

            // Accepts exactly six ASCII letters or digits. "abc123" and "123456" pass; "abc12",
            // "abc1234" and "abc_12" fail.
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6}$");
            Matcher matcher = pattern.matcher(password);
            if (!matcher.matches()) {
                ToastUtil.show("密码必须是6位数字和字母的组合");
                return;
            }

            // A TYPE_FORGET_PASSWORD value, or any value other than TYPE_REGISTER, takes the reset
            // path.
            if (type == TYPE_REGISTER) {
                register(password);
            } else {
                forgetPassword(password);
            }
        });

        // The watchers run only on text changes, so the button is disabled here to cover empty
        // fields at start.
        mTextViewConfirm.setEnabled(false);
        initBackView();
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    /**
     * Creates the account from the phone, the captcha code and the digested password. It stores
     * the returned user before moving on to login.
     */
    private void register(String password) {
        showLoading();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", mPhone);
        jsonObject.addProperty("captchaCode", mCaptchaCode);
        // The server receives the output of MD5Util.digest, not the typed text.
        jsonObject.addProperty("password", MD5Util.digest(password));
        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(UserService.class)
                .register(jsonObject)
                .compose(ResponseTransformer.<UserResponse>handleResult())
                .compose(SchedulerProvider.getInstance().<UserResponse>applySchedulers())
                .subscribe(userResponse -> {
                    // The user info is updated before inVokeLogin, so the next step sees the new
                    // user.
                    CurrentUserInfo.get().update(userResponse);
                    hideLoading();

                    AppModel.inVokeLogin(RegisterInputPasswordActivity.this);
                },throwable -> {
                    hideLoading();
                    // On failure the screen stays open with the inputs intact. Only ApiException
                    // produces a toast.
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
        mDisposable.add(disposable);
    }

    /**
     * Resets the password under the "newPassword" key. The response carries no user data, so the
     * current user info is left untouched.
     */
    private void forgetPassword(String password) {
        showLoading();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", mPhone);
        jsonObject.addProperty("captchaCode", mCaptchaCode);
        jsonObject.addProperty("newPassword", MD5Util.digest(password));
        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(UserService.class)
                .forgetPassword(jsonObject)
                .compose(ResponseTransformer.<EmptyResponse>handleResult())
                .compose(SchedulerProvider.getInstance().<EmptyResponse>applySchedulers())
                .subscribe(response -> {
                    hideLoading();
                    AppModel.inVokeLogin(RegisterInputPasswordActivity.this);
                }, throwable -> {
                    hideLoading();
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
        mDisposable.add(disposable);
    }
}
