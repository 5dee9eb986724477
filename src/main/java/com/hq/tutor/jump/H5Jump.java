/*
 * Holds the web page URL, title and full-screen flag parsed from H5 jump JSON.
 */
package com.hq.tutor.jump;

public class H5Jump {
    public String url;
    public String title;
    public boolean fullScreen;//是否全屏展示
}
