/*
 * Checks how MainActivity acts on its jumpType and jumpContent extras. A jump to "trainingCamp"
 * switches to that tab and starts no other screen. "homeVisit" starts WebViewActivity with the
 * startup config's homeVisit page as H5_URL, and "albumDetail" starts AudioAlbumActivity with the
 * album id. The second test checks that the activity is declared singleTask and that a jump sent
 * as a new intent to the running screen switches its tab. The startup config is loaded before each
 * test because the homeVisit assertion reads it.
 */
package com.hq.tutor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.hq.tutor.R;
import com.hq.tutor.activity.albumdetail.AudioAlbumActivity;
import com.hq.tutor.activity.webview.WebViewActivity;
import com.hq.tutor.activity.webview.WebViewActivityTest;
import com.hq.tutor.preference.StartupConfigHolder;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        WebViewActivityTest.loadStartupConfig();
    }

    /**
     * Builds and sets up a fresh MainActivity whose intent carries the two jump extras; every call
     * here passes jumpType 1.
     */
    private MainActivity open(int jumpType, String jumpContent) {
        Intent intent = new Intent().putExtra("jumpType", jumpType).putExtra("jumpContent", jumpContent);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void jumpExtrasOpenTheTrainingCampTabTheHomeVisitPageOrTheTarget() {
        MainActivity main = open(1, "{\"page\": \"trainingCamp\"}");
        // The training tab shows either its empty-state group or its scroll view, depending on the
        // user's data, so either one being shown counts as being on that tab.
        assertTrue(main.findViewById(R.id.viewgroup_no_train).isShown() || main.findViewById(R.id.scroll_view).isShown());
        assertNull(Screens.started());

        open(1, "{\"page\": \"homeVisit\"}");
        Intent page = Screens.nextStarted("home visit page");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(StartupConfigHolder.sInstance.h5Pages.homeVisit, page.getStringExtra("H5_URL"));

        open(1, "{\"page\": \"albumDetail\", \"albumType\": 1, \"albumId\": 101, \"taskId\": -1}");
        Intent album = Screens.nextStarted("album");
        assertEquals(AudioAlbumActivity.class.getName(), album.getComponent().getClassName());
        // albumId arrives as the number 101 in the JSON but is passed on as the string extra
        // "101".
        assertEquals("101", album.getStringExtra("albumid"));
    }

    @Test
    public void aJumpToTheOneMainScreenSwitchesItsTab() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The launch mode is read from the manifest; with singleTask a later jump reaches the
        // existing screen through newIntent instead of a second instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                main.get().getPackageManager().getActivityInfo(main.get().getComponentName(), 0).launchMode);
        main.newIntent(new Intent().putExtra("jumpType", 1).putExtra("jumpContent", "{\"page\": \"trainingCamp\"}"));
        assertTrue(main.get().findViewById(R.id.viewgroup_no_train).isShown() || main.get().findViewById(R.id.scroll_view).isShown());
    }
}
