/*
 * Tests the my tab of MainActivity and provides static helpers that other test classes import.
 * open builds an activity from an intent and records its controller in OPENED, and closeAll
 * pauses, stops and destroys every recorded one. click clicks a view and returns the intent it
 * started, go opens that intent, and myTab logs in and switches to the tab. OPENED is static, so a
 * class that uses these helpers must call closeAll in its own teardown, as MessageActivityTest
 * does. The tests cover the user header, the unread badges, the page each entry opens, the VIP
 * dialog, the incomplete-profile case and the VIP invite.
 */
package com.hq.tutor.activity.my;

import static com.hq.tutor.activity.albumdetail.AudioAlbumActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;
import com.hq.tutor.view.badgeview.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    /**
     * Shared by every test in the JVM and emptied only by closeAll.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private StandInServer mServer;

    @Before
    public void setUp() {
        mServer = StandIn.reset();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** Closes the screens a test opened, so no fragment stays on the event bus. */
    public static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            // Runs each screen through pause, stop and destroy, in the order the screens were
            // opened.
            c.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Opens the activity of an intent as the system would; it is closed after the test. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            // The activity class is loaded by the name in the intent's component; a name that
            // cannot be found fails the test as an AssertionError.
            ActivityController<T> c = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            OPENED.add(c);
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return MyFragmentTest.<T>open(new Intent(RuntimeEnvironment.getApplication(), type)).get();
    }

    /** Clicks the view and opens the screen it starts. */
    public static <T extends Activity> T go(Activity from, int id) {
        return MyFragmentTest.<T>open(click(from, id)).get();
    }

    /** The main screen on its my tab, for the seed user of the token. */
    public static ActivityController<MainActivity> myTab(String token) {
        // The login happens before the main screen is built, so the screen starts as that user.
        login(token);
        ActivityController<MainActivity> main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.get().findViewById(R.id.tab_main_my).performClick();
        return main;
    }

    public static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return Screens.nextStarted("a screen");
    }

    /** The screen an intent opens, and the page it loads if any. */
    public static String target(Intent intent) {
        String url = intent.getStringExtra("H5_URL");
        // E.g. WebViewActivity with H5_URL "<server>/h5/help" gives "WebViewActivity
        // <server>/h5/help"; without H5_URL only the short class name is returned.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + (url == null ? "" : " " + url);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BadgeView expertBadge(Activity main) {
        // The expert badge is the second child of the parent of the expert message view.
        return (BadgeView) ((ViewGroup) main.findViewById(R.id.msgView_my_zhuanjia).getParent()).getChildAt(1);
    }

    @Test
    public void myTabShowsTheUserAndTheUnreadCountsAndOpensItsPages() {
        ActivityController<MainActivity> screen = myTab("tk-seed-1001");
        MainActivity main = screen.get();
        BadgeView badge = main.findViewById(R.id.message_badge);
        Screens.waitFor("unread count", () -> badge.getVisibility() == View.VISIBLE && "5".contentEquals(badge.getText()));
        // Back from a profile edit the header is refreshed, and the counts asked for again.
        AppStatic.isRefreshInfo = true;
        screen.pause().resume();
        Screens.waitFor("header refreshed", () -> !AppStatic.isRefreshInfo);
        Screens.waitFor("unread count again", () -> badge.getVisibility() == View.VISIBLE);
        Screens.waitFor("no expert messages", () -> expertBadge(main).getVisibility() == View.GONE);
        assertEquals("王小明", text(main, R.id.textview_name));
        assertEquals("妈妈:13800000001", text(main, R.id.textview_parent));
        assertEquals("北京市海淀区海淀实验小学", text(main, R.id.textview_school));

        String h5 = mServer.url() + "/h5/";
        assertEquals("WebView2Activity " + h5 + "xyzj/vipList", target(click(main, R.id.tv_my_order)));
        assertEquals("WebViewActivity " + h5 + "help", target(click(main, R.id.layout_feedback)));
        assertEquals("WebView2Activity " + h5 + "xyzj/vip", target(click(main, R.id.layout_my_vipUn)));
        assertEquals("WebView2Activity " + h5 + "xyzj/vip", target(click(main, R.id.layout_my_vip)));
        assertEquals("SettingsActivity", target(click(main, R.id.layout_settings)));
        assertEquals("MyHistoryActivity", target(click(main, R.id.tv_my_zuji)));
        assertEquals("UserInfoActivity", target(click(main, R.id.layout_user_info)));
        Intent collect = click(main, R.id.tv_my_collect);
        // The collect page gets type 1; a missing extra would read as the default 0.
        assertEquals("MyCollect_HistoryActivity 1", target(collect) + " " + collect.getIntExtra("type", 0));

        // Invite family: a user who is not VIP is asked to open VIP.
        main.findViewById(R.id.layout_invite).performClick();
        // The VIP dialog lives in the child fragment manager of the fragment shown in
        // layout_main_content.
        FragmentManager tab = main.getSupportFragmentManager().findFragmentById(R.id.layout_main_content).getChildFragmentManager();
        Screens.waitFor("VIP dialog", () -> tab.findFragmentByTag("VipDialog") != null);
        View dialog = tab.findFragmentByTag("VipDialog").getView();
        assertEquals("您还不是会员，邀请家人需要开通会员。", ((TextView) dialog.findViewById(R.id.tv_dialog_vip_text)).getText().toString());
        dialog.findViewById(R.id.tv_dialog_vip_ok).performClick();
        assertEquals("WebView2Activity " + h5 + "xyzj/vip", target(Screens.nextStarted("VIP page")));
    }

    @Test
    public void collectAsksForAnIncompleteProfileAndInviteOpensForVip() {
        // User 1003's parent line has no relation prefix; for this user collect opens the first
        // register step instead of the list.
        MainActivity incomplete = myTab("tk-seed-1003").get();
        assertEquals("13800000003", text(incomplete, R.id.textview_parent));
        assertEquals("RegisterInputStep1Activity", target(click(incomplete, R.id.tv_my_collect)));
        // The first main screen is closed before the second login, so only the VIP user's screen
        // is open.
        closeAll();
        // User 1002 is made VIP on the server before logging in, so the invite opens directly.
        mServer.find("users", "userId", "1002").addProperty("isVip", 1);
        MainActivity vip = myTab("tk-seed-1002").get();
        assertEquals("WebViewActivity " + mServer.url() + "/h5/invite-family?tokenLogin=tk-seed-1002",
                target(click(vip, R.id.layout_invite)));
    }

    @Test
    public void badgesCapTheirCountsAndHideAtNone() {
        JsonObject messages = mServer.data.getAsJsonObject("messages");
        JsonObject expert = new JsonObject();
        expert.addProperty("firstCategory", 9);
        expert.addProperty("secondCategory", 1);
        messages.getAsJsonArray("expert").add(expert);
        for (int i = 0; i < 200; i++) {
            JsonObject item = messages.getAsJsonArray("items").get(0).getAsJsonObject().deepCopy();
            item.addProperty("messageId", "m" + i);
            // i % 2 * 9 gives 0 for even i and 9 for odd i, so 100 copies go to each category.
            item.addProperty("firstCategory", i % 2 * 9);
            messages.getAsJsonArray("items").add(item);
        }
        MainActivity main = myTab("tk-seed-1001").get();
        BadgeView badge = main.findViewById(R.id.message_badge);
        // The tab's message badge shows the whole sum; the expert badge stops at 99+.
        Screens.waitFor("counts", () -> "105".contentEquals(badge.getText()) && "99+".contentEquals(expertBadge(main).getText()));

        Intent list = click(main, R.id.layout_message);
        View rows = MyFragmentTest.<Activity>open(list).get().findViewById(R.id.recyclerview_content);
        Screens.waitFor("row badges", () -> Screens.texts(rows).contains("99+") && Screens.texts(rows).contains("2"));

        // With nothing left unread, both badges go when the tab counts again.
        messages.add("items", new JsonArray());
        // An OK result for the list, and one for the expert screen, each give the tab a chance to
        // count again.
        shadowOf(main).receiveResult(list, Activity.RESULT_OK, null);
        main.findViewById(R.id.layout_my_zhuanjia).performClick();
        shadowOf(main).receiveResult(Screens.nextStarted("expert"), Activity.RESULT_OK, null);
        Screens.waitFor("badges hidden", () -> badge.getVisibility() != View.VISIBLE && expertBadge(main).getVisibility() == View.GONE);
    }
}
