/*
 * Receives the ActivityResult that JsActivityResultLauncher relays.
 */
package com.hq.tutor.activity.webview.js;

import androidx.activity.result.ActivityResult;

public interface JsActivityResultCallback {
    void onResult(ActivityResult result);
}
