/*
 * Fills the StandInServer's history and collects arrays with records for users 1001 and 1002,
 * opens the matching list from the my tab, and checks its rows, paging, pull-to-refresh and the
 * album each row opens. records writes straight into the server arrays. row scrolls a position
 * into view and reads its texts, and tap clicks that row and returns the intent it started.
 */
package com.hq.tutor.activity.my.collecthistory;

import static com.hq.tutor.activity.my.MyFragmentTest.go;
import static com.hq.tutor.activity.my.MyFragmentTest.target;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.my.MyFragmentTest;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyCollect_HistoryActivityTest {
    private StandInServer mServer;

    @Before
    public void setUp() {
        mServer = StandIn.reset();
    }

    @After
    public void tearDown() {
        MyFragmentTest.closeAll();
    }

    /** Adds records of the user's classes (album, class pairs), as the album screens leave them. */
    private void records(String name, String userId, int... classes) {
        // classes is read as (album, class) pairs; albumId is stored as a string and contentId as
        // a number.
        for (int i = 0; i < classes.length; i += 2) {
            JsonObject record = new JsonObject();
            record.addProperty("userId", userId);
            record.addProperty("albumId", String.valueOf(classes[i]));
            record.addProperty("contentId", classes[i + 1]);
            mServer.array(name).add(record);
        }
    }

    /** The list of the screen the my tab's view opens, for user 1001. */
    private static RecyclerView open(int id) {
        MainActivity main = MyFragmentTest.myTab("tk-seed-1001").get();
        return go(main, id).findViewById(R.id.rv_my_collect_history);
    }

    private static List<String> row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only asks for the scroll, so this waits until the layout manager has
        // bound a view at that position.
        Screens.waitFor("row " + position, () -> list.getLayoutManager().findViewByPosition(position) != null);
        return Screens.texts(list.getLayoutManager().findViewByPosition(position));
    }

    private static Intent tap(RecyclerView list, int position) {
        row(list, position);
        list.getLayoutManager().findViewByPosition(position).performClick();
        return Screens.nextStarted("album");
    }

    @Test
    public void historyListsWhatWasPlayedOneAlbumARowAndOpensIt() {
        // User 1001 has records in albums 102 and 101, the latter twice. The record of user 1002
        // must not be listed, which leaves two rows, one per album.
        records("history", "1001", 102, 1022, 101, 1011);
        records("history", "1002", 103, 1031);
        records("history", "1001", 101, 1012);
        RecyclerView list = open(R.id.tv_my_zuji);
        Screens.waitFor("history", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("3节", "好习惯养成21天"), row(list, 0));
        assertEquals(Arrays.asList("3节", "情绪小怪兽"), row(list, 1));
        // Row 1 opens album 102, so album 101 is the first row.
        Intent album = tap(list, 1);
        assertEquals("VideoAlbumActivity 102", target(album) + " " + album.getStringExtra("albumid"));
    }

    @Test
    public void collectionsPageOnScrollRefreshAgainAndOpenTheAlbum() throws Exception {
        // User 1001 collects eleven classes over four albums. The single record of user 1002 is
        // left out, so the list ends with 11 items.
        records("collects", "1001", 101, 1011, 101, 1012, 101, 1013, 102, 1021, 102, 1022, 102, 1023,
                103, 1031, 103, 1032, 103, 1033, 106, 1061, 106, 1062);
        records("collects", "1002", 106, 1063);
        RecyclerView list = open(R.id.tv_my_collect);
        // The first page holds at least ten items.
        Screens.waitFor("first page", () -> list.getAdapter().getItemCount() >= 10);
        assertEquals(Arrays.asList("3节", "第2集 不怕犯错", "犯错"), row(list, 0));
        // Bringing row 9 into view loads the next page, which brings the count to 11.
        row(list, 9);
        Screens.waitFor("second page", () -> list.getAdapter().getItemCount() == 11);
        assertEquals("第1课 作息从早睡开始", row(list, 10).get(1));
        // After 300 ms the count is still 11, so no further page was fetched once the records ran
        // out.
        Screens.settle(300);
        assertEquals(11, list.getAdapter().getItemCount());

        // Pull to refresh starts again from the first page.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        // Refreshing empties the list at once, before the first page reloads.
        assertEquals(0, list.getAdapter().getItemCount());
        Screens.waitFor("refreshed", () -> list.getAdapter().getItemCount() >= 10);
        row(list, 9);
        Screens.waitFor("refreshed second page", () -> list.getAdapter().getItemCount() == 11);

        // Row 0 of the refreshed list opens album 106.
        Intent album = tap(list, 0);
        assertEquals("VideoAlbumActivity 106", target(album) + " " + album.getStringExtra("albumid"));
    }
}
