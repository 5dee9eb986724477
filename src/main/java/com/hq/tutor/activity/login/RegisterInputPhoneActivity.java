/*
 * First step of registration or password reset. It collects a phone number, requests a captcha
 * code for it, and passes both to RegisterInputPasswordActivity. The "type" extra sets the
 * heading, is sent as captchaType in the code request, and is forwarded to the next screen.
 * Requesting a code disables the code button and starts a 60-second countdown shown on it.
 * cancelCounter stops that countdown and restores the button; it runs when the request fails, when
 * moving on, on finish and on destroy.
 */
package com.hq.tutor.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.EmptyResponse;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.util.UiUtils;

import io.reactivex.disposables.Disposable;

public class RegisterInputPhoneActivity extends BaseActivity {

    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_FORGET_PASSWORD = 1;

    private EditText mEditTextPhone;
    private EditText mEditTextCode;
    private TextView mTextViewCode;
    private TextView mTextViewNext;

    /**
     * Null whenever no countdown is running. cancelCounter clears it.
     */
    private CountDownTimer mCodeCountDownTimer;

    /**
     * Read once in onCreate and reused for the captcha request and the next screen.
     */
    private int mInputType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_input_phone);

        mEditTextPhone = findViewById(R.id.edittext_phone);
        mEditTextCode = findViewById(R.id.edittext_code);
        mTextViewCode = findViewById(R.id.textview_code);
        mTextViewNext = findViewById(R.id.textview_next);

        // Prefills the phone field when a non-empty phone extra is passed.
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            mEditTextPhone.setText(phone);
        }

        TextView textViewInputPhone = findViewById(R.id.textview_inputphone);
        mInputType = getIntent().getIntExtra("type", TYPE_REGISTER);
        if (mInputType == TYPE_REGISTER) {
            textViewInputPhone.setText("请输入手机号");
        } else {
            textViewInputPhone.setText("请输入登录手机号");
        }

        // Requests a code only for a number that passes isValidPhoneNumber; otherwise it shows a
        // toast and leaves the button enabled.
        mTextViewCode.setOnClickListener((view) -> {
            UiUtils.hideKeyboard(RegisterInputPhoneActivity.this, mEditTextCode.getWindowToken());
            if (!isValidPhoneNumber()) {
                ToastUtil.show("手机格式不对");
                return;
            }
            // The button is disabled and the countdown started before the request is sent, so
            // repeated taps cannot send more requests while one is pending.
            mTextViewCode.setEnabled(false);
            startDownTimer();
            getCaptchaCode(mEditTextPhone.getText().toString());
        });

        mEditTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only while both the phone and code fields are non-empty. The
                // code field's watcher below mirrors this check.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mEditTextCode.getText())) {
                    mTextViewNext.setEnabled(true);
                } else {
                    mTextViewNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mEditTextPhone.getText())) {
                    mTextViewNext.setEnabled(true);
                } else {
                    mTextViewNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTextViewNext.setOnClickListener((view) -> {
            UiUtils.hideKeyboard(RegisterInputPhoneActivity.this, mEditTextCode.getWindowToken());

            String inputPhone = mEditTextPhone.getText().toString();
            String code = mEditTextCode.getText().toString();
            // The emptiness check is repeated here, as the click handler's own guard.
            if (!TextUtils.isEmpty(inputPhone) && !TextUtils.isEmpty(code)) {
                // Stops the countdown and re-enables the code button before leaving. A user who
                // returns to this screen can then request a new code at once.
                cancelCounter();

                Intent intent = new Intent(RegisterInputPhoneActivity.this, RegisterInputPasswordActivity.class);
                // These extra keys are the ones RegisterInputPasswordActivity reads.
                intent.putExtra("type", mInputType);
                intent.putExtra("phone", inputPhone);
                intent.putExtra("captchaCode", code);
                startActivity(intent);
            } else {
                ToastUtil.show("手机号或者验证码不能为空");
            }
        });

        mTextViewNext.setEnabled(false);

        initBackView();
    }

    @Override
    public void finish() {
        // Stops the countdown whenever the screen closes through finish.
        super.finish();
        cancelCounter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed without finish, as on rotation, stops its timer here.
        cancelCounter();
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    private void startDownTimer() {
        if (mCodeCountDownTimer != null) {
            mCodeCountDownTimer.cancel();
        }

        // Counts down 60 seconds in 1-second ticks. For example, a tick with 45300 ms left shows
        // "45s".
        mCodeCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTextViewCode.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // When the countdown runs out, the default label returns and a new code can be
                // requested.
                mTextViewCode.setText("获取验证码");
                mTextViewCode.setEnabled(true);
            }
        };
        mCodeCountDownTimer.start();
    }

    private void getCaptchaCode(String phone) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        // The input type doubles as the captcha type, so 0 asks for a registration code and 1 for
        // a reset code.
        jsonObject.addProperty("captchaType", mInputType);
        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(UserService.class)
                .getCaptchaCode(jsonObject)
                .compose(ResponseTransformer.<EmptyResponse>handleResult())
                .compose(SchedulerProvider.getInstance().<EmptyResponse>applySchedulers())
                .subscribe(response -> {

                },throwable -> {
                    // A failed request stops the countdown and re-enables the button so the user
                    // can retry. Only ApiException shows a toast.
                    cancelCounter();
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
        mDisposable.add(disposable);
    }

    /**
     * Checks only that the text is exactly 11 characters long. The characters themselves are not
     * checked.
     */
    private boolean isValidPhoneNumber() {
        String phoneNumber = mEditTextPhone.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
            return true;
        }
        return false;
    }

    /**
     * Can be called any number of times; the null check and reset make later calls only restore
     * the label and re-enable the button.
     */
    private void cancelCounter() {
        if (mCodeCountDownTimer != null) {
            mCodeCountDownTimer.cancel();
            mCodeCountDownTimer = null;
        }

        mTextViewCode.setText("获取验证码");
        mTextViewCode.setEnabled(true);
    }
}
