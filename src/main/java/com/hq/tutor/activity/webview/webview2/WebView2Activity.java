/*
 * Shows a page of the H5 site in a plain WebView: inVoke packs the address, title and full-screen
 * flag into the intent, and onCreate reads them back to set up the window, the bridge and the
 * first load. Webview2Js is exposed as window.android; a failed load of the main document shows a
 * failure view, and tapping it reloads the starting address.
 */
package com.hq.tutor.activity.webview.webview2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.view.LoadFailedView;

/**
 * Web page of the H5 site (register, forget password, VIP, orders) whose script calls Webview2Js,
 * which the page sees as window.android.
 */
public class WebView2Activity extends BaseActivity {

    /**
     * Intent extra keys written by inVoke and read in onCreate; both sides must use the same
     * constants.
     */
    private static final String H5_URL = "H5_URL";
    private static final String H5_TITLE = "H5_TITLE";
    private static final String H5_FULL_SCREEN = "H5_FULL_SCREEN";

    private WebView mWebView;
    private LoadFailedView mLoadFailedView;

    /**
     * The short form always opens with the title bar.
     */
    public static void inVoke(Activity activity, String url, String title) {
        inVoke(activity, url, title, false);
    }

    /**
     * isFullScreen hides the title bar and lets the page draw under the status bar, as in
     * WebViewActivity.
     */
    public static void inVoke(Activity activity, String url, String title, boolean isFullScreen) {
        Intent intent = new Intent(activity, WebView2Activity.class);
        intent.putExtra(H5_URL, url);
        intent.putExtra(H5_TITLE, title);
        intent.putExtra(H5_FULL_SCREEN, isFullScreen);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview2);
        String url = getIntent().getStringExtra(H5_URL);
        String title = getIntent().getStringExtra(H5_TITLE);
        // An intent without the flag gets false, which shows the title bar.
        boolean isFullScreen = getIntent().getBooleanExtra(H5_FULL_SCREEN, false);

        if (isFullScreen) {
            findViewById(R.id.layout_title_bar).setVisibility(View.GONE);
            // The page is laid out under the status bar, and the light-status-bar flag asks for
            // dark icons, which suit a light page top.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // The translucent flag tints the bar, so it is cleared before the transparent colour
            // is set.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            ((TextView) findViewById(R.id.textview_bar_title)).setText(title);
            // The back button is wired only here; in full-screen mode the title bar that holds it
            // is gone.
            findViewById(R.id.imageview_back).setOnClickListener(v -> finish());
        }

        mWebView = findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        // Script must run for the page and for the window.android bridge; DOM storage gives the
        // page localStorage and sessionStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new Webview2Js(this, null), "android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                HQLog.log("WebView2Activity:onReceivedError:" + error.getErrorCode() + ";" + error.getDescription());
                // 主网页报错才显示
                if (request.isForMainFrame()) {
                    showFailedView();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                HQLog.log("WebView2Activity:onReceivedHttpError:" + errorResponse.getStatusCode());
                // As with connection errors, an HTTP error status counts only for the main
                // document.
                if (request.isForMainFrame()) {
                    showFailedView();
                }
            }
        });

        mLoadFailedView = findViewById(R.id.view_loadfailed);
        mLoadFailedView.setClickListener(() -> {
            hideFailedView();
            // The retry always reloads the address from the intent, not a page reached later by
            // links.
            mWebView.loadUrl(url);
        });
        // The failure view starts hidden and, with no success callback, stays up after a failure
        // until tapped.
        hideFailedView();

        mWebView.loadUrl(url);
    }

    private void showFailedView() {
        mLoadFailedView.setVisibility(View.VISIBLE);
    }

    private void hideFailedView() {
        mLoadFailedView.setVisibility(View.GONE);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }
}
