package com.hq.tutor.activity.message;

import static com.hq.tutor.activity.albumdetail.AudioAlbumActivityTest.login;
import static com.hq.tutor.activity.my.MyFragmentTest.click;
import static com.hq.tutor.activity.my.MyFragmentTest.go;
import static com.hq.tutor.activity.my.MyFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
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
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private StandInServer mServer;

    @Before
    public void setUp() {
        // The server returned by the reset is the one whose data the tests read and change.
        mServer = StandIn.reset();
    }

    @After
    public void tearDown() {
        MyFragmentTest.closeAll();
    }

    /**
     * Finds a row by adapter position through the layout manager; it gives null for a position
     * that is not laid out.
     */
    private static View at(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static List<String> row(RecyclerView list, int position) {
        return Screens.texts(at(list, position));
    }

    private JsonArray messages(String name) {
        return mServer.data.getAsJsonObject("messages").getAsJsonArray(name);
    }

    private int reads() {
        synchronized (mServer) {
            return messages("reads").size();
        }
    }

    @Test
    public void messagesShowTheCountsAndReadingLowersThem() {
        MainActivity main = MyFragmentTest.myTab("tk-seed-1001").get();
        TextView badge = main.findViewById(R.id.message_badge);
        // 5 is the sum of the two categories' unread counts shown below, 3 and 2.
        Screens.waitFor("unread count", () -> "5".contentEquals(badge.getText()));
        Intent messagesIntent = click(main, R.id.layout_message);
        ActivityController<MessageActivity> messages = open(messagesIntent);
        RecyclerView list = messages.get().findViewById(R.id.recyclerview_content);
        Screens.waitFor("categories", () -> list.getChildCount() == 2);
        // A category row shows its name, time, latest title and unread count, in that order.
        assertEquals(Arrays.asList("系统消息", "2026-03-02 09:00", "开学季新课上线", "3"), row(list, 0));
        assertEquals(Arrays.asList("学习提醒", "2026-03-01 19:00", "好习惯养成21天更新了第3课", "2"), row(list, 1));

        // A category row jumps to its page and reports the whole category read.
        at(list, 1).performClick();
        Intent album = Screens.nextStarted("album");
        assertEquals("101 task 1", album.getStringExtra("albumid") + " task " + album.getIntExtra("taskid", 0));
        // The wait ends once the server has recorded two reads.
        Screens.waitFor("category read", () -> reads() == 2);

        // The system row opens the system messages; reading one hides its dot.
        at(list, 0).performClick();
        // The type witness is needed because open is generic in its activity type and the result
        // here is used only as a plain Activity.
        RecyclerView sub = MyFragmentTest.<Activity>open(Screens.nextStarted("system list")).get().findViewById(R.id.recyclerview_content);
        Screens.waitFor("system messages", () -> sub.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("2026-03-02 09:00", "开学季新课上线"), row(sub, 0));
        at(sub, 0).performClick();
        // The dot is hidden as soon as the row is tapped, without waiting for the server.
        assertEquals(View.GONE, at(sub, 0).findViewById(R.id.imageview_message_unread).getVisibility());
        assertEquals("101", Screens.nextStarted("album").getStringExtra("albumid"));
        Screens.waitFor("message read", () -> reads() == 3);

        // Back on the list and the tab, the counts are the server's again.
        messages.pause().resume();
        Screens.waitFor("lowered counts", () -> row(list, 0).contains("2") && row(list, 1).size() == 3);
        // A cancelled result for the messages intent is enough for the main screen to count again;
        // 2 unread remain, all in the system category.
        shadowOf(main).receiveResult(messagesIntent, Activity.RESULT_CANCELED, null);
        Screens.waitFor("tab count", () -> "2".contentEquals(badge.getText()));

        // Customer service has no messages: its empty state shows.
        Activity expert = go(main, R.id.layout_my_zhuanjia);
        Screens.waitFor("empty state", () -> expert.findViewById(R.id.viewgroup_no_message).getVisibility() == View.VISIBLE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void systemMessagesPageOnScrollUntilTheLast() {
        login("tk-seed-1001");
        // Adds twelve copies of the first message, with ids s4 to s15, no cover and falling dates.
        for (int i = 4; i <= 15; i++) {
            JsonObject item = messages("items").get(0).getAsJsonObject().deepCopy();
            item.addProperty("messageId", "s" + i);
            item.addProperty("messageTitle", "旧消息" + i);
            item.addProperty("messageCover", "");
            // 30 - i makes each copy a day older than the one before, e.g. i = 4 gives "2025-12-26
            // 08:00" and i = 15 gives "2025-12-15 08:00".
            item.addProperty("effectiveTime", "2025-12-" + (30 - i) + " 08:00");
            messages("items").add(item);
        }
        // A one-element array, so the anonymous observer can add to a count the test reads
        // afterwards.
        int[] inserted = new int[1];
        RecyclerView list;
        synchronized (mServer) { // the first page waits until the list is watched
            list = MyFragmentTest.open(SubMessageActivity.class).findViewById(R.id.recyclerview_content);
            list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    inserted[0] += count;
                }
            });
        }
        // 11 items are ten messages plus the footer row.
        Screens.waitFor("first page", () -> list.getAdapter().getItemCount() == 11);
        // its ten messages and the footer below them were all told as inserted
        assertEquals(11, inserted[0]);
        // the first row, with its cover, reused for a message without one shows none
        ImageView cover = at(list, 0).findViewById(R.id.imageview_message_cover);
        Screens.waitFor("cover", () -> cover.getDrawable() != null);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(list.getChildViewHolder(at(list, 0)), 5);
        assertNull(cover.getDrawable());
        // Scrolling to position 10, the footer, asks for the next page; 16 items are 15 messages
        // plus the footer.
        list.scrollToPosition(10);
        Screens.waitFor("second page", () -> list.getAdapter().getItemCount() == 16);
        list.scrollToPosition(15);
        // Once the last page is in, the footer at position 15 shows the no-more-content text.
        Screens.waitFor("end of the list", () -> at(list, 15) != null && row(list, 15).contains("没有更多内容了"));
        assertEquals("旧消息15", row(list, 14).get(1));
        // After 300 ms the count is still 16, so reaching the end asks for no further page.
        Screens.settle(300);
        assertEquals(16, list.getAdapter().getItemCount());
    }
}
