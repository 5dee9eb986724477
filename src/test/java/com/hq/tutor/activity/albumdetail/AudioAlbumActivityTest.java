/*
 * Robolectric tests that drive the audio album screen through its classes, likes, collects,
 * sharing, locks, history and task reports, and check both what it shows and the records the
 * server from StandIn.reset() holds afterwards. Each test logs in with a token, opens the screen
 * through JumpHandler.jumpToAlbum or a direct intent, and waits until the class rows are laid out.
 * It then clicks views and advances the main looper with tick to let playback time pass. The play
 * state is read from the list fragment's mPlayStatus, which these tests expect as 1 while playing,
 * 2 when paused and 4 when a class has ended. The static helpers login, row, text, tick and
 * remakeListView are shared with VideoAlbumActivityTest.
 */
package com.hq.tutor.activity.albumdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.my.MyFragmentTest;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.CallBack;
import com.hq.tutor.floatwindow.AlbumHelper;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.player.MediaPlayer;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;
import com.hq.tutor.view.PermissionDialog;
import com.hq.tutor.view.PermissionTipDialog;
import com.hq.tutor.view.ShareDialog;
import com.hq.tutor.view.VipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class AudioAlbumActivityTest {
    /**
     * Server of the current test; view and records read its named arrays, and one test edits a
     * user record on it before logging in.
     */
    private StandInServer mServer;

    @Before
    public void setUp() {
        mServer = StandIn.reset();
        // A static flag, so it is cleared for each test rather than left as an earlier test set
        // it.
        AppStatic.isRequestALert = false;
    }

    @After
    public void tearDown() {
        // Closes every screen the test opened and cancels the AlbumHelper singleton, so state a
        // back press handed to it cannot carry into the next test.
        MyFragmentTest.closeAll();
        AlbumHelper.getInstance().onCancel();
    }

    @Test
    public void fromTheMainPageAClassPlaysPausesSeeksAndMovesOn() {
        login("tk-seed-1001");
        MainActivity main = MyFragmentTest.<MainActivity>open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        RecyclerView page = main.findViewById(R.id.recyclerview);
        // The daily recommend section is the third item, so the adapter must hold more than two
        // items before scrolling to position 2, and layout_class1 only exists once that item is
        // bound.
        Screens.waitFor("main page", () -> page.getAdapter().getItemCount() > 2);
        page.scrollToPosition(2);
        Screens.waitFor("daily recommend", () -> main.findViewById(R.id.layout_class1) != null);
        main.findViewById(R.id.layout_class1).performClick();
        AudioAlbumActivity a = MyFragmentTest.<AudioAlbumActivity>open(Screens.nextStarted("audio album")).get();
        Screens.waitFor("classes", () -> row(a, 2) != null);
        assertEquals("共3节", text(a, R.id.textview_class_number));
        assertEquals("第1课 作息从早睡开始", text(a, R.id.textview_audio_title));
        assertEquals("126播放      2点赞", text(a, R.id.tv_audio_num));

        // The bounds below fit a seek bar running 0 to 1000 over the 185 s class the share card
        // shows as 3分5秒: 37 s of it is 37/185 of 1000 = 200, and one more second adds about 5,
        // hence 500 to 506 after the drag.
        SeekBar seek = a.findViewById(R.id.seekbar);
        play(a);
        tick(37000);
        int progress = seek.getProgress();
        assertTrue(progress > 190 && progress <= 200);
        // The same button pauses while playing; status 2 and a progress unchanged over 10 s show
        // the clock stopped.
        a.findViewById(R.id.imageview_audio_play).performClick();
        assertEquals(2, list(a).mPlayStatus);
        tick(10000);
        assertEquals(progress, seek.getProgress());
        play(a);
        tick(1000);
        assertTrue(seek.getProgress() > progress && seek.getProgress() <= progress + 10);
        // Replays a user drag through the listener Robolectric recorded: tracking starts, the bar
        // moves to 500, and the stop hands the new position to playback, which carries on from
        // there.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(500);
        drag.onStopTrackingTouch(seek);
        tick(1000);
        assertTrue(seek.getProgress() > 500 && seek.getProgress() <= 506);

        a.findViewById(R.id.layout_audio_next).performClick();
        Screens.waitFor("next class", () -> list(a).mPlayStatus == 1);
        assertEquals("第2课 整理书包的小技巧", text(a, R.id.textview_audio_title));
        // 243 s runs the second class past its end, and its history record then holds the 242000
        // ms watched.
        tick(243000);
        // The text class is skipped: the end of the last audio class goes round to the first.
        Screens.waitFor("first class again", () -> list(a).mPlayStatus == 1 && text(a, R.id.textview_audio_title).startsWith("第1课"));
        assertEquals(242000, view("1012").get("contentWatchDuration").getAsInt());

        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(1).select();
        Screens.waitFor("introduction", () -> a.findViewById(R.id.webView) != null);
        assertEquals(mServer.url() + "/h5/album/101", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void likeAndCollectToggleAndShareSavesTheCard() {
        AudioAlbumActivity a = album("tk-seed-1001", "101", -1);
        a.findViewById(R.id.iv_audio_like).performClick();
        // The count text holds plays, then likes; a like raises the 2 to 3.
        Screens.waitFor("liked", () -> text(a, R.id.tv_audio_num).equals("126播放      3点赞"));
        // another class and back: the like is still there
        row(a, 1).performClick();
        Screens.waitFor("second class", () -> text(a, R.id.textview_audio_title).startsWith("第2课"));
        row(a, 0).performClick();
        Screens.waitFor("first class", () -> text(a, R.id.textview_audio_title).startsWith("第1课"));
        assertEquals("126播放      3点赞", text(a, R.id.tv_audio_num));
        a.findViewById(R.id.iv_audio_like).performClick();
        Screens.waitFor("like undone", () -> text(a, R.id.tv_audio_num).equals("126播放      2点赞"));
        // Undoing the like also removes the server record, leaving none for user 1001.
        assertEquals(0, records("likes", "1001"));
        a.findViewById(R.id.iv_audio_collect).performClick();
        Screens.waitFor("collected", () -> records("collects", "1001") == 1);

        // Saving the share card first shows a storage prompt; the permissions are granted before
        // its OK so the save goes through, and the single insert into the content resolver is the
        // saved picture.
        a.findViewById(R.id.imageview_audio_share).performClick();
        Screens.waitFor("share", () -> Screens.dialog(a, ShareDialog.class) != null);
        View card = Screens.dialog(a, ShareDialog.class).getView();
        assertEquals("时长：3分5秒", text(card, R.id.tv_share_time));
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_share).getVisibility());
        card.findViewById(R.id.tv_share_save).performClick();
        Screens.waitFor("storage prompt", () -> Screens.dialog(a, PermissionTipDialog.class) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.dialog(a, PermissionTipDialog.class).getView().findViewById(R.id.permissionCheck_ok).performClick();
        Screens.waitFor("saved", () -> "已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowToast.showedToast("保存失败"));
        assertEquals(1, shadowOf(a.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void lockedClassAsksForVipAndCollectAsksForTheProfile() {
        // As user 1003, album 103's second class shows the jump icon, the third the trial label,
        // and sharing is hidden.
        AudioAlbumActivity a = album("tk-seed-1003", "103", -1);
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.imageview_jump).getVisibility());
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.textview_play_trial).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imageview_audio_share).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textview_audio_share).getVisibility());
        // A locked class creates no player and only offers the VIP dialog, whose OK opens
        // WebView2Activity.
        row(a, 1).performClick();
        Screens.settle(300);
        assertNull(list(a).mAudioPlayer);
        Screens.dialog(a, VipDialog.class).getView().findViewById(R.id.tv_dialog_vip_ok).performClick();
        assertTrue(Screens.nextStarted("VIP page").getComponent().getClassName().endsWith("WebView2Activity"));
        // For this user, collecting opens RegisterInputStep1Activity instead of saving, so no
        // collect record appears.
        a.findViewById(R.id.iv_audio_collect).performClick();
        assertTrue(Screens.nextStarted("profile").getComponent().getClassName().endsWith("RegisterInputStep1Activity"));
        assertEquals(0, records("collects", "1003"));

        MyFragmentTest.closeAll();
        // Set before logging in as 1002, so the user info fetched by login carries isVip 1 and the
        // lock goes.
        mServer.find("users", "userId", "1002").addProperty("isVip", 1);
        AudioAlbumActivity vip = album("tk-seed-1002", "103", -1);
        assertEquals(View.GONE, row(vip, 1).findViewById(R.id.imageview_jump).getVisibility());
        row(vip, 1).performClick();
        Screens.waitFor("VIP class playing", () -> list(vip).mPlayStatus == 1);
        assertNull(Screens.dialog(vip, VipDialog.class));
    }

    @Test
    public void previousAndNextSkipLockedClasses() {
        // For user 1001 class 2 of album 103 is locked: next from class 1 skips it to reach 3,
        // next from 3 wraps to 1, previous from 1 wraps to 3, and the locked class never gets a
        // history record.
        AudioAlbumActivity a = album("tk-seed-1001", "103", -1);
        play(a);
        a.findViewById(R.id.layout_audio_next).performClick();
        Screens.waitFor("third class", () -> list(a).mPlayStatus == 1 && text(a, R.id.textview_audio_title).startsWith("第3课"));
        a.findViewById(R.id.layout_audio_next).performClick();
        Screens.waitFor("round to the first", () -> list(a).mPlayStatus == 1 && text(a, R.id.textview_audio_title).startsWith("第1课"));
        a.findViewById(R.id.layout_audio_previous).performClick();
        Screens.waitFor("round to the third", () -> list(a).mPlayStatus == 1 && text(a, R.id.textview_audio_title).startsWith("第3课"));
        assertNull(view("1032"));
    }

    @Test
    public void leavingAClassReportsItsPositionAndHalfAClassCompletesTheTask() {
        // taskId 7 travels with the album; the task report below must carry it.
        AudioAlbumActivity a = album("tk-seed-1001", "101", 7);
        play(a);
        tick(10000);
        // Switching classes after 10 s reports the first class's position, over 9000 ms, and opens
        // a zero-duration record for the second.
        row(a, 1).performClick();
        Screens.waitFor("second class", () -> list(a).mPlayStatus == 1 && view("1012") != null);
        Screens.waitFor("report of the first", () -> view("1011") != null && view("1011").get("contentWatchDuration").getAsInt() > 9000);
        assertEquals(0, view("1012").get("contentWatchDuration").getAsInt());
        // No task report yet: 10 s of the first class is not enough.
        assertEquals(0, records("taskReports", "1001"));
        // 122 s is just past half of the second class, whose end the first test records at 242000
        // ms, so the task report is sent now.
        tick(122000);
        Screens.waitFor("task report", () -> records("taskReports", "1001") == 1);
        JsonObject task = mServer.array("taskReports").get(0).getAsJsonObject();
        assertEquals("7", task.get("taskId").getAsString());
        assertEquals("b-王小明", task.get("babyId").getAsString());
        tick(10000);
        // Tapping the text class opens WebViewActivity instead of playing, and this also sends a
        // task report.
        row(a, 2).performClick();
        assertTrue(Screens.nextStarted("text class").getComponent().getClassName().endsWith("WebViewActivity"));
        Screens.waitFor("task report of the text class", () -> records("taskReports", "1001") == 2);
    }

    @Test
    public void backWhilePlayingAsksForTheOverlayOnlyOnce() {
        // The first back while playing asks for the overlay permission; cancelling finishes the
        // screen and releases the player.
        AudioAlbumActivity a = album("tk-seed-1001", "101", -1);
        play(a);
        a.onBackPressed();
        Screens.waitFor("overlay prompt", () -> Screens.dialog(a, PermissionDialog.class) != null);
        Screens.dialog(a, PermissionDialog.class).getView().findViewById(R.id.tv_dialog_vip_cancel).performClick();
        assertTrue(a.isFinishing());
        assertNull(list(a).mAudioPlayer);

        MyFragmentTest.closeAll();
        // A second screen in the same test finishes at once on back, with no prompt.
        AudioAlbumActivity again = album("tk-seed-1001", "101", -1);
        play(again);
        again.onBackPressed();
        Screens.settle(300);
        assertNull(Screens.dialog(again, PermissionDialog.class));
        assertTrue(again.isFinishing());
        assertNull(list(again).mAudioPlayer);
    }

    @Test
    public void beforeItsAlbumArrivesTheIntroTabAndLikeDoNothing() {
        login("tk-seed-1001");
        // Album 999 is refused with a toast and leaves the screen without album data; the intro
        // tab and the like must then do nothing, leaving no like record.
        JumpHandler.jumpToAlbum(Robolectric.buildActivity(Activity.class).create().get(), 1, "999", -1);
        AudioAlbumActivity a = MyFragmentTest.<AudioAlbumActivity>open(Screens.nextStarted("audio album")).get();
        Screens.waitFor("refusal", () -> "专辑不存在".equals(ShadowToast.getTextOfLatestToast()));
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(1).select();
        a.findViewById(R.id.iv_audio_like).performClick();
        Screens.settle(200);
        assertEquals(0, records("likes", "1001"));
    }

    @Test
    public void theLastPlayedClassLosesItsHintAsItPlaysAndAnEndedClassPlaysAgain() {
        AudioAlbumActivity first = album("tk-seed-1001", "101", -1);
        // Playing class 2 makes it the last played class, so the reopened screen marks row 1 with
        // the hint until play starts.
        row(first, 1).performClick();
        Screens.waitFor("second class", () -> list(first).mPlayStatus == 1);
        MyFragmentTest.closeAll();
        AudioAlbumActivity a = album("tk-seed-1001", "101", -1);
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.textview_last_play_hint).getVisibility());
        play(a);
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.textview_last_play_hint).getVisibility());

        // The only audio class of an album ends; play starts it again.
        MyFragmentTest.closeAll();
        // Opened by an intent carrying only albumid; 131 s runs its one audio class to its end,
        // status 4, before play is pressed again.
        AudioAlbumActivity single = MyFragmentTest.<AudioAlbumActivity>open(new Intent(RuntimeEnvironment.getApplication(),
                AudioAlbumActivity.class).putExtra("albumid", "105")).get();
        Screens.waitFor("class", () -> row(single, 0) != null);
        play(single);
        tick(131000);
        Screens.waitFor("ended", () -> list(single).mPlayStatus == 4);
        play(single);
    }

    @Test
    public void aPlayerThatReachesItsEndHoldsNoReleasedPlayer() {
        // A one-slot array, so the anonymous callback can set a flag the test reads.
        boolean[] ended = new boolean[1];
        MediaPlayer player = MediaPlayer.createPlayer(new MediaPlayer.OnMediaPlayCallback() {
            public void onStartPlay(long duration) { }
            public void onCompletion() { ended[0] = true; }
            public void onPosition(long position) { }
            public void onPlay() { }
            public void onPause() { }
            public void onError() { }
        });
        player.startPlay(mServer.url() + "/files/m1051.wav?ms=2000");
        // Waits until the underlying player reports 2000 ms, so the 3000 ms ticked next surely
        // pass the end.
        Screens.waitFor("playing", () -> player.getPlayer().getDuration() == 2000);
        tick(3000);
        Screens.waitFor("ended", () -> ended[0]);
        // After completion the wrapper must hold no player at all.
        assertNull(player.getPlayer());
    }

    @Test
    public void aRecreatedScreenShowsItsAlbumInTheRestoredListAndTheListViewCanBeMadeAgain() {
        login("tk-seed-1001");
        ActivityController<AudioAlbumActivity> screen = MyFragmentTest.open(new Intent(RuntimeEnvironment.getApplication(),
                AudioAlbumActivity.class).putExtra("albumid", "101"));
        Screens.waitFor("classes", () -> row(screen.get(), 2) != null);
        // recreate rebuilds the activity with its fragments restored; the restored list must show
        // the album again before its view is remade.
        screen.recreate();
        AudioAlbumActivity a = screen.get();
        Screens.waitFor("classes", () -> row(a, 2) != null);
        remakeListView(a, list(a));
    }

    /** Destroys the list page's view and makes it again; the new view shows the album's 3 classes. */
    static void remakeListView(FragmentActivity a, Fragment page) {
        // commitNow runs each transaction at once, so the old view is destroyed before attach
        // makes a new one from the same fragment.
        a.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        Screens.waitFor("classes again", () -> page.getView() != null && "共3节".equals(text(page.getView(), R.id.textview_class_number)));
    }

    /**
     * Logs in, then launches the album from a throwaway activity: type 1 opens the audio screen (2
     * opens the video one in VideoAlbumActivityTest), and a taskId of -1 goes with the album where
     * the test tracks no task. Returns once the third row is laid out, so every album passed here
     * needs at least three rows.
     */
    private AudioAlbumActivity album(String token, String albumId, int taskId) {
        login(token);
        JumpHandler.jumpToAlbum(Robolectric.buildActivity(Activity.class).create().get(), 1, albumId, taskId);
        AudioAlbumActivity a = MyFragmentTest.<AudioAlbumActivity>open(Screens.nextStarted("audio album")).get();
        Screens.waitFor("classes", () -> row(a, 2) != null);
        return a;
    }

    public static void login(String token) {
        AppStatic.Authorization = token;
        // done[0] is set by the startup config and done[1] by the user info; a failure leaves its
        // flag false, so the wait below cannot succeed.
        boolean[] done = new boolean[2];
        AppModel.getStartUpConfig(new AppModel.ConfigListener() {
            public void onSuc() {
                done[0] = true;
            }

            public void onFail() {
            }
        });
        AppModel.onGetUserInfo(new CallBack() {
            public void onSuc(Object o) {
                done[1] = true;
            }

            public void onFail(Throwable t) {
            }
        });
        Screens.waitFor("login", () -> done[0] && done[1]);
    }

    /**
     * The play button toggles, so this is only called while the class is not playing.
     */
    private static void play(AudioAlbumActivity a) {
        a.findViewById(R.id.imageview_audio_play).performClick();
        Screens.waitFor("playing", () -> list(a).mPlayStatus == 1);
    }

    public static void tick(long ms) {
        // Advances the main looper's clock by ms, running every message and timer due within it,
        // which lets playback time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static AudioAlbumDetailListFragment list(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioAlbumDetailListFragment) {
                return (AudioAlbumDetailListFragment) f;
            }
        }
        return null;
    }

    static View row(Activity a, int index) {
        // findViewByPosition gives null until that position is laid out, which the waits use to
        // tell the rows have loaded.
        return ((RecyclerView) a.findViewById(R.id.recyclerview)).getLayoutManager().findViewByPosition(index);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The user's history record of the class. */
    private JsonObject view(String contentId) {
        // Locks the server object while walking its array; deepCopy returns a detached record so
        // later server changes don't alter it. Returns the first match, or null if the class has
        // no record.
        synchronized (mServer) {
            for (JsonElement e : mServer.array("history")) {
                if (e.getAsJsonObject().get("contentId").getAsString().equals(contentId)) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
            return null;
        }
    }

    private int records(String name, String userId) {
        synchronized (mServer) {
            int n = 0;
            for (JsonElement e : mServer.array(name)) {
                // Counts the records of the named array whose userId matches.
                n += e.getAsJsonObject().get("userId").getAsString().equals(userId) ? 1 : 0;
            }
            return n;
        }
    }
}
