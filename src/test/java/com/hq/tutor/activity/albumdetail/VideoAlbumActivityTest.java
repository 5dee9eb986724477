/*
 * Robolectric tests that drive the video album screen: which class is selected, controls that
 * hide, full screen and rotation, moving on at a video's end, likes, sharing, replay after the
 * end, recreation and pausing with the screen's lifecycle. login, row, text and tick come from
 * AudioAlbumActivityTest, and each album is opened through JumpHandler.jumpToAlbum with type 2.
 * openAlbum keeps the ActivityController in mScreen, so rotate and the lifecycle test act on the
 * same screen. The list fragment's mPlayStatus is read as 1 playing, 2 paused and 4 ended.
 */
package com.hq.tutor.activity.albumdetail;

import static com.hq.tutor.activity.albumdetail.AudioAlbumActivityTest.login;
import static com.hq.tutor.activity.albumdetail.AudioAlbumActivityTest.row;
import static com.hq.tutor.activity.albumdetail.AudioAlbumActivityTest.text;
import static com.hq.tutor.activity.albumdetail.AudioAlbumActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.my.MyFragmentTest;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.floatwindow.AlbumHelper;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;
import com.hq.tutor.util.UiUtils;
import com.hq.tutor.view.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class VideoAlbumActivityTest {
    /**
     * Controller of the last screen openAlbum opened.
     */
    private ActivityController<VideoAlbumActivity> mScreen;

    @Before
    public void setUp() {
        StandIn.reset();
        AppStatic.isRequestALert = false;
    }

    @After
    public void tearDown() {
        MyFragmentTest.closeAll();
        AlbumHelper.getInstance().onCancel();
    }

    @Test
    public void fromAListTheFirstVideoPlaysInFullScreenAndMovesOn() {
        login("tk-seed-1001");
        MainActivity main = MyFragmentTest.<MainActivity>open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        RecyclerView page = main.findViewById(R.id.recyclerview);
        // The free albums section is item 4; its layout_class2 entry opens a video album.
        Screens.waitFor("main page", () -> page.getAdapter().getItemCount() > 4);
        page.scrollToPosition(4);
        Screens.waitFor("free albums", () -> page.getLayoutManager().findViewByPosition(4) != null);
        page.getLayoutManager().findViewByPosition(4).findViewById(R.id.layout_class2).performClick();
        VideoAlbumActivity a = openAlbum(Screens.nextStarted("video album"));
        Screens.waitFor("classes", () -> row(a, 2) != null);
        assertEquals("第1集 生气的时候", text(a, R.id.textview_title));
        // An enabled class title marks the selected class: here row 1, the first video.
        assertTrue(row(a, 1).findViewById(R.id.textview_class_title).isEnabled());

        a.findViewById(R.id.imageview_startplay).performClick();
        Screens.waitFor("playing", () -> list(a).mPlayStatus == 1);
        View controls = a.findViewById(R.id.layout_control);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // 5100 ms is just over the 5 s after which the controls hide; a tap on the video shows
        // them again.
        tick(5100);
        assertEquals(View.GONE, controls.getVisibility());
        a.findViewById(R.id.videoplayview).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());

        // The button only requests landscape; rotate then applies the new configuration, where the
        // video fills its parent. Back in portrait it is 9/16 of the screen width, e.g. a 360 px
        // width gives 3240/16 = 202 by integer division.
        a.findViewById(R.id.imageview_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        rotate("+land");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.findViewById(R.id.videoplayview).getLayoutParams().height);
        a.findViewById(R.id.imageview_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        rotate("+port");
        assertEquals(UiUtils.getScreenWidth() * 9 / 16, a.findViewById(R.id.videoplayview).getLayoutParams().height);

        // 151 s runs the first video to its end, after which the second plays and its row becomes
        // the selected one.
        tick(151000);
        Screens.waitFor("next video", () -> list(a).mPlayStatus == 1 && text(a, R.id.textview_title).startsWith("第2集"));
        assertTrue(row(a, 2).findViewById(R.id.textview_class_title).isEnabled());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theLastViewedVideoIsSelectedElseTheFirstVideo() {
        VideoAlbumActivity a = album("102");
        Screens.waitFor("classes", () -> row(a, 2) != null);
        // Row 0 is a text class, so with no video viewed before, the first video in row 1 is
        // selected.
        assertFalse(row(a, 0).findViewById(R.id.textview_class_title).isEnabled());
        assertTrue(row(a, 1).findViewById(R.id.textview_class_title).isEnabled());
        // the text row reused for a video shows the video's length and clock
        RecyclerView rows = a.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder textRow = rows.getChildViewHolder(row(a, 0));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter()).onBindViewHolder(textRow, 1);
        assertEquals(View.VISIBLE, textRow.itemView.findViewById(R.id.textview_class_length).getVisibility());
        assertEquals(View.VISIBLE, textRow.itemView.findViewById(R.id.imageview_class_clock).getVisibility());
        row(a, 2).performClick();
        Screens.waitFor("second video", () -> list(a).mPlayStatus == 1);

        MyFragmentTest.closeAll();
        // A new screen selects the last viewed video, the second, which was played above.
        VideoAlbumActivity again = album("102");
        Screens.waitFor("classes", () -> row(again, 2) != null);
        assertEquals("第2集 难过也没关系", text(again, R.id.textview_title));
        assertFalse(row(again, 1).findViewById(R.id.textview_class_title).isEnabled());
        assertTrue(row(again, 2).findViewById(R.id.textview_class_title).isEnabled());
    }

    @Test
    public void aLikeStaysWithItsVideoWhenAnotherIsChosen() {
        VideoAlbumActivity a = album("102");
        Screens.waitFor("classes", () -> row(a, 2) != null);
        View like = a.findViewById(R.id.tv_video_like);
        like.performClick();
        // The like selects the view; the count text is kept to check that switching away and back
        // restores both.
        Screens.waitFor("liked", like::isSelected);
        String counts = text(a, R.id.tv_video_num);
        row(a, 2).performClick();
        Screens.waitFor("second video", () -> text(a, R.id.textview_title).startsWith("第2集"));
        row(a, 1).performClick();
        Screens.waitFor("first video", () -> text(a, R.id.textview_title).startsWith("第1集"));
        assertTrue(like.isSelected());
        assertEquals(counts, text(a, R.id.tv_video_num));
    }

    @Test
    public void withoutAVideoShareDoesNothingAndAnEndedVideoPlaysAgain() {
        // Album 999 is refused with a toast and has no video, so share opens no dialog.
        VideoAlbumActivity none = album("999");
        Screens.waitFor("refusal", () -> "专辑不存在".equals(ShadowToast.getTextOfLatestToast()));
        none.findViewById(R.id.tv_video_share).performClick();
        assertNull(Screens.dialog(none, ShareDialog.class));

        MyFragmentTest.closeAll();
        VideoAlbumActivity a = album("104");
        Screens.waitFor("class", () -> row(a, 0) != null);
        a.findViewById(R.id.imageview_startplay).performClick();
        Screens.waitFor("playing", () -> list(a).mPlayStatus == 1);
        // Album 104 has a single video; 171 s runs it to its end, status 4, and start plays it
        // again.
        tick(171000);
        Screens.waitFor("ended", () -> list(a).mPlayStatus == 4);
        a.findViewById(R.id.imageview_startplay).performClick();
        Screens.waitFor("playing again", () -> list(a).mPlayStatus == 1);
    }

    @Test
    public void aRecreatedScreenShowsItsAlbumInTheRestoredListAndTheListViewCanBeMadeAgain() {
        album("102");
        mScreen.recreate();
        VideoAlbumActivity a = mScreen.get();
        Screens.waitFor("classes", () -> row(a, 2) != null);
        AudioAlbumActivityTest.remakeListView(a, list(a));
    }

    @Test
    public void leavingTheScreenPausesTheVideoAndComingBackResumesIt() {
        VideoAlbumActivity a = album("102");
        Screens.waitFor("classes", () -> row(a, 2) != null);
        ActivityController<?> screen = mScreen;
        a.findViewById(R.id.imageview_startplay).performClick();
        Screens.waitFor("playing", () -> list(a).mPlayStatus == 1);
        // A lifecycle pause pauses playback and resume restarts it, but a pause the user made with
        // imageview_play survives a pause and resume.
        screen.pause();
        assertEquals(2, list(a).mPlayStatus);
        screen.resume();
        assertEquals(1, list(a).mPlayStatus);

        a.findViewById(R.id.imageview_play).performClick();
        assertEquals(2, list(a).mPlayStatus);
        screen.pause().resume();
        assertEquals(2, list(a).mPlayStatus);

        // Back while playing hands the video to the floating window, which keeps it playing.
        a.findViewById(R.id.imageview_play).performClick();
        // With overlays allowed, back finishes the screen without a prompt, and a later lifecycle
        // pause leaves the status at 1.
        ShadowSettings.setCanDrawOverlays(true);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        screen.pause();
        assertEquals(1, list(a).mPlayStatus);
    }

    private VideoAlbumActivity album(String albumId) {
        login("tk-seed-1001");
        // Type 2 selects the video screen; -1 carries no task.
        JumpHandler.jumpToAlbum(Robolectric.buildActivity(Activity.class).create().get(), 2, albumId, -1);
        return openAlbum(Screens.nextStarted("video album"));
    }

    private void rotate(String orientation) {
        // Changes the device qualifiers, then hands the resulting configuration to the screen in
        // mScreen.
        RuntimeEnvironment.setQualifiers(orientation);
        ActivityController<?> screen = mScreen;
        screen.configurationChange(screen.get().getResources().getConfiguration());
    }

    /** Opens the album screen of the intent, kept as the screen the test turns and leaves. */
    private VideoAlbumActivity openAlbum(Intent intent) {
        mScreen = MyFragmentTest.open(intent);
        return mScreen.get();
    }

    /**
     * First VideoAlbumDetailListFragment of the activity, or null.
     */
    private static VideoAlbumDetailListFragment list(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoAlbumDetailListFragment) {
                return (VideoAlbumDetailListFragment) f;
            }
        }
        return null;
    }
}
