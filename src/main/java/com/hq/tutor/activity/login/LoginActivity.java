/*
 * Screen for password login of a parent account, with links to the forgot-password, registration
 * and agreement pages. initViews finds the views, shows the password masked and fills in the
 * phone, either from the phone extra or from the saved user_phone preference. The text watchers
 * then keep the login button enabled only while both fields hold text. login checks the agreement
 * box and empty fields, posts the credentials, and saves the phone and token to PrefMMKV and
 * AppStatic. It then fetches user info and opens the main screen. The two static launchers and
 * onNewIntent let other screens reopen it with a phone number or with saved credentials filled in.
 */
package com.hq.tutor.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.webview.webview2.WebView2Activity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.CallBack;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.util.ToastUtil;

import io.reactivex.disposables.Disposable;

/**
 * 登陆界面
 *
 */
public class LoginActivity extends BaseActivity {
    //手机号
    private EditText mEditTextPhone;
    //密码
    private EditText mEditTextPassword;
    //显示隐藏密码按钮
    private ImageView mImageViewPassword;
    //登录
    private TextView mTextViewLogin;
    //忘记密码
    private TextView mTextViewForgetPassword;
    //注册
    private TextView mTextViewRegister;
    //协议 checkbox
    private AppCompatCheckBox mCheckBoxAgreement;
    //用户协议
    private TextView mTextViewUserAgreement;
    //隐私政策
    private TextView mTextViewPrivacyAgreement;

    /**
     * True while the password is shown as plain text; initViews sets it to false and the eye icon
     * flips it.
     */
    private boolean mShowPassword;

