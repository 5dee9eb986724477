/*
 * Screen that takes a phone number and SMS code and either binds a WeChat openId to a new account
 * or logs in by SMS code. The mode comes from the openId extra read in onCreate. A non-empty value
 * keeps isBind true and the register flow. An empty one switches to login mode, which hides the
 * password field and sets type to "login" before any code can be requested. Getting a code posts
 * the phone and type, disables the get-code button and runs a 60-second countdown that enables it
 * again; a send failure stops the countdown early. Both submit paths store the returned parent
 * token, fetch user info, then open the main screen and finish.
 */
package com.hq.tutor.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.CallBack;
import com.hq.tutor.common.auth.AuthUtil;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.ToastUtil;

import io.reactivex.disposables.Disposable;

/**
 * 微信登录绑定手机号界面
 */
public class BindPhoneActivity extends BaseActivity {

    private TextView mTitleTv;
    private EditText mPhoneEdt;
    private EditText mCodeEdt;
    private EditText mPasswordEdt;
    private TextView mCodeGetTv;
    private TextView mOkTv;
    /**
     * At most one countdown runs at a time: startDownTimer cancels the previous one, and
     * cancelCounter sets the field to null, so a second call finds nothing to cancel.
     */
    private CountDownTimer mCodeCountDownTimer;//计时器

