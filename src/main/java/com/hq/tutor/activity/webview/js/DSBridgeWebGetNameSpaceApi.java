/*
 * DSBridge object whose getNameSpace ignores its argument and returns the namespace "hq".
 */
package com.hq.tutor.activity.webview.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class DSBridgeWebGetNameSpaceApi {

    @JavascriptInterface
    public String getNameSpace(Object msg) {
        Log.d("DSWebViewJs","Call getNameSpace");
        return "hq";
    }
}
