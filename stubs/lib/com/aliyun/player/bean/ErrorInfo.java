package com.aliyun.player.bean;

/**
 * Stand-in for the Aliyun player SDK's ErrorInfo: what went wrong, as a message.
 */
public class ErrorInfo {
    private String mMsg;

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }
}
