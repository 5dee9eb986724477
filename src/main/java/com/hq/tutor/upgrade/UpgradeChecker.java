/*
 * Decides whether to offer an Android upgrade, using the upgrade section of the shared startup
 * config in StartupConfigHolder.sInstance. checkNeedUpgrade reports false through the callback
 * when upgrading is disabled, when either version string is empty, or when the installed version
 * is not older than the server's. Otherwise it shows an UpgradeDialog and reports true only when
 * the user cancels it. compareVersion orders the two dotted version strings.
 */
package com.hq.tutor.upgrade;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.hq.tutor.preference.StartupConfig;
import com.hq.tutor.preference.StartupConfigHolder;
import com.hq.tutor.util.SystemUtil;

public class UpgradeChecker {

    public interface Callback {
        /**
         * 是否需要升级检查完成
         * @param needUpgrade 是否需要升级
         */
        void upgradeFinish(boolean needUpgrade);
    }

    public static void checkNeedUpgrade(FragmentActivity activity, Callback callback) {
        // A null upgrade section, a null Android entry or a disabled flag all end the check at
        // once with no dialog.
        if (StartupConfigHolder.sInstance.upgrade == null || StartupConfigHolder.sInstance.upgrade.android == null ||
                !StartupConfigHolder.sInstance.upgrade.android.enable) {
            callback.upgradeFinish(false);
            return;
        }
        StartupConfig.AndroidUpgrade upgradeInfo = StartupConfigHolder.sInstance.upgrade.android;
        String serverVersion = upgradeInfo.version;
        String currentVersion = SystemUtil.getAppVersion();
        if (TextUtils.isEmpty(serverVersion) || TextUtils.isEmpty(currentVersion)) {
            callback.upgradeFinish(false);
            return;
        }
        // For example, installed "1.9.0" against server "1.10.0": the first parts are equal and 9
        // < 10, so the result is negative and the dialog is shown. Equal versions give 0 and also
        // skip it.
        if (compareVersion(currentVersion, serverVersion) >= 0) {
            callback.upgradeFinish(false);
            return;
        }
        UpgradeDialog upgradeDialog = new UpgradeDialog(upgradeInfo.text, upgradeInfo.apkUrl, upgradeInfo.version, upgradeInfo.compulsory, new UpgradeDialog.ClickListener() {
            @Override
            public void onClickCancel() {
                callback.upgradeFinish(true);
            }

            // No callback is made on this path, because the dialog starts the download itself when
            // OK is pressed.
            @Override
            public void onClickOK() {

            }
        });
        upgradeDialog.showDialog(upgradeDialog, activity.getSupportFragmentManager());

    }

    /**
     * Compares dotted versions part by part, numbers as numbers: 1.10.0 comes after 1.9.0. A
     * missing part counts as 0, and a part that is not a number is compared as text.
     */
    private static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Padding with "0" makes "1.2" and "1.2.0" compare as equal.
            String part1 = i < parts1.length ? parts1[i] : "0";
            String part2 = i < parts2.length ? parts2[i] : "0";
            // Numeric parts are compared as numbers, so "2" comes before "10". A part with any
            // non-digit falls back to String.compareTo, so "1a" comes after "1".
            int result = part1.matches("\\d+") && part2.matches("\\d+")
                    ? Long.compare(Long.parseLong(part1), Long.parseLong(part2)) : part1.compareTo(part2);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
