/*
 * Runs a one-key login by phone number through PhoneNumberAuthHelper, on a custom auth page that
 * also offers phone binding and WeChat login. onOneKeyLogin sets up the shared static helper, its
 * token listener and the page config, then asks for a login token. The static authStage decides
 * what each successful token is used for. In stage 1 the backend trades the token for the phone
 * number and a verify token is requested; in stage 2 that token and the stored number are posted
 * to log in, user info is loaded and the main screen opens. Token failures other than code 700000
 * fall back to BindPhoneActivity, and finishOnekeyLogin closes the auth page.
 */
package com.hq.tutor.common.auth;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.login.BindPhoneActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.CallBack;
import com.hq.tutor.common.pay.PayUtil;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthUtil {
    /**
     * Static and reset to 1 by each onOneKeyLogin; getPhoneByAliyun sets it to 2 after it asks for
     * the verify token, and the token listener reads it to route the next token.
     */
    public static int authStage = 1;//本机号码验证阶段 1 获取手机号 2 一键登录
    /**
     * Static so that finishOnekeyLogin and reback can reach it without an instance; it holds the
     * helper from the latest onOneKeyLogin and is null until the first one.
     */
    private static PhoneNumberAuthHelper mPhoneNumberAuthHelper;//授权认证
    /**
     * The phone number the backend returns in stage 1, kept for the stage-2 login request.
     */
    private String mobile;
    /**
     * Follows the agreement checkbox on the auth page through the UI click listener; it starts
     * false, like setPrivacyState(false), and gates both custom buttons.
     */
    private boolean isCheckAgree;//协议是否勾选
    public static boolean isCheckWX = true;
    /**
     * The activity hosting the flow; it supplies the application context, the package name,
     * drawables, toasts and the screens opened from the callbacks.
     */
    Activity mContext;

    public AuthUtil(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * Sends a WeChat SendAuth request with the snsapi_userinfo scope through the API object from
     * PayUtil.initWX; no code in this class handles the reply.
     */
    private void onWXLogin() {
        // send oauth request
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        PayUtil.initWX().sendReq(req);
    }

    //step1 一键登录----------------------------------------------------------------
    private TokenResultListener mTokenResultListener;

    /**
     * The order of steps matters: the listener must exist before getInstance receives it, and the
     * helper must exist before setAuthSDKInfo and initAuthConfig use it.
     */
    public void onOneKeyLogin() {
        authStage = 1;
        initAuthListener();
        String Android_SK = "YOUR_AUTH_SDK_SECRET";
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mContext.getApplicationContext(), mTokenResultListener);
        mPhoneNumberAuthHelper.setAuthSDKInfo(Android_SK);
        initAuthConfig();
        mPhoneNumberAuthHelper.checkEnvAvailable(2);
        mPhoneNumberAuthHelper.closeAuthPageReturnBack(true);//关闭授权页时退出APP
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);//授权页全屏显示
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);//隐私协议扩大范围
        // Asks for a login token with a 5000 ms timeout; the result goes to mTokenResultListener
        // with authStage at 1.
        mPhoneNumberAuthHelper.getLoginToken(mContext, 5000);

    }

    /**
     * Both callbacks parse the SDK's JSON string with TokenRet.fromJson; a parse error is printed
     * and then ignored.
     */
    private void initAuthListener() {
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Only code 600000 moves on; any other code that reaches onTokenSuccess is
                    // dropped without a message.
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.e("jjj", "获取token成功");
                        //判断是获取手机号还是登录
                        if (authStage == 1) {
                            getPhoneByAliyun(tokenRet.getToken());
                        } else {
                            doOnekeyLogin(tokenRet.getToken(), mobile);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e("jjj", "获取token失败：" + s);
                // Loading is hidden before parsing, so it is cleared even when the JSON is bad.
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Code 700000 does nothing; any other failure code opens BindPhoneActivity
                    // through inVokeNoBack.
                    if ("700000".equals(tokenRet.getCode())) {
                        //取消登录

                    } else {
                        BindPhoneActivity.inVokeNoBack(mContext);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };
    }

    /**
     * Clears custom views left from an earlier session, then registers the custom XML layout, the
     * page look and the click listener; it needs mPhoneNumberAuthHelper to be set already.
     */
    private void initAuthConfig() {
        reback();
        // On API 26 (O) the page takes the orientation of the activity behind it; on any other
        // version it is sensor portrait.
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        //添加自定义控件到授权页面
        mPhoneNumberAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.activity_onekeylogin, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // The phone icon opens BindPhoneActivity with an empty string, but only
                        // after the agreement is checked.
                        findViewById(R.id.iv_onkeyLogin_phone).setOnClickListener(v -> {
                            if (!isCheckAgree())
                                return;
                            BindPhoneActivity.inVoke(mContext, "");
                        });
                        findViewById(R.id.iv_onkeyLogin_wx).setOnClickListener(v -> {
                            if (!isCheckAgree())
                                return;
                            AuthUtil.isCheckWX = true;
                            onWXLogin();
                        });
                    }

                    // Shows a long toast and returns false when the agreement box is unchecked;
                    // both custom buttons use it as their guard.
                    private boolean isCheckAgree() {
                        if (!isCheckAgree) {
                            Toast.makeText(mContext, "请同意服务条款", Toast.LENGTH_LONG).show();
                            return false;
                        }
                        return true;
                    }
                })
                .build());
        //设置授权页（控件）状态
        mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("服务协议", AppStatic.Url_UserAgreement)
                .setAppPrivacyTwo("隐私政策", AppStatic.Url_PrivacyPolicy)
                .setAppPrivacyColor(Color.parseColor("#CCCCCC"), Color.parseColor("#999999"))
                .setPrivacyOffsetY_B(15)
                .setNavHidden(true)
                .setSloganTextColor(Color.parseColor("#999999"))
                .setSloganTextSizeDp(10)
                .setSloganOffsetY(300)
                .setPackageName(mContext.getPackageName())
                .setSwitchAccHidden(true)    //隐藏切换账号按钮
                .setPrivacyState(false)// 默认不勾选
                .setLightColor(true)
                .setWebViewStatusBarColor(Color.WHITE)//设置Web页面status
                .setStatusBarColor(Color.parseColor("#FED705"))// --------------------------------设置授权页面状态栏颜色
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                .setNumberSizeDp(20)// -------------------------------------------------------------设置脱敏电话大小
                .setNumberColor(Color.parseColor("#333333"))// -------------------------------------- 设置脱敏电话字体颜色
                .setNumFieldOffsetY(270)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setLogBtnHeight(52)
                .setLogBtnTextColor(Color.parseColor("#614A40"))// ---------------------------------登录按钮字体颜色
                .setLogBtnTextSizeDp(18)
                .setLogBtnMarginLeftAndRight(33)
                .setLogBtnOffsetY(320)
                .setUncheckedImgPath("checkbox_unselect")
                .setCheckedImgPath("checkbox_select")
                .setLogBtnBackgroundDrawable(mContext.getDrawable(R.drawable.button_common_selector))
                .setScreenOrientation(screenOrientation)
                .setWebViewStatusBarColor(Color.parseColor("#FFFFFF"))//--------------------------------设置webview页面状态栏颜色
                .setWebNavColor(Color.parseColor("#FFFFFF"))// --------------------------------------设置webview页面导航栏颜色
                .setWebNavTextSizeDp(44)
                .setWebNavReturnImgPath("icon_back")
                .create());
        //授权页面点击事件回调
        mPhoneNumberAuthHelper.setUIClickListener((code, context, jsonObj) -> {
            // json is null for an empty payload and an empty object for text that is not valid
            // JSON, so a bad payload gives isChecked false from optBoolean.
            JSONObject json;
            try {
                json = TextUtils.isEmpty(jsonObj) ? null : new JSONObject(jsonObj);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            switch (code) {
                // Only this code is handled: its isChecked flag is copied into isCheckAgree, and
                // every other code is ignored.
                case "700003"://协议勾选状态变化
                    if (json != null) {
                        isCheckAgree = json.optBoolean("isChecked");
                    }
                    break;
                default:
                    break;
            }
        });

    }

    //一键登录：通过阿里云接口获取手机号
    private void getPhoneByAliyun(String access_token) {
        // Sends the stage-1 token through UserService; ResponseTransformer unwraps the result and
        // the shared schedulers are applied before subscribing.
        RetrofitServiceManager.getInstance().create(UserService.class)
                .onGetPhonebyAliyun(access_token)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(data -> {
                    // On success the number is stored, a verify token is requested with a 5000 ms
                    // timeout and the stage moves to 2; if the helper is null, neither happens.
                    mobile = data.mobile;
                    if (mPhoneNumberAuthHelper != null) {
                        mPhoneNumberAuthHelper.getVerifyToken(5000);
                        authStage = 2;
                    }
                }, throwable -> {
                    // A failure shows the error through AppModel.showThrowable and leaves the flow
                    // in stage 1.
                    onAuthFail(throwable);
                    mPhoneNumberAuthHelper.hideLoginLoading();
                });
    }

    //一键登录
    private void doOnekeyLogin(String access_token, String mobile) {
        // Login body: access_code is the stage-2 token, mobile is the number from stage 1, and
        // client_type is always "app".
        JsonObject json = new JsonObject();
        json.addProperty("access_code", access_token);
        json.addProperty("mobile", mobile);
        json.addProperty("client_type", "app");
        RetrofitServiceManager.getInstance().create(UserService.class)
                .onOnekeyLogin(json)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(data -> {
                    // The parents-role token is stored first and then user info is fetched; only
                    // if that succeeds does the main screen open and the auth page close.
                    AppModel.refreshToken(data.login_info.tokenRoles.parents.token);
                    AppModel.onGetUserInfo(new CallBack() {
                        @Override
                        public void onSuc(Object o) {
                            AppModel.inVokeMain(mContext);
                            finishOnekeyLogin();
                            mPhoneNumberAuthHelper.hideLoginLoading();
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            // If user info fails, the error is shown and the auth page stays open
                            // with the loading hidden.
                            AppModel.showThrowable(throwable);
                            mPhoneNumberAuthHelper.hideLoginLoading();
                        }
                    });
                }, throwable -> {
                    onAuthFail(throwable);
                    mPhoneNumberAuthHelper.hideLoginLoading();
                });
    }

    /**
     * Removes both the XML-based and the view-based custom configs; it runs before new config is
     * added and when the flow ends, and needs a non-null helper.
     */
    private static void reback() {
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();
    }

    public static void finishOnekeyLogin() {
        if (mPhoneNumberAuthHelper != null) {
            // The listener is detached first, so token results that arrive later are no longer
            // sent to this flow's callbacks.
            mPhoneNumberAuthHelper.setAuthListener(null);
            reback();
            mPhoneNumberAuthHelper.quitLoginPage();
        }
    }

    /**
     * The shared failure path for both backend calls: it hides the loading and shows the error.
     */
    private void onAuthFail(Throwable throwable) {
        mPhoneNumberAuthHelper.hideLoginLoading();
        AppModel.showThrowable(throwable);
    }
}