    /**
     * Opens login as a fresh task. The phone extra is attached only when it has exactly 11
     * characters; otherwise initViews falls back to the saved phone.
     */
    public static void jump(Context context, String phone) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            intent.putExtra("phone", phone);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks the screen to fill in the saved phone and password. The extra is read only in
     * onNewIntent, so it has an effect only when an existing instance receives this intent.
     */
    public static void jumpFillPhoneAndPassword(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("fillPhoneAndPassword", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Log.d("LoginActivity", "onCreate");
        //初始化控件
        initViews();
        //密码显示隐藏切换
        mImageViewPassword.setOnClickListener(v -> {
            // The icon and transformation are set to the opposite of the current state, then the
            // flag is flipped. Hiding uses PasswordTransformationMethod masking; showing uses
            // HideReturnsTransformationMethod, which displays the characters.
            if (mShowPassword) {
                mImageViewPassword.setImageResource(R.drawable.password_hide);
                mEditTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                mImageViewPassword.setImageResource(R.drawable.password_show);
                mEditTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Changing the transformation method resets the cursor, so it is placed back at the
            // end of the text.
            mEditTextPassword.setSelection(mEditTextPassword.getText().length());
            mShowPassword = !mShowPassword;
        });

        //监听重置登录按钮enable属性
        mEditTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button follows both fields on every change: it is enabled only when phone
                // and password are both non-empty.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mEditTextPassword.getText())) {
                    mTextViewLogin.setEnabled(true);
                } else {
                    mTextViewLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the phone watcher, checked from the password field's side.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mEditTextPhone.getText())) {
                    mTextViewLogin.setEnabled(true);
                } else {
                    mTextViewLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //忘记密码
        mTextViewForgetPassword.setOnClickListener(v -> WebView2Activity.inVoke(LoginActivity.this, AppStatic.getForgetpsw(), "忘记密码"));
        //注册（需先勾选协议）
        mTextViewRegister.setOnClickListener(v -> {
            // Registration is blocked until the agreement box is checked, the same rule login()
            // applies.
            if (!mCheckBoxAgreement.isChecked()) {
                ToastUtil.show("请阅读并勾选页面协议");
                return;
            }
            WebView2Activity.inVoke(LoginActivity.this, AppStatic.getRegisterUrl(), "注册");
        });
        //登录
        mTextViewLogin.setOnClickListener(v -> login());
        //隐私协议
        mTextViewPrivacyAgreement.setOnClickListener(v -> AppModel.onPrivacyPolicy(LoginActivity.this));
        //用户协议
        mTextViewUserAgreement.setOnClickListener(v -> AppModel.onUserAgreement(LoginActivity.this));

        findViewById(R.id.iv_login_back).setOnClickListener(v->finish());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("LoginActivity", "onNewIntent");
        // A valid 11-character phone extra takes priority; saved credentials are filled in only
        // when no such phone was passed.
        String phone = intent.getStringExtra("phone");
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            mEditTextPhone.setText(phone);
        } else {
            boolean fillPhoneAndPassword = intent.getBooleanExtra("fillPhoneAndPassword", false);
            if (fillPhoneAndPassword) {
                // Reads the saved phone and password; a missing key gives null, which the
                // emptiness checks below skip.
                String userPhone = PrefMMKV.get().getString("user_phone", null);
                String userPassword = PrefMMKV.get().getString("user_input_password", null);
                if (!TextUtils.isEmpty(userPhone) && userPhone.length() == 11) {
                    mEditTextPhone.setText(userPhone);
                }
                if (!TextUtils.isEmpty(userPassword)) {
                    mEditTextPassword.setText(userPassword);
                }
                // The button is enabled whatever was found; login() still rejects an empty phone
                // or password with a toast.
                mTextViewLogin.setEnabled(true);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mEditTextPhone = findViewById(R.id.edittext_phone);
        mEditTextPassword = findViewById(R.id.edittext_password);
        mImageViewPassword = findViewById(R.id.imageview_password);
        mTextViewForgetPassword = findViewById(R.id.textview_forget_password);
        mTextViewLogin = findViewById(R.id.textview_login);
        mTextViewRegister = findViewById(R.id.textview_register);
        mCheckBoxAgreement = findViewById(R.id.checkbox_agreement);

        mTextViewUserAgreement = findViewById(R.id.textview_user_agreement);
        mTextViewPrivacyAgreement = findViewById(R.id.textview_privacy_agreement);

        mTextViewUserAgreement = findViewById(R.id.textview_user_agreement);
        mTextViewPrivacyAgreement = findViewById(R.id.textview_privacy_agreement);

        // Starts masked with the hide icon, matching mShowPassword being false.
        mImageViewPassword.setImageResource(R.drawable.password_hide);
        mEditTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mShowPassword = false;

        // 如果传入了登录手机号，则填充输入框
        String phone = getIntent().getStringExtra("phone");
        // A passed 11-character phone fills the field and returns early, so the saved phone is not
        // used and the button is not enabled here; the password watcher enables it once a password
        // is typed.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            mEditTextPhone.setText(phone);
            return;
        }

        // Otherwise the phone saved by the last successful login is filled in.
        String userPhone = PrefMMKV.get().getString("user_phone", null);
        if (!TextUtils.isEmpty(userPhone) && userPhone.length() == 11) {
            mEditTextPhone.setText(userPhone);
        }
        String phoneText = mEditTextPhone.getText().toString();
        String passwordText = mEditTextPassword.getText().toString();
        // The watchers react only to edits, so the button's starting state is set here from the
        // current field contents.
        if (!TextUtils.isEmpty(phoneText) && !TextUtils.isEmpty(passwordText)) {
            mTextViewLogin.setEnabled(true);
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The agreement box is checked on tap rather than through the button state, so tapping
        // with it unchecked only shows a toast.
        if (!mCheckBoxAgreement.isChecked()) {
            ToastUtil.show("请阅读并勾选页面协议");
            return;
        }
        String phone = mEditTextPhone.getText().toString();
        String password = mEditTextPassword.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            ToastUtil.show("手机号或者密码不能为空");
            return;
        }

        // Password login body for a parent account; the phone is sent as username.
        JsonObject json = new JsonObject();
        json.addProperty("login_user_type", "parent");
        json.addProperty("login_type", "password");
        json.addProperty("client_type", "app");

        json.addProperty("username", phone);
        json.addProperty("password", password);

        Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                .onLogin(json)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(data -> {
                    // On success the phone is saved so the next launch fills it in. The parent
                    // token is put in AppStatic.Authorization and stored under "Authorization"
                    // before user info is fetched.
                    PrefMMKV.get().putString("user_phone", phone);
                    AppStatic.Authorization = data.login_info.tokenRoles.parents.token;
                    PrefMMKV.get().putString("Authorization", AppStatic.Authorization);
                    AppModel.onGetUserInfo(new CallBack() {
                        @Override
                        public void onSuc(Object t) {
                            // This activity is not finished here after the main screen opens.
                            AppModel.inVokeMain(LoginActivity.this);
                        }

                        @Override
                        public void onFail(Throwable t) {
                            AppModel.showThrowable(t);
                        }
                    });
                },throwable -> AppModel.showThrowable(throwable));
        mDisposable.add(disposable);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.login_background_color;
    }
}
