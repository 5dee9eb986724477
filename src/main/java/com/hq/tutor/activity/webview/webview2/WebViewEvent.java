/*
 * Event carrying an int type set at construction; the field stays public and writable.
 */
package com.hq.tutor.activity.webview.webview2;

public class WebViewEvent {
    public WebViewEvent(int type) {
        this.type = type;
    }
    public int  type;
}
