package com.hq.tutor.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.webview.WebViewActivityTest;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;
import com.hq.tutor.util.UiUtils;
import com.hq.tutor.view.ShareDialog;

import io.agora.mediaplayer.AgoraMediaPlayerKit;
import io.agora.mediaplayer.Constants;
import io.agora.mediaplayer.MediaPlayerObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveDetailActivityTest {
    private String mServer;

    @Before
    public void setUp() {
        mServer = StandIn.reset().url();
        AppStatic.Authorization = "tk-seed-1001";
        CurrentUserInfo.get().token = "tk-seed-1001";
        // Startup config is loaded the same way the web view test loads it, before any live screen
        // is opened.
        WebViewActivityTest.loadStartupConfig();
    }

    /** Jumps to the live page as a banner would and opens the screen it starts. */
    private ActivityController<LiveDetailActivity> open(int liveId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Jump type 0 leads to LiveDetailActivity; the full-screen test passes type 1 and gets
        // LiveHomeOnlineActivity instead.
        JumpHandler.jump(main, 1, "{\"page\": \"live\", \"type\": 0, \"liveId\": " + liveId + "}");
        Intent intent = Screens.nextStarted("live screen");
        // The live id travels as a string extra named liveid, not as an int.
        assertEquals(String.valueOf(liveId), intent.getStringExtra("liveid"));
        return Robolectric.buildActivity(LiveDetailActivity.class, intent).setup();
    }

    private static void idleFor(long ms) {
        // This advances the main looper's clock by the given time and runs each task that falls
        // due, so position updates tick without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(LiveDetailActivity live, int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    @Test
    public void replayPlaysPausesSeeksRotatesAndShares() {
        ActivityController<LiveDetailActivity> controller = open(3);
        LiveDetailActivity live = controller.get();
        View start = live.findViewById(R.id.imageview_startplay);
        Screens.waitFor("replay ready", () -> start.getVisibility() == View.VISIBLE);
        WebView page = live.findViewById(R.id.webView);
        assertEquals(mServer + "/h5/live-detail/3", shadowOf(page).getLastLoadedUrl());
        // The web page's bridge answers getSystemInfo with code 0 and an appVersion of 2.3.8.
        assertTrue(WebViewActivityTest.call(page, "hq.getSystemInfo", null).matches(".*\"code\":0.*appVersion.*2\\.3\\.8.*"));

        start.performClick();
        SeekBar seekBar = live.findViewById(R.id.seekbar);
        // For a replay, an enabled seek bar is the sign that playback has started.
        Screens.waitFor("replay playing", seekBar::isEnabled);
        // Sixty seconds, matching the ms=60000 length the replay file address carries in the last
        // test.
        assertEquals("01:00", text(live, R.id.textview_video_duration));
        idleFor(10500);
        // After 10.5 s the label may read 10 or 11 seconds, depending on where the update timer's
        // ticks fall.
        assertTrue(text(live, R.id.textview_video_position).matches("00:1[01]"));

        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        // This reproduces a drag: the seek is issued when tracking stops, not while the progress
        // changes.
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(500);
        seek.onStopTrackingTouch(seekBar);
        // Progress 500 lands near half of the 60-second replay, so one second later the label
        // reads 00:3x.
        idleFor(1000);
        String position = text(live, R.id.textview_video_position);
        assertTrue(position, position.startsWith("00:3"));

        live.findViewById(R.id.imageview_play).performClick();
        Screens.waitFor("paused", () -> start.getVisibility() == View.VISIBLE && !seekBar.isEnabled());
        position = text(live, R.id.textview_video_position);
        // While paused the position label must not move, even after five seconds of looper time.
        idleFor(5000);
        assertEquals(position, text(live, R.id.textview_video_position));
        live.findViewById(R.id.imageview_play).performClick();
        Screens.waitFor("playing again", seekBar::isEnabled);

        View topBar = live.findViewById(R.id.topbar);
        View player = live.findViewById(R.id.videoplayview);
        live.findViewById(R.id.imageview_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        // Robolectric does not rotate by itself, so the qualifiers are switched and the
        // configuration change is delivered by hand; the same activity instance stays, so it
        // handles the change without being recreated.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(live, controller.get());
        assertEquals(View.GONE, topBar.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        live.findViewById(R.id.imageview_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, topBar.getVisibility());
        // In portrait the player goes back to a 16:9 height, worked out from the screen width.
        assertEquals(UiUtils.getScreenWidth() * 9 / 16, player.getLayoutParams().height);

        live.findViewById(R.id.imageview_share).performClick();
        Screens.waitFor("share dialog", () -> Screens.dialog(live, ShareDialog.class) != null);
    }

    @Test
    public void statusRuleWaitsStreamsOrPrepares() {
        // Live 1 has not started: the screen shows the waiting text and offers no start button.
        LiveDetailActivity notStarted = open(1).get();
        Screens.waitFor("waiting text", () -> "直播暂未开始，请耐心等待".equals(text(notStarted, R.id.textview_text)));
        assertEquals(View.GONE, notStarted.findViewById(R.id.imageview_startplay).getVisibility());

        // Live 4 has no playback address, so the screen says the file is still being prepared.
        LiveDetailActivity noUrl = open(4).get();
        Screens.waitFor("preparing text", () -> "播放文件正在准备中".equals(text(noUrl, R.id.textview_text)));

        LiveDetailActivity live = open(2).get();
        View start = live.findViewById(R.id.imageview_startplay);
        Screens.waitFor("live ready", () -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        ImageView play = live.findViewById(R.id.imageview_play);
        // For a stream, the pause icon on the play button is the sign that it is playing, because
        // the seek bar stays disabled.
        Screens.waitFor("live playing", () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.icon_video_album_pause_button);
        // After 20.5 s of looper time the label reads 20 or 21 seconds, and a stream cannot be
        // sought.
        idleFor(20500);
        assertTrue(text(live, R.id.textview_video_position).matches("00:2[01]"));
        assertFalse(((SeekBar) live.findViewById(R.id.seekbar)).isEnabled());

        // A live that ends before its start is tapped: the refused stream fails to play.
        LiveDetailActivity ended = open(2).get();
        View again = ended.findViewById(R.id.imageview_startplay);
        Screens.waitFor("live ready", () -> again.getVisibility() == View.VISIBLE);
        // The server is changed after the screen has loaded as a live, so only the play request
        // sees the ended status and is refused.
        StandIn.server().find("lives", "id", "2").addProperty("liveStatus", 0);
        again.performClick();
        Screens.waitFor("play failed", () -> "播放失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPlayerReleasedJustAsItsReplayOpensStartsNothing() throws Exception {
        LiveDetailActivity live = open(3).get();
        boolean[] started = new boolean[1];
        LivePlayer player = LivePlayer.createPlayer(new LivePlayer.OnMediaPlayCallback() {
            public void onStartPlay(long duration) { started[0] = true; }
            public void onPlay() { }
            public void onPause() { }
            public void onPosition(long position) { }
            public void onError() { }
            public void onCompletion() { }
        }, live);
        // The screen closes as the replay opens: the player is released before the open is
        // handed on to the screen.
        Field kit = LivePlayer.class.getDeclaredField("mPlayer");
        kit.setAccessible(true);
        ((AgoraMediaPlayerKit) kit.get(player)).registerPlayerObserver(new MediaPlayerObserver() {
            public void onPlayerStateChanged(Constants.MediaPlayerState state, Constants.MediaPlayerError error) {
                if (state == Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED) {
                    player.release();
                }
            }
            public void onPositionChanged(long position) { }
            public void onPlayBufferUpdated(long buffer) { }
            public void onPlayerEvent(Constants.MediaPlayerEvent event) { }
            public void onMetaData(Constants.MediaPlayerMetadataType type, byte[] data) { }
            public void onPreloadEvent(String src, Constants.MediaPlayerPreloadEvent event) { }
        });
        player.startPlay(mServer + "/files/live-3.wav?ms=60000", false);
        // After half a second of settling, onStartPlay must not have been called, because the
        // player was released during the open.
        Screens.settle(500);
        assertFalse(started[0]);
    }
}
