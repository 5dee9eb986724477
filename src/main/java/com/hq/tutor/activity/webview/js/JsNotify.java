/*
 * Plain holder with one public int type field and no behavior.
 */
package com.hq.tutor.activity.webview.js;

public class JsNotify {
    public int type;
}
