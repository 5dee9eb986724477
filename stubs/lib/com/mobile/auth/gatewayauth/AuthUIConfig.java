package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * Part of the stand-in for the number-auth SDK: how the sign-in page looks. The values are only
 * kept, since no sign-in page is shown here.
 */
public class AuthUIConfig {
    private String appPrivacyOneName;
    private String appPrivacyOneUrl;
    private String appPrivacyTwoName;
    private String appPrivacyTwoUrl;
    private int appPrivacyBaseColor;
    private int appPrivacyColor;
    private int privacyOffsetY_B;
    private boolean navHidden;
    private int sloganTextColor;
    private int sloganTextSizeDp;
    private int sloganOffsetY;
    private String packageName;
    private boolean switchAccHidden;
    private boolean privacyState;
    private boolean lightColor;
    private int webViewStatusBarColor;
    private int statusBarColor;
    private int statusBarUIFlag;
    private int numberSizeDp;
    private int numberColor;
    private int numFieldOffsetY;
    private String authPageActInEnter;
    private String authPageActInExit;
    private String authPageActOutEnter;
    private String authPageActOutExit;
    private int logBtnHeight;
    private int logBtnTextColor;
    private int logBtnTextSizeDp;
    private int logBtnMarginLeftAndRight;
    private int logBtnOffsetY;
    private String uncheckedImgPath;
    private String checkedImgPath;
    private Drawable logBtnBackgroundDrawable;
    private int screenOrientation;
    private int webNavColor;
    private int webNavTextSizeDp;
    private String webNavReturnImgPath;

    private AuthUIConfig() {
    }

    public static class Builder {
        private final AuthUIConfig mConfig = new AuthUIConfig();

        public Builder setAppPrivacyOne(String appPrivacyOneName, String appPrivacyOneUrl) {
            mConfig.appPrivacyOneName = appPrivacyOneName;
            mConfig.appPrivacyOneUrl = appPrivacyOneUrl;
            return this;
        }

        public Builder setAppPrivacyTwo(String appPrivacyTwoName, String appPrivacyTwoUrl) {
            mConfig.appPrivacyTwoName = appPrivacyTwoName;
            mConfig.appPrivacyTwoUrl = appPrivacyTwoUrl;
            return this;
        }

        public Builder setAppPrivacyColor(int appPrivacyBaseColor, int appPrivacyColor) {
            mConfig.appPrivacyBaseColor = appPrivacyBaseColor;
            mConfig.appPrivacyColor = appPrivacyColor;
            return this;
        }

        public Builder setPrivacyOffsetY_B(int privacyOffsetY_B) {
            mConfig.privacyOffsetY_B = privacyOffsetY_B;
            return this;
        }

        public Builder setNavHidden(boolean navHidden) {
            mConfig.navHidden = navHidden;
            return this;
        }

        public Builder setSloganTextColor(int sloganTextColor) {
            mConfig.sloganTextColor = sloganTextColor;
            return this;
        }

        public Builder setSloganTextSizeDp(int sloganTextSizeDp) {
            mConfig.sloganTextSizeDp = sloganTextSizeDp;
            return this;
        }

        public Builder setSloganOffsetY(int sloganOffsetY) {
            mConfig.sloganOffsetY = sloganOffsetY;
            return this;
        }

        public Builder setPackageName(String packageName) {
            mConfig.packageName = packageName;
            return this;
        }

        public Builder setSwitchAccHidden(boolean switchAccHidden) {
            mConfig.switchAccHidden = switchAccHidden;
            return this;
        }

        public Builder setPrivacyState(boolean privacyState) {
            mConfig.privacyState = privacyState;
            return this;
        }

        public Builder setLightColor(boolean lightColor) {
            mConfig.lightColor = lightColor;
            return this;
        }

        public Builder setWebViewStatusBarColor(int webViewStatusBarColor) {
            mConfig.webViewStatusBarColor = webViewStatusBarColor;
            return this;
        }

        public Builder setStatusBarColor(int statusBarColor) {
            mConfig.statusBarColor = statusBarColor;
            return this;
        }

        public Builder setStatusBarUIFlag(int statusBarUIFlag) {
            mConfig.statusBarUIFlag = statusBarUIFlag;
            return this;
        }

        public Builder setNumberSizeDp(int numberSizeDp) {
            mConfig.numberSizeDp = numberSizeDp;
            return this;
        }

        public Builder setNumberColor(int numberColor) {
            mConfig.numberColor = numberColor;
            return this;
        }

        public Builder setNumFieldOffsetY(int numFieldOffsetY) {
            mConfig.numFieldOffsetY = numFieldOffsetY;
            return this;
        }

        public Builder setAuthPageActIn(String authPageActInEnter, String authPageActInExit) {
            mConfig.authPageActInEnter = authPageActInEnter;
            mConfig.authPageActInExit = authPageActInExit;
            return this;
        }

        public Builder setAuthPageActOut(String authPageActOutEnter, String authPageActOutExit) {
            mConfig.authPageActOutEnter = authPageActOutEnter;
            mConfig.authPageActOutExit = authPageActOutExit;
            return this;
        }

        public Builder setLogBtnHeight(int logBtnHeight) {
            mConfig.logBtnHeight = logBtnHeight;
            return this;
        }

        public Builder setLogBtnTextColor(int logBtnTextColor) {
            mConfig.logBtnTextColor = logBtnTextColor;
            return this;
        }

        public Builder setLogBtnTextSizeDp(int logBtnTextSizeDp) {
            mConfig.logBtnTextSizeDp = logBtnTextSizeDp;
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int logBtnMarginLeftAndRight) {
            mConfig.logBtnMarginLeftAndRight = logBtnMarginLeftAndRight;
            return this;
        }

        public Builder setLogBtnOffsetY(int logBtnOffsetY) {
            mConfig.logBtnOffsetY = logBtnOffsetY;
            return this;
        }

        public Builder setUncheckedImgPath(String uncheckedImgPath) {
            mConfig.uncheckedImgPath = uncheckedImgPath;
            return this;
        }

        public Builder setCheckedImgPath(String checkedImgPath) {
            mConfig.checkedImgPath = checkedImgPath;
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable logBtnBackgroundDrawable) {
            mConfig.logBtnBackgroundDrawable = logBtnBackgroundDrawable;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            mConfig.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setWebNavColor(int webNavColor) {
            mConfig.webNavColor = webNavColor;
            return this;
        }

        public Builder setWebNavTextSizeDp(int webNavTextSizeDp) {
            mConfig.webNavTextSizeDp = webNavTextSizeDp;
            return this;
        }

        public Builder setWebNavReturnImgPath(String webNavReturnImgPath) {
            mConfig.webNavReturnImgPath = webNavReturnImgPath;
            return this;
        }

        public AuthUIConfig create() {
            return mConfig;
        }
    }
}
