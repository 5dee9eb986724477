package com.hq.tutor.network;

/**
 * Error of a request: either the server answered with a code other than 10000 (its message is in
 * serverResponseError), or the request did not get an answer at all.
 */
public class ApiException extends Exception {
    public int code;
    public String serverResponseError;

    public ApiException(int code, String serverResponseError) {
        super(serverResponseError);
        this.code = code;
        this.serverResponseError = serverResponseError;
    }

    public ApiException(Throwable cause) {
        super(cause);
        this.code = -1;
    }

    public String getDisplayMessage() {
        return getCause() != null ? "网络连接失败，请稍后重试" : "请求失败(" + code + ")";
    }
}
