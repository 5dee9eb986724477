package com.hq.tutor.activity.webview.js;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.login.RegisterInputStep1Activity;
import com.hq.tutor.activity.webview.DsWebView;
import com.hq.tutor.activity.webview.webview2.WebViewEvent;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.jump.JumpBase;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.util.SystemUtil;
import com.mcxiaoke.packer.helper.PackerNg;

import org.greenrobot.eventbus.EventBus;

import wendu.dsbridge.CompletionHandler;

/**
 * The H5 pages' DSBridge object in namespace "hq". Its methods run on the WebView's JavaScript
 * thread, not the UI thread.
 */
public class DSWebviewJs {

    private final BaseActivity mActivity;

    /**
     * activity must implement JsHostActivity for onImproveUserInfo.
     */
    public DSWebviewJs(BaseActivity activity, DsWebView webView) {
        mActivity = activity;
    }

    /**
     * The app's channel and version, as SystemInfo JSON.
     */
    @JavascriptInterface
    public String getSystemInfo(Object msg) {
        SystemInfo info = new SystemInfo();
        info.channel = PackerNg.getChannel(mActivity);
        info.appVersion = SystemUtil.getAppVersion();
        return new Gson().toJson(info);
    }

    /**
     * Posts the page's JsNotify, e.g. {"type":1}, as a WebViewEvent; the main frame shows its
     * header for type 1 and hides it for any other type.
     */
    @JavascriptInterface
    public void onNotify(Object msg) {
        JsNotify notify = new Gson().fromJson(String.valueOf(msg), JsNotify.class);
        EventBus.getDefault().post(new WebViewEvent(notify.type));
    }

    /**
     * Opens the page's JumpBase, e.g. a live of the live list, through JumpHandler.
     */
    @JavascriptInterface
    public void onJump(Object msg) {
        JumpBase jump = new Gson().fromJson(String.valueOf(msg), JumpBase.class);
        mActivity.runOnUiThread(() -> JumpHandler.jump(mActivity, jump.jumpType, jump.jumpContent));
    }

    /**
     * Opens the child profile wizard for a result. When it closes, the page gets whether the
     * profile still needs completing (AppStatic.isNeedImproveUserInfo).
     */
    @JavascriptInterface
    public void onImproveUserInfo(Object msg, CompletionHandler<Boolean> handler) {
        JsActivityResultLauncher launcher = ((JsHostActivity) mActivity).getActivityResultLauncher();
        mActivity.runOnUiThread(() -> launcher
                .setResultCallback(result -> handler.complete(AppStatic.isNeedImproveUserInfo))
                .launch(new Intent(mActivity, RegisterInputStep1Activity.class)));
    }
}
