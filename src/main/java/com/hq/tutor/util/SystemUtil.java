/*
 * Device checks and a cached app version name read from the PackageManager.
 */
package com.hq.tutor.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.hq.tutor.App;

public class SystemUtil {
    public static boolean isStrangePhone() {
        // Compares Build.DEVICE case-insensitively against a fixed list. Because && binds tighter
        // than ||, each manufacturer check applies only to the device name beside it.
        boolean bBadCodecPhone =
                "mx5".equalsIgnoreCase(Build.DEVICE)
                        || "Redmi Note2".equalsIgnoreCase(Build.DEVICE)
                        || "Z00A_1".equalsIgnoreCase(Build.DEVICE)
                        || "hwH60-L02".equalsIgnoreCase(Build.DEVICE)
                        || "hermes".equalsIgnoreCase(Build.DEVICE)
                        || "V4".equalsIgnoreCase(Build.DEVICE) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER)
                        || "m1metal".equalsIgnoreCase(Build.DEVICE) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
        return bBadCodecPhone;
    }

    private static String sVersionName;

    /**
     * Caches the version name after the first successful lookup; on an exception or a null
     * versionName, the next call queries again.
     */
    public static String getAppVersion() {
        if (sVersionName != null) {
            return sVersionName;
        }

        try {
            PackageManager packageManager = App.sApp.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(App.sApp.getPackageName(), 0);
            sVersionName = info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sVersionName;
    }

}
