/*
 * Plays an audio album class, leaves the album screen with back, and checks that the class keeps
 * playing in a floating window until that window's close button is pressed. The overlay permission
 * is granted through the settings screen that PermissionDialog opens. The window is found among
 * the views held by Robolectric's window manager. tearDown destroys the album screen and cancels
 * AlbumHelper so that playback does not outlive the test.
 */
package com.hq.tutor.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.albumdetail.AudioAlbumActivity;
import com.hq.tutor.activity.albumdetail.AudioAlbumActivityTest;
import com.hq.tutor.activity.albumdetail.AudioAlbumDetailListFragment;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;
import com.hq.tutor.view.PermissionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private ActivityController<AudioAlbumActivity> mAlbum;

    @Before
    public void setUp() {
        StandIn.reset();
        // A static flag, reset so that a value left by an earlier test in the same process has no
        // effect here.
        AppStatic.isRequestALert = false;
    }

    @After
    public void tearDown() {
        mAlbum.pause().stop().destroy();
        // Cancels the singleton's work, which would otherwise outlive the destroyed screen.
        AlbumHelper.getInstance().onCancel();
    }

    @Test
    public void backWhilePlayingKeepsTheClassPlayingInTheWindowUntilClosed() {
        AudioAlbumActivityTest.login("tk-seed-1001");
        // Jump type 1 opens album 101 with task -1 from a plain Activity; the started intent is
        // built into the controller that tearDown uses.
        JumpHandler.jumpToAlbum(Robolectric.buildActivity(Activity.class).create().get(), 1, "101", -1);
        mAlbum = Robolectric.buildActivity(AudioAlbumActivity.class, Screens.nextStarted("audio album")).setup();
        AudioAlbumActivity a = mAlbum.get();
        AudioAlbumDetailListFragment list = (AudioAlbumDetailListFragment) a.getSupportFragmentManager().getFragments().get(0);
        // The classes load asynchronously; a non-empty audio title means the list has arrived.
        Screens.waitFor("classes", () -> text(a.getWindow().getDecorView(), R.id.textview_audio_title).length() > 0);
        a.findViewById(R.id.imageview_audio_play).performClick();
        // The fragment's mPlayStatus is read directly; 1 is the state this test waits for after
        // pressing play.
        Screens.waitFor("playing", () -> list.mPlayStatus == 1);

        // Back while playing asks for the overlay permission instead of only leaving.
        a.onBackPressed();
        Screens.waitFor("overlay prompt", () -> Screens.dialog(a, PermissionDialog.class) != null);
        Screens.dialog(a, PermissionDialog.class).getView().findViewById(R.id.tv_dialog_vip_ok).performClick();
        // OK opens the overlay settings for a result. canDrawOverlays is set to true before that
        // result comes back, so even a cancelled result finds the permission granted and the
        // screen finishes.
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());

        View window = window();
        assertEquals("第1课 作息从早睡开始", text(window, R.id.tv_windowAudio_title));
        // tick(3000) moves the clock so the shown time reaches 2 or 3 seconds of the 3:05 class;
        // the range allows for when playback began.
        AudioAlbumActivityTest.tick(3000);
        String time = text(window, R.id.tv_windowAudio_time);
        assertTrue(time, time.matches("00:0[2-3]/03:05"));
        // Pause: the time holds over 5000 more ticks, and playing again makes it move.
        window.findViewById(R.id.iv_windowAudio_play).performClick();
        AudioAlbumActivityTest.tick(5000);
        assertEquals(time, text(window, R.id.tv_windowAudio_time));
        window.findViewById(R.id.iv_windowAudio_play).performClick();
        AudioAlbumActivityTest.tick(2000);
        assertNotEquals(time, text(window, R.id.tv_windowAudio_time));

        // Close removes the window and stops playback, so the detached view's time no longer
        // advances.
        window.findViewById(R.id.iv_windowAudio_del).performClick();
        assertNull(window());
        time = text(window, R.id.tv_windowAudio_time);
        AudioAlbumActivityTest.tick(2000);
        assertEquals(time, text(window, R.id.tv_windowAudio_time));
    }

    /** The floating window among the windows shown, or null. */
    private static View window() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.tv_windowAudio_time) != null) {
                return v;
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
