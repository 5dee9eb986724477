package com.hq.tutor.activity.albumdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.webview.DsWebView;
import com.hq.tutor.activity.webview.js.DSBridgeWebGetNameSpaceApi;
import com.hq.tutor.activity.webview.js.DSWebviewJs;

/**
 * The album's "简介" page: its introduction H5 in a DsWebView with the "hq" JS bridge. The host
 * activity must be a BaseActivity that implements JsHostActivity.
 */
public class AlbumWebDetailFragment extends Fragment {
    private DsWebView mWebView;
    /**
     * The last non-null url given to loadUrl; loaded as soon as the view exists.
     */
    private String mUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album_web_detail, container, false);
        mWebView = v.findViewById(R.id.webView);
        // Keeps links and redirects inside this view instead of handing them to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptObject(new DSBridgeWebGetNameSpaceApi(), null);
        mWebView.addJavascriptObject(new DSWebviewJs((BaseActivity) getActivity(), mWebView), "hq");
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
        return v;
    }

    /**
     * Loads url now if the view exists, otherwise once it is created. A null url keeps the
     * previous one, so each call (the activity calls this on every selection of the tab) loads
     * the last known page again.
     */
    public void loadUrl(String url) {
        if (url != null) {
            mUrl = url;
        }
        if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWebView = null;
    }
}
