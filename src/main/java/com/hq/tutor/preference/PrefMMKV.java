/*
 * Holds one process-wide MMKV store; init must run before get, which returns null until then.
 */
package com.hq.tutor.preference;

import android.app.Application;

import com.tencent.mmkv.MMKV;

/**
 * SharePreference管理
 */
public class PrefMMKV {
    private static MMKV sMMKVInstance;

    public static void init(Application application) {
        MMKV.initialize(application);
        sMMKVInstance = MMKV.defaultMMKV();
    }

    public static MMKV get() {
        return sMMKVInstance;
    }
}
