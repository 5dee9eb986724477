/*
 * Each setter returns the same builder and ignores its arguments, so create always gives a new
 * AuthUIConfig that carries none of the settings, unlike the SDK's builder, which keeps every
 * value for the sign-in page it draws; the private constructor leaves create as the only way to
 * get one.
 */
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * Part of the stand-in for the number-auth SDK: how the sign-in page looks. No sign-in page is
 * shown here, so the builder takes the values and keeps none.
 */
public class AuthUIConfig {

    private AuthUIConfig() {
    }

    public static class Builder {
        public Builder setAppPrivacyOne(String appPrivacyOneName, String appPrivacyOneUrl) {
            return this;
        }

        public Builder setAppPrivacyTwo(String appPrivacyTwoName, String appPrivacyTwoUrl) {
            return this;
        }

        public Builder setAppPrivacyColor(int appPrivacyBaseColor, int appPrivacyColor) {
            return this;
        }

        public Builder setPrivacyOffsetY_B(int privacyOffsetY_B) {
            return this;
        }

        public Builder setNavHidden(boolean navHidden) {
            return this;
        }

        public Builder setSloganTextColor(int sloganTextColor) {
            return this;
        }

        public Builder setSloganTextSizeDp(int sloganTextSizeDp) {
            return this;
        }

        public Builder setSloganOffsetY(int sloganOffsetY) {
            return this;
        }

        public Builder setPackageName(String packageName) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean switchAccHidden) {
            return this;
        }

        public Builder setPrivacyState(boolean privacyState) {
            return this;
        }

        public Builder setLightColor(boolean lightColor) {
            return this;
        }

        public Builder setWebViewStatusBarColor(int webViewStatusBarColor) {
            return this;
        }

        public Builder setStatusBarColor(int statusBarColor) {
            return this;
        }

        public Builder setStatusBarUIFlag(int statusBarUIFlag) {
            return this;
        }

        public Builder setNumberSizeDp(int numberSizeDp) {
            return this;
        }

        public Builder setNumberColor(int numberColor) {
            return this;
        }

        public Builder setNumFieldOffsetY(int numFieldOffsetY) {
            return this;
        }

        public Builder setAuthPageActIn(String authPageActInEnter, String authPageActInExit) {
            return this;
        }

        public Builder setAuthPageActOut(String authPageActOutEnter, String authPageActOutExit) {
            return this;
        }

        public Builder setLogBtnHeight(int logBtnHeight) {
            return this;
        }

        public Builder setLogBtnTextColor(int logBtnTextColor) {
            return this;
        }

        public Builder setLogBtnTextSizeDp(int logBtnTextSizeDp) {
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int logBtnMarginLeftAndRight) {
            return this;
        }

        public Builder setLogBtnOffsetY(int logBtnOffsetY) {
            return this;
        }

        public Builder setUncheckedImgPath(String uncheckedImgPath) {
            return this;
        }

        public Builder setCheckedImgPath(String checkedImgPath) {
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable logBtnBackgroundDrawable) {
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            return this;
        }

        public Builder setWebNavColor(int webNavColor) {
            return this;
        }

        public Builder setWebNavTextSizeDp(int webNavTextSizeDp) {
            return this;
        }

        public Builder setWebNavReturnImgPath(String webNavReturnImgPath) {
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
