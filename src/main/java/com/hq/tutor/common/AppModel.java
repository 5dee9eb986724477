package com.hq.tutor.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.preference.StartupConfigHolder;
import com.hq.tutor.preference.network.StartUpConfigService;
import com.hq.tutor.util.SystemUtil;
import com.hq.tutor.util.ToastUtil;
import com.mcxiaoke.packer.helper.PackerNg;
import com.umeng.commonsdk.UMConfigure;

/**
 * Steps shared by several screens: startup config, login state, user info and navigation.
 */
public class AppModel {

    public interface ConfigListener {
        void onSuc();

        void onFail();
    }

    /**
     * Loads the startup config for this app version into StartupConfigHolder.sInstance.
     */
    public static void getStartUpConfig(ConfigListener listener) {
        RetrofitServiceManager.getInstance().create(StartUpConfigService.class)
                .getConfig(SystemUtil.getAppVersion())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(config -> {
                    StartupConfigHolder.sInstance = config;
                    listener.onSuc();
                }, throwable -> listener.onFail());
    }

    /**
     * Starts analytics; only once the user accepted the agreement.
     */
    public static void initUM(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APPKEY", PackerNg.getChannel(context), UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void inVokeLogin(Activity activity) {
    }

    /**
     * Opens the main screen in place of every screen before it.
     */
    public static void inVokeMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Keeps a new login token, for this run and the next.
     */
    public static void refreshToken(String token) {
        AppStatic.Authorization = token;
        PrefMMKV.get().putString("Authorization", token);
    }

    /**
     * Fetches the user's info into CurrentUserInfo; back gets the UserResponse.
     */
    public static void onGetUserInfo(CallBack back) {
        RetrofitServiceManager.getInstance().create(UserService.class)
                .onGetUserInfo()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(userResponse -> {
                    CurrentUserInfo.get().update(userResponse);
                    AppStatic.isRefreshInfo = false;
                    back.onSuc(userResponse);
                }, back::onFail);
    }

    public static void showThrowable(Throwable throwable) {
        if (throwable instanceof ApiException) {
            ToastUtil.apiException((ApiException) throwable);
        } else {
            ToastUtil.show("网络连接失败，请稍后重试");
        }
    }

    public static void onPrivacyPolicy(Activity activity) {
    }

    public static void onUserAgreement(Activity activity) {
    }

    public static void onVipSuc(Activity activity) {
    }

    public static void onCancelOrder() {
    }
}
