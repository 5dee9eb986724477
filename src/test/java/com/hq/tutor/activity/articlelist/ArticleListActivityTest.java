package com.hq.tutor.activity.articlelist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.hq.tutor.R;
import com.hq.tutor.activity.webview.WebViewActivity;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {
    @Before
    public void setUp() {
        StandIn.reset();
        AppStatic.Authorization = "tk-seed-1001";
    }

    /**
     * The footer is the last child the RecyclerView has laid out, and its last text is the status
     * line, so this works only after a scroll has brought the bottom of the list into view.
     */
    private static String footer(RecyclerView list) {
        List<String> texts = Screens.texts(list.getChildAt(list.getChildCount() - 1));
        return texts.get(texts.size() - 1);
    }

    @Test
    public void articlesPageToTheEndAndPagingStopsThere() {
        // as the main page's article header starts it
        ArticleListActivity articles = Robolectric.buildActivity(ArticleListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class)).setup().get();
        RecyclerView list = articles.findViewById(R.id.recyclerview_content);
        // Six items means five articles plus the footer row: the later count of 12 holds eleven
        // articles, and the eleventh sits just above the footer.
        Screens.waitFor("first page", () -> list.getAdapter().getItemCount() == 6);
        assertEquals("热点资讯", ((android.widget.TextView) articles.findViewById(R.id.textview_bar_title)).getText().toString());
        assertEquals(Arrays.asList("家庭教育文章第1篇", "专家1  2026年12月11日"), Screens.texts(list.getChildAt(0)));

        list.getChildAt(1).performClick();
        Intent web = Screens.nextStarted("article page");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(StandIn.server().url() + "/h5/article/202", web.getStringExtra("H5_URL"));

        // A scroll far larger than the list reaches the bottom, and that starts the next page
        // request; the footer shows the loading text until the page arrives.
        list.scrollBy(0, 10000);
        assertEquals("正在加载...", footer(list));
        Screens.waitFor("second page", () -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, 10000);
        Screens.waitFor("last page", () -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 10000);
        assertEquals("没有更多内容了", footer(list));
        assertEquals("家庭教育文章第11篇", Screens.texts(list.getChildAt(list.getChildCount() - 2)).get(0));

        // past pageCount no page is asked for, even when the server has more by now
        JsonArray all = StandIn.server().data.getAsJsonArray("articles");
        // Five copies are added to the server's list after the last page has loaded, so any new
        // request would find more rows than before.
        for (int i = 0; i < 5; i++) {
            all.add(all.get(i).deepCopy());
        }
        // Scrolling up a little and back down fires the end-of-list scroll check again.
        list.scrollBy(0, -200);
        list.scrollBy(0, 10000);
        // The settle gives any request time to finish, so a count still at 12 shows that none was
        // made.
        Screens.settle(300);
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
