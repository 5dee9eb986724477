package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the number-auth SDK's PhoneNumberAuthHelper. There is no carrier and no SIM card
 * here, so no sign-in page is shown and no token is ever given: getLoginToken and getVerifyToken
 * each answer the TokenResultListener, on the main thread, with a failure (code 600007, no SIM
 * card detected). The page's settings are taken and dropped.
 */
public class PhoneNumberAuthHelper {
    private static final String CODE_NO_SIM = "600007";
    private static final String MSG_NO_SIM = "未检测到SIM卡";

    private static PhoneNumberAuthHelper sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TokenResultListener mListener;

    private PhoneNumberAuthHelper() {
    }

    /**
     * One helper for the process; the listener given last hears the answers.
     */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.mListener = listener;
        return sInstance;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setAuthListener(TokenResultListener listener) {
        mListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    /**
     * The caller's listener reads only token answers (any failure there means: use SMS login), so
     * the environment check tells it nothing; the token request that follows gives the one
     * failure.
     */
    public void checkEnvAvailable(int type) {
    }

    public void getLoginToken(Context context, int timeout) {
        answerNoSim();
    }

    public void getVerifyToken(int timeout) {
        answerNoSim();
    }

    public void closeAuthPageReturnBack(boolean returnBack) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean fullScreen) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    /**
     * No custom views are ever added here, so there is nothing to remove.
     */
    public void removeAuthRegisterViewConfig() {
    }

    /**
     * No sign-in page or loading is ever shown here, so there is nothing to hide.
     */
    public void hideLoginLoading() {
    }

    /**
     * No sign-in page is ever shown here, so there is nothing to close.
     */
    public void quitLoginPage() {
    }

    /**
     * The failure goes to the listener set when it is delivered, so one removed meanwhile hears
     * nothing.
     */
    private void answerNoSim() {
        String ret;
        try {
            ret = new JSONObject().put("code", CODE_NO_SIM).put("msg", MSG_NO_SIM).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onTokenFailed(ret);
            }
        });
    }
}
