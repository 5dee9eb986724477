package com.hq.tutor.common;

import com.hq.tutor.preference.StartupConfigHolder;

/**
 * App-wide state shared between screens.
 */
public class AppStatic {
    /**
     * The login token; restored from MMKV "Authorization" at start and sent on every request that
     * carries no Authorization of its own.
     */
    public static String Authorization = "";
    /**
     * Set when the user's info changed on the server and the my page must fetch it again.
     */
    public static boolean isRefreshInfo;
    /**
     * Order number of the last created order.
     */
    public static String orderPayNo;

    /**
     * Service agreement and privacy policy pages, from the startup config's h5Pages
     * (serviceAgreement, privacyPolicy).
     */
    public static String Url_UserAgreement;
    public static String Url_PrivacyPolicy;
    /**
     * True while the child profile is incomplete.
     */
    public static boolean isNeedImproveUserInfo;

    /**
     * The main frame's live page.
     */
    public static String getLiveUrl() {
        return StartupConfigHolder.sInstance.h5Pages.live;
    }

    /**
     * A page of the H5 site: its address is the site's address (xyzj.h5url) followed by path.
     */
    public static String getNewH5Url(String path) {
        return StartupConfigHolder.sInstance.xyzj.h5url + path;
    }

    public static String getRegisterUrl() {
        return StartupConfigHolder.sInstance.xyzj.registerUrl;
    }

    public static String getForgetpsw() {
        return getNewH5Url("/forgetpsw");
    }

    /**
     * The user's orders page.
     */
    public static String getVipListUrl() {
        return getNewH5Url("/vipList");
    }

    /**
     * Query fragment telling a page whether the child profile still needs completing.
     */
    public static String getIsNeedImproveUserInfo() {
        return "isNeedImproveUserInfo=" + isNeedImproveUserInfo;
    }

    /**
     * Set once the floating-window permission prompt has been shown, so leaving an album while
     * playing asks at most once per run.
     */
    public static boolean isRequestALert;
}
