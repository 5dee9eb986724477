package com.aliyun.player.bean;

/**
 * Stand-in for the Aliyun player SDK's InfoBean: one info event, its code and its value (for
 * CurrentPosition, the position in ms).
 */
public class InfoBean {
    private InfoCode mCode;
    private long mExtraValue;

    public InfoCode getCode() {
        return mCode;
    }

    public void setCode(InfoCode code) {
        mCode = code;
    }

    public long getExtraValue() {
        return mExtraValue;
    }

    public void setExtraValue(long extraValue) {
        mExtraValue = extraValue;
    }
}