    /**
     * Sent as the SMS type when requesting a code; initView changes it to "login" when there is no
     * openId, which happens before any get-code click.
     */
    String type = "register";
    /**
     * True when an openId was passed; it decides which submit request runs and whether the
     * password field counts toward enabling the confirm button.
     */
    private boolean isBind = true;
    private String openId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        Intent intent = getIntent();
        openId = intent.getStringExtra("openId");
        // inVokeNoBack never passes an openId, so that route always lands here and runs as SMS
        // login rather than binding.
        if (TextUtils.isEmpty(openId)) isBind = false;
        // initView reads isBind, so isBind must be decided before this call.
        initView();
    }

    private void initView() {
        mTitleTv = findViewById(R.id.tv_bindPhone_title);
        mPhoneEdt = findViewById(R.id.edt_bindPhone_phone);
        mCodeEdt = findViewById(R.id.edt_bindPhone_code);
        mPasswordEdt = findViewById(R.id.edt_bindPhone_password);
        mCodeGetTv = findViewById(R.id.tv_bindPhone_getCode);
        mOkTv = findViewById(R.id.tv_bindPhone_ok);

        mCodeGetTv.setOnClickListener(v -> {
            String phone = mPhoneEdt.getText().toString();
            // Only the length is checked: any 11-character input is sent, while anything empty,
            // shorter or longer shows a toast and starts no timer.
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                getCaptchaCode(phone);
                // The button is disabled before the request returns so it cannot be tapped again;
                // either the countdown's onFinish or cancelCounter enables it again.
                mCodeGetTv.setEnabled(false);
                startDownTimer();
            } else {
                ToastUtil.show("手机号为空或者格式错误");
            }
        });
        findViewById(R.id.iv_bindPhone_back).setOnClickListener(v -> finish());

        mOkTv.setOnClickListener(v -> {
            // Bind mode sends phone, code and password to the WeChat register call; login mode
            // ignores the hidden password field.
            if (isBind) onBind(mPhoneEdt.getText().toString(),
                    mCodeEdt.getText().toString(), mPasswordEdt.getText().toString());
            else onLoginByVerifyCode(mPhoneEdt.getText().toString(),
                    mCodeEdt.getText().toString());
        });

        mPhoneEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled only when phone and code are both non-empty and, in bind
                // mode, the password is non-empty too.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(mCodeEdt.getText()))  mOkTv.setEnabled(false);
                else if (isBind){
                    if (TextUtils.isEmpty(mPasswordEdt.getText())) mOkTv.setEnabled(false);
                    else mOkTv.setEnabled(true);
                }else mOkTv.setEnabled(true);
            }
        });
        mCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone watcher, checked from the code field's side.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(mPhoneEdt.getText()))  mOkTv.setEnabled(false);
                else if (isBind){
                if (TextUtils.isEmpty(mPasswordEdt.getText())) mOkTv.setEnabled(false);
                else mOkTv.setEnabled(true);
                }else mOkTv.setEnabled(true);
            }
        });
        mPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher checks all three fields without looking at isBind; in login mode
                // the password field is GONE, so the user cannot type into it.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(mCodeEdt.getText())|| TextUtils.isEmpty(mPhoneEdt.getText()))  mOkTv.setEnabled(false);
                else mOkTv.setEnabled(true);
            }
        });

        // Login mode relabels the screen, hides the password field and switches the SMS type; this
        // runs after the listeners are attached and before any click.
        if (!isBind) {
            type = "login";
            mTitleTv.setText("请输入登录手机号");
            mOkTv.setText("登录");
            mPhoneEdt.setHint("请输入登录手机号");
            mPasswordEdt.setVisibility(View.GONE);
        }

        // isClean is set only by inVokeNoBack, which also clears the task, so the back arrow is
        // hidden.
        if (getIntent().getBooleanExtra("isClean",false)){
            findViewById(R.id.iv_bindPhone_back).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取验证码
     */
    private void getCaptchaCode(String phone) {
        // The body is {mobile, type}, where type is "register" in bind mode and "login" otherwise.
        JsonObject json = new JsonObject();
        json.addProperty("mobile", phone);
        json.addProperty("type", type);

        // The response passes through ResponseTransformer.handleResult and applySchedulers before
        // subscribing, and the subscription is added to the base activity's mDisposable.
        Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                .onSendSMS(json)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> ToastUtil.show("验证码发送成功"),
                        throwable -> {
                            // On failure the countdown stops and the button is restored at once,
                            // so the user can retry without waiting out the 60 seconds.
                            cancelCounter();
                            AppModel.showThrowable(throwable);
                        });
        mDisposable.add(disposable);
    }

    private void onBind(String phone, String code, String password) {
        JsonObject json = new JsonObject();
        // The registration body ties the phone account to the WeChat openId; sms_type is fixed to
        // "register", matching the type used to request the code in bind mode.
        json.addProperty("register_type", "simple-wx_app_auth");
        json.addProperty("username", phone);
        json.addProperty("sms_type", "register");
        json.addProperty("sms_code", code);
        json.addProperty("password", password);
        json.addProperty("client_type", "app");
        json.addProperty("is_auto_login", "1");
        json.addProperty("wx_openid", openId);
        Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                .onWXRegister(json)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(data -> {
                    // The parent role's token from login_info is passed to AppModel.refreshToken
                    // before onGetUserInfo is called.
                    AppModel.refreshToken(data.login_info.tokenRoles.parents.token);
                    onGetUserInfo();
                },throwable -> AppModel.showThrowable(throwable));
        mDisposable.add(disposable);

    }

    /**
     * Runs after binding. On success it calls AuthUtil.finishOnekeyLogin, opens the main screen
     * and finishes. On failure it only shows the error and leaves the screen open for another try.
     */
    private void onGetUserInfo() {
        AppModel.onGetUserInfo(new CallBack() {
            @Override
            public void onSuc(Object t) {
                AuthUtil.finishOnekeyLogin();
                AppModel.inVokeMain(BindPhoneActivity.this);
                finish();
            }

            @Override
            public void onFail(Throwable t) {
                AppModel.showThrowable(t);
            }
        });
    }

    /**
     * 验证码登录
     */
    private void onLoginByVerifyCode(String phone, String code) {
        
        // The login body asks for a parent account by SMS; sms_type "login" matches the type that
        // initView set for this mode.
        JsonObject json = new JsonObject();
        json.addProperty("login_user_type", "parent");
        json.addProperty("login_type", "sms");
        json.addProperty("client_type", "app");

        json.addProperty("username", phone);
        json.addProperty("sms_type", "login");
        json.addProperty("sms_code", code);

        Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                .onLogin(json)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(data -> {
                    // Same token step as onBind, but this path does not call
                    // AuthUtil.finishOnekeyLogin once user info arrives.
                    AppModel.refreshToken(data.login_info.tokenRoles.parents.token);
                    AppModel.onGetUserInfo(new CallBack() {
                        @Override
                        public void onSuc(Object t) {
                            AppModel.inVokeMain(BindPhoneActivity.this);
                            finish();
                        }
                        @Override
                        public void onFail(Throwable t) {
                            AppModel.showThrowable(t);
                        }
                    });
                },throwable -> AppModel.showThrowable(throwable));
        mDisposable.add(disposable);
    }

    /**
     * Starting a new countdown replaces any running one, so two timers never write to the button.
     */
    private void startDownTimer() {
        if (mCodeCountDownTimer != null) mCodeCountDownTimer.cancel();
        mCodeCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down: for example, 42500 ms left displays
                // "42s".
                mCodeGetTv.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // When the 60 seconds end, the label returns to its first text and the button
                // works again.
                mCodeGetTv.setText("获取验证码");
                mCodeGetTv.setEnabled(true);
            }
        };
        mCodeCountDownTimer.start();
    }

    /**
     * Stops the countdown early and restores the button; it is used when sending fails and on
     * destroy. It also works when no timer was ever started, because of the null check.
     */
    private void cancelCounter() {
        if (mCodeCountDownTimer != null) {
            mCodeCountDownTimer.cancel();
            mCodeCountDownTimer = null;
        }
        mCodeGetTv.setText("获取验证码");
        mCodeGetTv.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops pending ticks from updating views of the destroyed activity.
        cancelCounter();
    }

    /**
     * Starts bind mode; a null or empty openId passed here still leads to login mode.
     */
    public static void inVoke(Activity activity,String openId){
        Intent inVoke = new Intent(activity,BindPhoneActivity.class);
        inVoke.putExtra("openId",openId);
        activity.startActivity(inVoke);
    }

    /**
     * Starts login mode as the only activity of a new task, with the back arrow hidden.
     */
    public static void inVokeNoBack(Activity activity) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isClean", true);
        activity.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return android.R.color.white;
    }
}
