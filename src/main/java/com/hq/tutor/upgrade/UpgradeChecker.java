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
        if (currentVersion.compareTo(serverVersion) >= 0) {
            callback.upgradeFinish(false);
            return;
        }
        UpgradeDialog upgradeDialog = new UpgradeDialog(upgradeInfo.text, upgradeInfo.apkUrl, upgradeInfo.version, upgradeInfo.compulsory, new UpgradeDialog.ClickListener() {
            @Override
            public void onClickCancel() {
                callback.upgradeFinish(true);
            }

            @Override
            public void onClickOK() {

            }
        });
        upgradeDialog.showDialog(upgradeDialog, activity.getSupportFragmentManager());

    }
}
