package com.hq.tutor.testsupport;

import com.hq.tutor.activity.mainpage.network.MainPageContentHolder;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.floatwindow.AlbumHelper;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.preference.StartupConfigHolder;

import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * The stand-in server for tests and the start: one per JVM, pointed at by the app's setting,
 * and put back to its seed before each test together with the app's static state.
 */
public final class StandIn {
    private static StandInServer sServer;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        try {
            if (sServer == null) {
                sServer = new StandInServer(0).start();
                System.setProperty(RetrofitServiceManager.SERVER_PROPERTY, sServer.url());
            }
            return sServer;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fresh server state and no login, config, content or floating window left from an earlier
     * test (the window's helper would keep the window manager of the test that made it).
     */
    public static StandInServer reset() {
        StandInServer server = server();
        try {
            server.reset();
            Field helper = AlbumHelper.class.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AppStatic.Authorization = "";
        AppStatic.isRefreshInfo = false;
        StartupConfigHolder.sInstance = null;
        MainPageContentHolder.sMainPageContent = null;
        return server;
    }
}
