package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the number-auth SDK: one answer, read from its JSON ("code", "msg",
 * "token").
 */
public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        TokenRet tokenRet = new TokenRet();
        tokenRet.code = object.optString("code", null);
        tokenRet.msg = object.optString("msg", null);
        tokenRet.token = object.optString("token", null);
        return tokenRet;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
