/*
 * Hosts one H5 page in a DsWebView. jump packs the URL, title and full-screen flag into an intent,
 * and onCreate reads them back to choose a layout. onCreate then registers two DSBridge JS
 * objects, installs an error-reporting client, loads the adjusted URL and wires a retry button.
 * Every error callback decides through checkInternetConnection whether to call showFailedView;
 * retry hides that view and reloads the same URL. As a JsHostActivity, it hands bridge code the
 * result launcher it creates in onCreate.
 */
package com.hq.tutor.activity.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.webview.js.AndroidBug5497Workaround;
import com.hq.tutor.activity.webview.js.DSBridgeWebGetNameSpaceApi;
import com.hq.tutor.activity.webview.js.DSWebviewJs;
import com.hq.tutor.activity.webview.js.JsActivityResultLauncher;
import com.hq.tutor.activity.webview.js.JsHostActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.view.LoadFailedView;

public class WebViewActivity extends BaseActivity implements JsHostActivity {

    /**
     * Extra keys shared by jump and onCreate; changing one side alone breaks the hand-off.
     */
    private static final String H5_URL = "H5_URL";
    private static final String H5_TITLE = "H5_TITLE";
    private static final String H5_FULL_SCREEN = "H5_FULL_SCREEN";

    private DsWebView mWebView;
    private JsActivityResultLauncher mJsActivityResultLauncher;

    private LoadFailedView mLoadFailedView;

    public static void jump(Context context, String url, String title, boolean isFullScreen) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(H5_URL, url);
        intent.putExtra(H5_TITLE, title);
        intent.putExtra(H5_FULL_SCREEN, isFullScreen);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(H5_URL);
        String title = getIntent().getStringExtra(H5_TITLE);
        // Defaults to false when the extra is missing, so an intent not built by jump gets the
        // titled layout.
        boolean isFullScreen = getIntent().getBooleanExtra(H5_FULL_SCREEN, false);

        if (isFullScreen) {
            setContentView(R.layout.activity_ds_web_full);
        } else {
            setContentView(R.layout.activity_ds_web);
        }
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        AndroidBug5497Workaround.assistActivity(this);

        mWebView = findViewById(R.id.webView);

        // The title bar and back button exist only in the non-full-screen layout, so they are
        // looked up only here; a null title leaves the text empty.
        if (!isFullScreen) {
            ((TextView) findViewById(R.id.textview_bar_title)).setText(title);
            findViewById(R.id.imageview_back).setOnClickListener((view) -> {
                finish();
            });
        }

        // The first object is added without a namespace, and its getNameSpace returns "hq", the
        // same namespace the second object is registered under.
        mWebView.addJavascriptObject(new DSBridgeWebGetNameSpaceApi(), null); //获得命名空间
        mWebView.addJavascriptObject(new DSWebviewJs(this, mWebView), "hq");

        // registerForActivityResult has to run before the activity is started, which creating the
        // launcher in onCreate satisfies.
        mJsActivityResultLauncher = new JsActivityResultLauncher(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                HQLog.log("WebViewActivity:onReceivedError:" + error.getErrorCode() + ";" + error.getDescription());
                // 无网时直接显示加载失败
                if (!checkInternetConnection()) {
                    showFailedView();
                } else {
                    if (request.isForMainFrame()) {
                        // 主网页报错才显示
                        showFailedView();
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                HQLog.log("WebViewActivity:onReceivedHttpError:" + errorResponse.getStatusCode() + ";" + errorResponse.getReasonPhrase());
                if (!checkInternetConnection()) {
                    showFailedView();
                } else {
                    if (request.isForMainFrame()) {
                        // 主网页报错才显示
                        showFailedView();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                HQLog.log("WebViewActivity:onReceivedError old:" + errorCode + ";d:" + description);
                if (!checkInternetConnection()) {
                    showFailedView();
                }
            }
        });

        // The adjusted URL is captured by the retry listener below, so retry reloads this URL
        // rather than whatever page the user has navigated to since.
        String loadUrl = AppModel.onCheckUrl(url);

        HQLog.log("WebViewActivity:loadUrl:" + loadUrl);

        mWebView.loadUrl(loadUrl);

        // The error callbacks call showFailedView, which needs this field to be assigned first.
        mLoadFailedView = findViewById(R.id.view_loadfailed);
        mLoadFailedView.setClickListener(() -> {
            hideFailedView();
            // 只重新刷新主网页
            mWebView.loadUrl(loadUrl);
        });

        // Starts hidden regardless of the layout's own visibility setting.
        hideFailedView();

        // 全面屏处理
        if (isFullScreen) {
            // Lays the content out under the status bar and asks for dark status-bar icons;
            // together with the transparent bar color below, the page draws behind the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android P and above, short-edges mode also lets content extend into a display
                // cutout.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }
    }

    private void showFailedView() {
        mLoadFailedView.setVisibility(View.VISIBLE);
    }

    private void hideFailedView() {
        mLoadFailedView.setVisibility(View.GONE);
    }

    @Override
    public JsActivityResultLauncher getActivityResultLauncher() {
        return mJsActivityResultLauncher;
    }

    /**
     * Returns true only when an active network exists and is both available and connected; a
     * missing network counts as offline.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null ||
                !connectivityManager.getActiveNetworkInfo().isAvailable() ||
                !connectivityManager.getActiveNetworkInfo().isConnected()) {
            HQLog.log("WebViewActivity:Internet Connection Not Present");
            return false;
        }
        HQLog.log("WebViewActivity:Internet Connection is available");
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }
}
