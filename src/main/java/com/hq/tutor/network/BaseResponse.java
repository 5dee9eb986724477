/*
 * Generic reply envelope with two payload slots, data and body, both typed T; isSuccess checks
 * only that code equals 10000.
 */
package com.hq.tutor.network;

public class BaseResponse<T> {
    public int code;
    public String message;
    public T data;

    public int status;
    public T body;

    public class Error {
        public int code;
        public String message;
    }

    public BaseResponse<T>.Error error;

    public boolean isSuccess() {
        return code == 10000;
    }
}
