package com.hq.tutor.common;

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
}
