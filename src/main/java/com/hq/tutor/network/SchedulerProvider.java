package com.hq.tutor.network;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on the io scheduler and deliver on the Android main thread.
 */
public class SchedulerProvider {
    private static final SchedulerProvider sInstance = new SchedulerProvider();

    public static SchedulerProvider getInstance() {
        return sInstance;
    }

    public <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
