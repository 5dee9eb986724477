/*
 * Drives the main screen against the StandIn server. One test switches the home header between the
 * recommend and live pages and then opens the training camp tab. The other removes the training
 * camp image from the server's config and expects the empty state instead. Both tests start from
 * openMain, which loads the startup config before the activity is built, so the pages are built
 * with the config's addresses already in place.
 */
package com.hq.tutor.activity.trainingcamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.webview.WebViewActivityTest;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrainingCampFragmentTest {
    /**
     * Kept so the tests can read the server's URL and edit its data before any screen asks for it.
     */
    private StandInServer mServer;

    @Before
    public void setUp() {
        mServer = StandIn.reset();
        // A static, so it stays set for every screen the test builds afterwards.
        AppStatic.Authorization = "tk-seed-1001";
    }

    /** The main screen after the start has fetched the config, as the splash leaves it. */
    private MainActivity openMain() {
        // Must come before the activity is built: loadStartupConfig returns only once
        // StartupConfigHolder holds the config, as it would after the splash.
        WebViewActivityTest.loadStartupConfig();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeTabSwitchesItsPagesAndTrainingCampTabShowsTheImage() {
        MainActivity main = openMain();
        RecyclerView mainPage = main.findViewById(R.id.recyclerview);
        // The list fills asynchronously, so the test waits for at least one row before clicking
        // the header tabs.
        Screens.waitFor("main page", () -> mainPage.getChildCount() > 0);
        ViewPager2 pages = main.findViewById(R.id.viewpager_main);

        main.findViewById(R.id.view_header_live).performClick();
        // The live page's WebView exists only once the pager has created that page, so the test
        // waits for it before reading its URL.
        Screens.waitFor("live page", () -> main.findViewById(R.id.webView) != null);
        // Page index 1 is live and 0 is recommend; the bars under the two headers show which one
        // is selected.
        assertEquals(1, pages.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_header_live_bottom).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.view_header_recommend_bottom).getVisibility());
        WebView live = main.findViewById(R.id.webView);
        // startsWith rather than equals, so query parameters may follow the live path.
        assertTrue(Shadows.shadowOf(live).getLastLoadedUrl().startsWith(mServer.url() + "/h5/live"));
        main.findViewById(R.id.view_header_recommend).performClick();
        assertEquals(0, pages.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_header_recommend_bottom).getVisibility());

        main.findViewById(R.id.tab_main_trainingcamp).performClick();
        ImageView image = main.findViewById(R.id.image);
        // The image loads asynchronously, so a non-null drawable means it arrived; the home
        // pager's parent is then hidden while this tab shows.
        Screens.waitFor("training camp image", () -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scroll_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.viewgroup_no_train).getVisibility());
        assertEquals(View.GONE, ((View) pages.getParent()).getVisibility());
    }

    @Test
    public void noImageInTheConfigShowsTheEmptyState() {
        // Removed before openMain, so the config the app loads has no training camp image.
        mServer.data.getAsJsonObject("config").remove("trainingCampImage");
        MainActivity main = openMain();
        main.findViewById(R.id.tab_main_trainingcamp).performClick();
        // The empty case has no event to wait for, so settle gives any pending load a fixed time
        // to run before the assertions.
        Screens.settle(200);
        assertEquals(View.GONE, main.findViewById(R.id.scroll_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewgroup_no_train).getVisibility());
        assertNull(((ImageView) main.findViewById(R.id.image)).getDrawable());
        assertTrue(Screens.screenTexts(main).contains("暂无训练营"));
    }
}
