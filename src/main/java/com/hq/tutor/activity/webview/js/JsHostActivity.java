/*
 * Lets JS bridge code obtain the host activity's shared result launcher.
 */
package com.hq.tutor.activity.webview.js;

public interface JsHostActivity {

    JsActivityResultLauncher getActivityResultLauncher();
}
