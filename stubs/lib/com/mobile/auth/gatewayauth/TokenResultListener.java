package com.mobile.auth.gatewayauth;

/**
 * Part of the stand-in for the number-auth SDK: hears each answer, a TokenRet as JSON.
 */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
