package com.hq.tutor.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.hq.tutor.activity.albumdetail.network.ClassContent;
import com.hq.tutor.activity.login.LoginActivity;
import com.hq.tutor.activity.login.RegisterInputStep1Activity;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.webview.WebViewActivity;
import com.hq.tutor.activity.webview.webview2.WebView2Activity;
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
import com.hq.tutor.view.VipDialog;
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
                    if (config.h5Pages != null) {
                        AppStatic.Url_UserAgreement = config.h5Pages.serviceAgreement;
                        AppStatic.Url_PrivacyPolicy = config.h5Pages.privacyPolicy;
                    }
                    listener.onSuc();
                }, throwable -> listener.onFail());
    }

    /**
     * Starts analytics; only once the user accepted the agreement.
     */
    public static void initUM(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APPKEY", PackerNg.getChannel(context), UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * Opens the login screen, prefilled with the last phone that logged in; login replaces the
     * screens before it.
     */
    public static void inVokeLogin(Activity activity) {
        LoginActivity.jump(activity, PrefMMKV.get().getString("user_phone", null));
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
                    AppStatic.isNeedImproveUserInfo = CurrentUserInfo.get().baby == null;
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

    /**
     * Opens the privacy policy page.
     */
    public static void onPrivacyPolicy(Activity activity) {
        WebViewActivity.jump(activity, AppStatic.Url_PrivacyPolicy, "隐私政策", false);
    }

    /**
     * Opens the service agreement page.
     */
    public static void onUserAgreement(Activity activity) {
        WebViewActivity.jump(activity, AppStatic.Url_UserAgreement, "服务协议", false);
    }

    /**
     * After a payment the app reports as made: the VIP state is the server's, so the my page
     * fetches the user's info again; nothing here makes the user VIP.
     */
    public static void onVipSuc(Activity activity) {
        AppStatic.isRefreshInfo = true;
    }

    /**
     * A cancelled payment: its order is no longer the one being paid.
     */
    public static void onCancelOrder() {
        AppStatic.orderPayNo = null;
    }

    /**
     * The address WebViewActivity loads: an empty one becomes a blank page and one without a
     * scheme gets http://.
     */
    public static String onCheckUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "about:blank";
        }
        if (!url.contains("://")) {
            return "http://" + url;
        }
        return url;
    }

    /**
     * Opens the VIP page of the H5 site, where the membership is bought.
     */
    public static void onVipOpen(Activity activity) {
        WebView2Activity.inVoke(activity, StartupConfigHolder.sInstance.xyzj.vipUrl, "开通会员");
    }

    /**
     * Opens the same VIP page for a member.
     */
    public static void onVipDetail(Activity activity) {
        WebView2Activity.inVoke(activity, StartupConfigHolder.sInstance.xyzj.vipUrl, "会员详情");
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void callPhone(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * True when the class is locked for this user: a VIP class that is not a trial, while the user
     * is not VIP. Text classes (contentType 3) are never locked, as in the class lists. With
     * showTip a locked class also brings up VipDialog, whose OK opens the VIP purchase.
     */
    public static boolean onCheckVip(AppCompatActivity activity, ClassContent content, boolean showTip) {
        boolean locked = content.contentType != 3 && content.isVip == 1 && content.isTrial == 0
                && !CurrentUserInfo.get().isVip;
        if (locked && showTip) {
            VipDialog dialog = new VipDialog(new VipDialog.VipDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onOk() {
                    onVipOpen(activity);
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("text", "您还不是会员，学习该课程需要开通会员。");
            dialog.setArguments(bundle);
            dialog.showDialog(dialog, activity.getSupportFragmentManager());
        }
        return locked;
    }

    /**
     * Goes on (back.onSuc) only when the child's profile is complete. Otherwise it opens the
     * profile wizard at step 1 and reports back.onFail.
     */
    public static void onCheckPerfectSutdent(FragmentActivity activity, CallBack back) {
        if (!AppStatic.isNeedImproveUserInfo) {
            back.onSuc(null);
            return;
        }
        RegisterInputStep1Activity.jump(activity);
        back.onFail(null);
    }
}
