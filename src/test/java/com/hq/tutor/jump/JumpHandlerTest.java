/*
 * Feeds JumpHandler.jump the type and JSON content that a banner, article or message row carries,
 * then checks which screen starts and with which extras. Type 0 opens WebViewActivity with H5
 * extras, except for the address the test uses for webview2 pages, which opens WebView2Activity.
 * Type 1 opens an audio or video album according to albumType. For trainingCamp and homeVisit it
 * opens MainActivity with the jump handed on. Malformed, incomplete or unknown jumps start
 * nothing.
 */
package com.hq.tutor.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.hq.tutor.activity.albumdetail.AudioAlbumActivity;
import com.hq.tutor.activity.albumdetail.VideoAlbumActivity;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.webview.WebViewActivity;
import com.hq.tutor.activity.webview.webview2.WebView2Activity;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JumpHandlerTest {
    private String mServer;
    private MainActivity mMain;

    @Before
    public void setUp() {
        mServer = StandIn.reset().url();
        AppStatic.Authorization = "tk-seed-1001";
        // The jumps start from a built MainActivity.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The screen a banner, article or message row with this jump starts. */
    private Intent jump(int type, String content) {
        JumpHandler.jump(mMain, type, content);
        // Returns the latest started intent, or null when the jump started nothing.
        return Screens.started();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void jumpsReachWebAlbumAndMainScreens() {
        Intent web = jump(0, "{\"url\": \"" + mServer + "/h5/activity\", \"title\": \"活动\", \"fullScreen\": true}");
        assertScreen(WebViewActivity.class, web);
        assertEquals(mServer + "/h5/activity", web.getStringExtra("H5_URL"));
        assertEquals("活动", web.getStringExtra("H5_TITLE"));
        assertTrue(web.getBooleanExtra("H5_FULL_SCREEN", false));

        AppStatic.isNeedImproveUserInfo = true;
        // With isNeedImproveUserInfo set, the flag is added as a query parameter: after ? when the
        // URL has no query, and after & when it does, as in ?from=app&isNeedImproveUserInfo=true.
        assertEquals(mServer + "/h5/expert-new?isNeedImproveUserInfo=true",
                jump(0, "{\"url\": \"" + mServer + "/h5/expert-new\"}").getStringExtra("H5_URL"));
        assertEquals(mServer + "/h5/expert-new?from=app&isNeedImproveUserInfo=true",
                jump(0, "{\"url\": \"" + mServer + "/h5/expert-new?from=app\"}").getStringExtra("H5_URL"));

        Intent web2 = jump(0, "{\"url\": \"https://webview2.example/order\", \"title\": \"订单\"}");
        assertScreen(WebView2Activity.class, web2);
        assertEquals("订单", web2.getStringExtra("H5_TITLE"));

        // albumType 5 opens the audio album and 2 the video album. albumId is passed on as a
        // string and taskId as an int, and both albumDetail and AlbumDetail are accepted as the
        // page name.
        Intent audio = jump(1, "{\"page\": \"albumDetail\", \"albumType\": 5, \"albumId\": 103, \"taskId\": 7}");
        assertScreen(AudioAlbumActivity.class, audio);
        assertEquals("103", audio.getStringExtra("albumid"));
        assertEquals(7, audio.getIntExtra("taskid", 0));
        Intent video = jump(1, "{\"page\": \"AlbumDetail\", \"albumType\": 2, \"albumId\": 102, \"taskId\": -1}");
        assertScreen(VideoAlbumActivity.class, video);
        assertEquals("102", video.getStringExtra("albumid"));

        // For these pages the jump is handed to MainActivity unchanged, as jumpType and
        // jumpContent.
        for (String page : new String[]{"trainingCamp", "homeVisit"}) {
            String content = "{\"page\": \"" + page + "\"}";
            Intent main = jump(1, content);
            assertScreen(MainActivity.class, main);
            assertEquals(1, main.getIntExtra("jumpType", -1));
            assertEquals(content, main.getStringExtra("jumpContent"));
        }
    }

    @Test
    public void malformedOrUnknownJumpsAreIgnored() {
        // In order: text that is not JSON, null, a web jump without url, an app jump without page,
        // an unknown page, a non-numeric albumId and the unknown type 2; one check after all of
        // them finds no started intent.
        jump(0, "not json");
        jump(0, null);
        jump(0, "{\"title\": \"无地址\"}");
        jump(1, "{\"albumId\": 101}");
        jump(1, "{\"page\": \"unknown\"}");
        jump(1, "{\"page\": \"albumDetail\", \"albumId\": \"x\"}");
        jump(2, "{\"page\": \"trainingCamp\"}");
        // A webview2 page needs an Activity; from a plain Context the jump is dropped.
        JumpHandler.jump(RuntimeEnvironment.getApplication(), 0, "{\"url\": \"https://webview2.example/order\"}");
        assertNull(Screens.started());
    }
}
