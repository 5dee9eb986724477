/*
 * Opens the full-screen live screen through a type 1 jump for live 2, then plays the stream,
 * pauses it, shares it and closes the screen. It first checks that the window carries the
 * fullscreen flag. It also checks that the bar is shown and that the fullscreen toggle is hidden.
 * Playback is shown by the play button's icon, and the position label is read after the main
 * looper's clock is advanced.
 */
package com.hq.tutor.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;
import com.hq.tutor.view.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveHomeOnlineActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        AppStatic.Authorization = "tk-seed-1001";
        CurrentUserInfo.get().token = "tk-seed-1001";
    }

    @Test
    public void fullScreenLivePlaysPausesAndShares() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Type 1 is what sends the jump to LiveHomeOnlineActivity instead of the detail screen.
        JumpHandler.jump(main, 1, "{\"page\": \"live\", \"type\": 1, \"liveId\": 2}");
        Intent intent = Screens.nextStarted("live screen");
        assertEquals(LiveHomeOnlineActivity.class.getName(), intent.getComponent().getClassName());
        LiveHomeOnlineActivity live = Screens.open(intent);
        // Only the fullscreen bit of the window flags is tested, so any other flags set on the
        // window do not matter.
        assertTrue((live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        View start = live.findViewById(R.id.imageview_startplay);
        Screens.waitFor("live ready", () -> start.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, live.findViewById(R.id.layout_bar).getVisibility());
        // The fullscreen toggle is hidden because this screen is already full screen.
        assertEquals(View.GONE, live.findViewById(R.id.imageview_fullscreen).getVisibility());

        start.performClick();
        ImageView play = live.findViewById(R.id.imageview_play);
        Screens.waitFor("playing", () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.icon_video_album_pause_button);
        // After 8.5 s of looper time the label reads 8 or 9 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8500));
        assertTrue(((TextView) live.findViewById(R.id.textview_video_position)).getText().toString().matches("00:0[89]"));
        // Tapping the play button while playing pauses the stream: the start button comes back and
        // the icon turns back to play.
        play.performClick();
        Screens.waitFor("paused", () -> start.getVisibility() == View.VISIBLE
                && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.icon_video_album_play_button);

        live.findViewById(R.id.imageview_share).performClick();
        Screens.waitFor("share dialog", () -> Screens.dialog(live, ShareDialog.class) != null);
        live.findViewById(R.id.imageview_back).performClick();
        assertTrue(live.isFinishing());
    }
}
