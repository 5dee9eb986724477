/*
 * Builds a web page fragment: it registers the DSBridge objects, loads the address from its "url"
 * argument after AppModel.onCheckUrl, and covers the page with a failure view when the page itself
 * fails to load. Errors arrive through the WebViewClient callbacks, which only show the failure
 * view; tapping it hides it and loads the same address again.
 */
package com.hq.tutor.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.webview.DsWebView;
import com.hq.tutor.activity.webview.js.DSBridgeWebGetNameSpaceApi;
import com.hq.tutor.activity.webview.js.DSWebviewJs;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.view.LoadFailedView;

/**
 * H5 page of the main frame (the live page), with the "hq" DSBridge object. The address comes in
 * the "url" argument.
 */
public class H5PageFragment2 extends Fragment {

    private DsWebView mWebView;
    private LoadFailedView mLoadFailedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h5page2, container, false);
        mWebView = view.findViewById(R.id.webView);
        mLoadFailedView = view.findViewById(R.id.view_loadfailed);

        mWebView.addJavascriptObject(new DSBridgeWebGetNameSpaceApi(), null); //获得命名空间
        mWebView.addJavascriptObject(new DSWebviewJs((BaseActivity) getActivity(), mWebView), "hq");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                HQLog.log("H5PageFragment2:onReceivedError:" + error.getErrorCode() + ";" + error.getDescription());
                // 主网页报错才显示
                if (request.isForMainFrame()) {
                    showFailedView();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                HQLog.log("H5PageFragment2:onReceivedHttpError:" + errorResponse.getStatusCode());
                // HTTP errors for sub-resources such as images or scripts are only logged; only a
                // failing main document shows the failure view.
                if (request.isForMainFrame()) {
                    showFailedView();
                }
            }
        });

        String url = null;
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
        String loadUrl = AppModel.onCheckUrl(url);
        // The retry reloads loadUrl, the address from creation, not whatever page the user had
        // moved on to.
        mLoadFailedView.setClickListener(() -> {
            hideFailedView();
            mWebView.loadUrl(loadUrl);
        });
        // Nothing else hides the failure view, so once shown it stays until tapped, even if a
        // later load succeeds.
        hideFailedView();

        mWebView.loadUrl(loadUrl);
        return view;
    }

    private void showFailedView() {
        mLoadFailedView.setVisibility(View.VISIBLE);
    }

    private void hideFailedView() {
        mLoadFailedView.setVisibility(View.GONE);
    }
}
