/*
 * A DWebView subclass that applies a fixed set of WebSettings when inflated from XML, and passes
 * single-argument URL loads straight to the parent.
 */
package com.hq.tutor.activity.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import java.util.Map;

import wendu.dsbridge.DWebView;

public class DsWebView extends DWebView {

    public DsWebView(Context context) {
        super(context);
    }

    /**
     * Only this constructor applies initWebViewSettings; a view built with the Context-only
     * constructor keeps the default settings, including JavaScript being off.
     */
    public DsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // 不使用缓存，始终从网络获取
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pages loaded from file URLs may not script other origins or other files, while
        // setAllowFileAccess above still lets file URLs themselves load.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    private void loadUrlWithHttpDNS(String url) {
    }

    // 带请求头的加载被忽略
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    }
}
