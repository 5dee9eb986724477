/*
 * Process-wide static slot for main page content; it is null until some code assigns it.
 */
package com.hq.tutor.activity.mainpage.network;

public class MainPageContentHolder {
    public static MainPageContent sMainPageContent;
}
