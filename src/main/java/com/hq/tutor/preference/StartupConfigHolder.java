/*
 * Static slot for the loaded StartupConfig; null until some code assigns it.
 */
package com.hq.tutor.preference;

public class StartupConfigHolder {
    public static StartupConfig sInstance;
}
