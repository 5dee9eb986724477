package com.umeng.commonsdk;

import android.content.Context;

/**
 * Plain stand-in for the Umeng analytics SDK (its classes do not load on the JVM, and its
 * service can't be reached here): init records that analytics was started; nothing is
 * collected or sent.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean sInitialized;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        sInitialized = true;
    }

    public static boolean getInitStatus() {
        return sInitialized;
    }
}
