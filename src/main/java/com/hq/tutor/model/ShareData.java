/*
 * Describes content to share; type selects webpage or mini program and starts as webpage, and
 * miniprogramType starts at 0.
 */
package com.hq.tutor.model;

public class ShareData {
    public String title;
    public String description;
    public String thumb;
    public String url;
    public String time;
    public String path;
    public long duration;
    public String username;
    public String qrUrl;

    public static final int TYPE_WEBPAGE = 1;
    public static final int TYPE_MINI_PROGRAM = 2;

    public int type = TYPE_WEBPAGE;
    public int miniprogramType = 0;    // 0 - 正式版 1 - 开发版 2- 体验版
}
