/*
 * Plain holder with public channel and app-version string fields.
 */
package com.hq.tutor.activity.webview.js;

public class SystemInfo {

    public String channel;
    public String appVersion;
}
