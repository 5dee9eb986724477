/*
 * Opens WebViewActivity the way an H5 jump from an article row does. It then exercises the title
 * bar, the JavaScript bridge, the profile wizard round trip, full-screen mode, and the
 * load-failure view with its retry. The class also holds two helpers that other tests use.
 * loadStartupConfig fetches the startup config and waits for it. call invokes the object the page
 * registers under "_dsbridge" as a page script would.
 */
package com.hq.tutor.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.login.RegisterInputStep1Activity;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.preference.StartupConfigHolder;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private String mServer;

    @Before
    public void setUp() {
        // Only the base URL is needed; page paths are appended to it.
        mServer = StandIn.reset().url();
        AppStatic.Authorization = "tk-seed-1001";
    }

    /** Opens the page an article row with this H5 jump opens. */
    private WebViewActivity open(String path, boolean fullScreen) {
        // The built MainActivity is the context the jump starts from; Screens.nextStarted takes
        // the intent it produced and Screens.open builds the page from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Jump type 0 carries JSON with url, title and fullScreen, the fields JumpHandlerTest
        // finds as the H5_URL, H5_TITLE and H5_FULL_SCREEN extras.
        JumpHandler.jump(main, 0, "{\"url\": \"" + mServer + path + "\", \"title\": \"文章\", \"fullScreen\": " + fullScreen + "}");
        return Screens.open(Screens.nextStarted("web page"));
    }

    /** The startup config, as the splash screen loads it: the pages' addresses. */
    public static void loadStartupConfig() {
        // Both callbacks are left empty; completion is detected by polling
        // StartupConfigHolder.sInstance below, so callers block until the config is stored.
        AppModel.getStartUpConfig(new AppModel.ConfigListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onFail() {
            }
        });
        Screens.waitFor("startup config", () -> StartupConfigHolder.sInstance != null);
    }

    /** window._dsbridge.call(method, args) as the page makes it. */
    public static String call(WebView page, String method, String args) {
        // The bridge's type is not used here, only its call(String, String) method, so that method
        // is looked up by reflection on whatever object the page registered.
        Object bridge = shadowOf(page).getJavascriptInterface("_dsbridge");
        try {
            java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
            // Lets the invocation through even when the bridge's class is not public.
            call.setAccessible(true);
            return (String) call.invoke(bridge, method, args);
        } catch (ReflectiveOperationException e) {
            // Reflection failures surface as test failures rather than as checked exceptions the
            // tests would have to declare.
            throw new AssertionError(e);
        }
    }

    @Test
    public void pageLoadsWithTheHqBridge() {
        WebViewActivity web = open("/h5/article/201", false);
        WebView page = web.findViewById(R.id.webView);
        assertEquals(mServer + "/h5/article/201", shadowOf(page).getLastLoadedUrl());
        assertEquals("文章", ((TextView) web.findViewById(R.id.textview_bar_title)).getText().toString());

        // The bridge answers in JSON: code 0 with data for a known method, and code -1 for an
        // unknown one such as hq.noSuchMethod.
        assertEquals("{\"code\":0,\"data\":\"hq\"}", call(page, "getNameSpace", null));
        assertTrue(call(page, "hq.getSystemInfo", null).contains("2.3.8"));
        assertTrue(call(page, "hq.noSuchMethod", null).startsWith("{\"code\":-1"));

        // With the flag set, onImproveUserInfo starts the registration wizard. The flag is cleared
        // before the wizard returns RESULT_OK, and the callback named in args is then evaluated
        // with code 0 and data false.
        AppStatic.isNeedImproveUserInfo = true;
        call(page, "hq.onImproveUserInfo", "{\"callback\": \"onImproved\"}");
        Intent wizard = Screens.nextStarted("profile wizard");
        assertEquals(RegisterInputStep1Activity.class.getName(), wizard.getComponent().getClassName());
        AppStatic.isNeedImproveUserInfo = false;
        shadowOf(web).receiveResult(wizard, Activity.RESULT_OK, null);
        // The callback is evaluated asynchronously, so the test polls the last evaluated script
        // instead of asserting at once.
        Screens.waitFor("page callback", () -> "onImproved({\"code\":0,\"data\":false})".equals(shadowOf(page).getLastEvaluatedJavascript()));

        web.findViewById(R.id.imageview_back).performClick();
        assertTrue(web.isFinishing());

        // In full screen, no title view is found and the decor view asks to lay out behind the
        // status bar.
        WebViewActivity full = open("/h5/growth-plan", true);
        assertNull(full.findViewById(R.id.textview_bar_title));
        assertTrue((full.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertEquals(mServer + "/h5/growth-plan", shadowOf((WebView) full.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Builds a minimal request for driving the client's error callbacks; only the URL and the
     * main-frame flag vary.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    @Test
    public void failedPageShowsRetryWhichReloadsIt() {
        WebViewActivity web = open("/h5/article/202", false);
        String url = mServer + "/h5/article/202";
        WebView page = web.findViewById(R.id.webView);
        View failed = web.findViewById(R.id.view_loadfailed);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // One 404 response is reused for both a sub-resource request and a main-frame request.
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);

        // A failed image inside the page leaves the failure view hidden; only the main-frame error
        // shows it.
        client.onReceivedHttpError(page, request(mServer + "/files/a.png", false), notFound);
        assertEquals(View.GONE, failed.getVisibility());
        client.onReceivedHttpError(page, request(url, true), notFound);
        assertEquals(View.VISIBLE, failed.getVisibility());

        page.loadUrl("about:blank"); // the error page the failed load left
        // Retry hides the view and reloads the article URL, not the blank page loaded just before.
        failed.findViewById(R.id.textview_reload).performClick();
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // Offline, any error shows it.
        shadowOf((ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the generic onReceivedError, which has no request to check,
        // shows the view as well.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", url);
        assertEquals(View.VISIBLE, failed.getVisibility());
    }
}
