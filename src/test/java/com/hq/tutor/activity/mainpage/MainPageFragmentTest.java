package com.hq.tutor.activity.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainPageFragmentTest {
    private MainActivity mMain;
    private RecyclerView mList;

    @Before
    public void setUp() {
        StandIn.reset();
        AppStatic.Authorization = "tk-seed-1001";
    }

    /**
     * Sets both fields; every test calls this before it touches mMain or mList.
     */
    private void openMain() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mList = mMain.findViewById(R.id.recyclerview);
    }

    private void waitForRows(int rows) {
        // getChildCount counts only rows that are laid out, so the wait ends once the list is
        // visible with exactly that many row views.
        Screens.waitFor("main page", () -> mList.getVisibility() == View.VISIBLE && mList.getChildCount() == rows);
    }

    private static String tap(View view) {
        view.performClick();
        Intent intent = Screens.nextStarted("the screen a tap opens");
        // The regex strips everything up to the last dot, and the Bundle's own text is appended,
        // e.g. "AudioAlbumActivity Bundle[{albumid=101, taskid=-1}]".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getExtras();
    }

    @Test
    public void mainPageShowsTheServersContentAndItsPartsOpenTheirScreens() {
        openMain();
        // banner, daily header and tiles, free header and tiles, article header, 3 articles
        waitForRows(9);
        // Row 2 is the daily tiles row; each tile gives its lesson count, title and tag line in
        // that order.
        assertEquals(Arrays.asList("3节", "好习惯养成21天", "学霸养成 ", "3节", "和孩子好好说话", "家庭关系 ",
                "1节", "安全自护第一课", "危机干预 ", "1节", "心理健康早知道", "青春过渡 危机干预 "), Screens.texts(mList.getChildAt(2)));
        // The second daily tile holds a VIP album, so its crown is visible here.
        View vipTile = mList.getChildAt(2).findViewById(R.id.layout_class2);
        assertEquals(View.VISIBLE, vipTile.findViewById(R.id.imageview_member_crown).getVisibility());
        assertTrue(Screens.texts(mList.getChildAt(4)).containsAll(Arrays.asList("情绪小怪兽", "专注力训练营")));
        assertEquals(Arrays.asList("家庭教育文章第1篇", "专家1  2026年12月11日"), Screens.texts(mList.getChildAt(6)));

        ViewPager2 banner = ((Banner) mMain.findViewById(R.id.banner)).getViewPager2();
        // The banner's ViewPager2 keeps a RecyclerView as its first child; the item at the current
        // position is the image on screen.
        View firstImage = ((RecyclerView) banner.getChildAt(0)).findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView;
        assertEquals("AudioAlbumActivity Bundle[{albumid=101, taskid=-1}]", tap(firstImage));
        assertEquals("AlbumListActivity Bundle[{interestId=9, interestName=学前引导}]", tap(mMain.findViewById(R.id.mainpage_nav_8)));
        assertEquals("AlbumListActivity Bundle[{isDailyRecommend=1}]", tap(mList.getChildAt(1)));
        assertEquals("AudioAlbumActivity Bundle[{albumid=103, taskid=-1}]", tap(vipTile));
        assertEquals("AlbumListActivity Bundle[{isVip=0}]", tap(mList.getChildAt(3)));
        assertEquals("VideoAlbumActivity Bundle[{albumid=102, taskid=-1}]", tap(mList.getChildAt(4).findViewById(R.id.layout_class2)));
        // The article list is started with no extras, so getExtras() prints as "null".
        assertEquals("ArticleListActivity null", tap(mList.getChildAt(5)));
        String web = tap(mList.getChildAt(6));
        // Only the page address is checked for the article row: the server URL plus
        // "/h5/article/201".
        assertTrue(web, web.startsWith("WebViewActivity") && web.contains(StandIn.server().url() + "/h5/article/201"));
    }

    @Test
    public void failedLoadShowsTheFailedViewAndRetryLoads() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the system; closing the socket at once leaves a
        // port where connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAppAt("http://127.0.0.1:" + closedPort);
        try {
            openMain();
            View failed = mMain.findViewById(R.id.view_loadfailed);
            Screens.waitFor("failed view", () -> failed.getVisibility() == View.VISIBLE);
            // The failed load also shows a toast with this text.
            assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
            assertTrue(mList.getVisibility() != View.VISIBLE);

            pointAppAt(StandIn.server().url());
            // The retry is tapped through the window rather than by performClick, so it only works
            // if no other view covers the reload text.
            touch(failed.findViewById(R.id.textview_reload));
            waitForRows(9);
            assertEquals(View.GONE, failed.getVisibility());
            assertEquals(View.GONE, mMain.findViewById(R.id.layout_loadingview).getVisibility());
        } finally {
            pointAppAt(StandIn.server().url());
        }
    }

    /** A finger's tap on the view's centre, given to the window: the view on top gets it. */
    private void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates, e.g. a 80x40 view at (100, 200) is tapped
        // at (140, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = mMain.getWindow().getDecorView();
        // A down and an up at the same point, 50 ms apart, form a single tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A network the app cannot reach, or the stand-in again: the app builds its client anew. */
    private static void pointAppAt(String server) throws Exception {
        System.setProperty(RetrofitServiceManager.SERVER_PROPERTY, server);
        // sInstance is private and static, so it is reached by reflection and set with a null
        // target object.
        Field instance = RetrofitServiceManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void pullToRefreshShowsTheServersNewContent() throws Exception {
        openMain();
        waitForRows(9);
        // The server data is changed after the first load: a new title for the first article, one
        // banner fewer, and only album 101 as a daily pick.
        JsonObject article = StandIn.server().data.getAsJsonArray("articles").get(0).getAsJsonObject();
        article.addProperty("title", "新发布的文章");
        StandIn.server().data.getAsJsonArray("banners").remove(0);
        daily("101");

        // the end of a pull: the layout calls its refresh listener
        SwipeRefreshLayout swipe = mMain.findViewById(R.id.swipe_layout);
        // The refresh listener is kept in SwipeRefreshLayout's private mListener; calling it
        // directly stands for the end of a pull without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        refresh.onRefresh();

        assertTrue(!swipe.isRefreshing());
        Screens.waitFor("new article", () -> "新发布的文章".equals(Screens.texts(mList.getChildAt(6)).get(0)));
        assertEquals(1, ((Banner) mMain.findViewById(R.id.banner)).getRealCount());
        // With one daily pick, the second tile is INVISIBLE, so it keeps its space in the row.
        assertEquals(View.INVISIBLE, mList.getChildAt(2).findViewById(R.id.layout_class2).getVisibility());

        // From one daily pick to three free ones: the second tile shows again, with no crown.
        daily("101", "105", "107");
        refresh.onRefresh();
        Screens.waitFor("second tile", () -> mList.getChildAt(2).findViewById(R.id.layout_class2).getVisibility() == View.VISIBLE);
        // None of the three new picks is VIP, so the shown second tile has its crown GONE.
        assertEquals(View.GONE, mList.getChildAt(2).findViewById(R.id.layout_class2).findViewById(R.id.imageview_member_crown).getVisibility());
    }

    /** Only these albums are daily picks on the server. */
    private static void daily(String... ids) {
        // Sets dailyRecommend to true on each album whose id, compared as a string, is among ids,
        // and to false on all others; daily("101") leaves only album 101 picked.
        StandIn.server().data.getAsJsonArray("albums").forEach(a -> a.getAsJsonObject()
                .addProperty("dailyRecommend", Arrays.asList(ids).contains(a.getAsJsonObject().get("id").getAsString())));
    }
}
