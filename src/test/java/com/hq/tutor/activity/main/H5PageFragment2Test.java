package com.hq.tutor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.hq.tutor.R;
import com.hq.tutor.activity.live.LiveDetailActivity;
import com.hq.tutor.activity.webview.WebViewActivityTest;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class H5PageFragment2Test {
    private String mServer;

    @Before
    public void setUp() {
        mServer = StandIn.reset().url();
        // The token goes into the shared static before any screen is built, so the screens built
        // in the test have it from their start.
        AppStatic.Authorization = "tk-seed-1001";
        WebViewActivityTest.loadStartupConfig();
    }

    /**
     * Returns the first child fragment of the home fragment that is an H5PageFragment2 and already
     * has a view, or null while none does; the wait below polls it until a page is ready.
     */
    private static H5PageFragment2 livePage(Fragment parent) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (f instanceof H5PageFragment2 && f.getView() != null) {
                return (H5PageFragment2) f;
            }
        }
        return null;
    }

    @Test
    public void liveTabLoadsTheLivePageWhoseNotifyTogglesTheHeader() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        main.findViewById(R.id.view_header_live).performClick();
        Screens.waitFor("live page", () -> {
            // Each poll runs 20 ms of the main looper, so posted fragment transactions and view
            // creation can happen between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return livePage(home) != null;
        });
        WebView page = livePage(home).getView().findViewById(R.id.webView);
        assertEquals(mServer + "/h5/live", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_header_live_bottom).getVisibility());

        View header = main.findViewById(R.id.mainFrame_layout);
        // The message's data.type picks the header state: 0 hides it (GONE), 1 shows it again.
        WebViewActivityTest.call(page, "hq.onNotify", "{\"data\": {\"type\": 0}}");
        Screens.waitFor("header hidden", () -> header.getVisibility() == View.GONE);
        WebViewActivityTest.call(page, "hq.onNotify", "{\"data\": {\"type\": 1}}");
        Screens.waitFor("header shown", () -> header.getVisibility() == View.VISIBLE);

        // A tap on a live of the list passes its JumpBase, which opens that live.
        WebViewActivityTest.call(page, "hq.onJump",
                "{\"data\": {\"jumpType\": 1, \"jumpContent\": \"{\\\"page\\\": \\\"live\\\", \\\"type\\\": 0, \\\"liveId\\\": 2}\"}}");
        Intent live = Screens.nextStarted("live");
        // Class name and extra are joined into one string so a single assert checks both; liveId 2
        // in the jump content must come back as the "liveid" extra "2".
        assertEquals(LiveDetailActivity.class.getName() + " 2", live.getComponent().getClassName() + " " + live.getStringExtra("liveid"));
    }
}
