/*
 * Holds one Handler bound to the looper of the thread that calls init, so init must run before
 * runOnUiThread.
 */
package com.hq.tutor.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    private static Handler sUiHandler;

    public static void init() {
        sUiHandler = new Handler(Looper.myLooper());
    }

    public static void runOnUiThread(Runnable runnable) {
        sUiHandler.post(runnable);
    }
}
