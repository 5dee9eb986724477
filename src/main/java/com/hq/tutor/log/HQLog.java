/*
 * Sends a message to Android's debug log under one fixed tag, but only when the startup config has
 * a debug section with enable set.
 */
package com.hq.tutor.log;

import android.util.Log;

import com.hq.tutor.preference.StartupConfigHolder;

public class HQLog {
    public static void log(String log) {
        boolean needLog = StartupConfigHolder.sInstance != null &&
                StartupConfigHolder.sInstance.debug != null &&
                StartupConfigHolder.sInstance.debug.enable;
        if (needLog) {
            Log.d("HeQiJiaJiao", log);
        }
    }
}
