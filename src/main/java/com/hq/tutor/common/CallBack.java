package com.hq.tutor.common;

public interface CallBack {
    void onSuc(Object o);

    void onFail(Throwable e);
}
