package com.hq.tutor.common;

public interface CallBack2<T> {
    @SuppressWarnings("unchecked")
    void onSuc(T... t);

    void onFail(Throwable e);
}
