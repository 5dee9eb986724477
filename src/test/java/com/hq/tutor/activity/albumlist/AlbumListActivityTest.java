/*
 * Robolectric tests for the album list screen, whose extras choose free, interest, daily recommend
 * or VIP mode. They check its title, its album titles, paging until the end footer 没有更多内容了, the
 * VIP crown, and which album screen a row opens. setUp resets the server and sets the token
 * directly, without fetching user info.
 */
package com.hq.tutor.activity.albumlist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.R;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumListActivityTest {
    private AlbumListActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() {
        StandIn.reset();
        AppStatic.Authorization = "tk-seed-1001";
    }

    /** Opens the list with the extras, as name/value pairs. */
    private void open(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class);
        // Extras come in name/value pairs; an odd count runs past the array end.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through its start-up lifecycle; the wait then needs the first
        // row.
        mActivity = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        mList = mActivity.findViewById(R.id.recyclerview_content);
        Screens.waitFor("albums", () -> mList.getChildCount() > 0);
    }

    /** The title and every album of the list, once it has loaded to its end on a tall screen. */
    private List<String> whole(String... extras) {
        open(extras);
        Screens.waitFor("the end", () -> Screens.texts(mList).contains("没有更多内容了"));
        List<String> shown = new ArrayList<>();
        shown.add(((TextView) mActivity.findViewById(R.id.textview_bar_title)).getText().toString());
        // The last child is the footer, so it is skipped; this reads every album only when all
        // rows are on screen, hence the h2000dp test.
        for (int i = 0; i < mList.getChildCount() - 1; i++) {
            shown.add(((TextView) mList.getChildAt(i).findViewById(R.id.textview_album_title)).getText().toString());
        }
        return shown;
    }

    private String tapRow(int row) {
        mList.getChildAt(row).performClick();
        Intent album = Screens.nextStarted("album");
        // Keeps the part of the class name after its last dot, followed by the extras, e.g.
        // AudioAlbumActivity Bundle[{albumid=101}].
        return album.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + album.getExtras();
    }

    @Test
    public void freeListPagesToTheEndAndRowsOpenTheirAlbum() {
        // as the main page's free section header starts it
        open("isVip", "0");
        // The first page loads six items; scrolling to the bottom loads the second, bringing the
        // adapter to 9.
        Screens.waitFor("first page", () -> mList.getAdapter().getItemCount() == 6);
        assertEquals("公益课程", ((TextView) mActivity.findViewById(R.id.textview_bar_title)).getText().toString());
        assertEquals(Arrays.asList("好习惯养成21天", "学霸养成 ", "3节"), Screens.texts(mList.getChildAt(0)));
        assertEquals("AudioAlbumActivity Bundle[{albumid=101}]", tapRow(0));
        assertEquals("VideoAlbumActivity Bundle[{albumid=102}]", tapRow(1));

        mList.scrollBy(0, 10000);
        Screens.waitFor("second page", () -> mList.getAdapter().getItemCount() == 9);
        mList.scrollBy(0, 10000);
        List<String> end = Screens.texts(mList);
        // Each album row gives three texts (title, subtitle, count, as row 0 shows), so counting
        // back from the footer at size-1, the indexes size-4, -7 and -10 are the titles of the
        // last three albums.
        assertEquals(Arrays.asList("家校沟通有方法", "亲子阅读课", "数学思维启蒙", "没有更多内容了"),
                Arrays.asList(end.get(end.size() - 10), end.get(end.size() - 7), end.get(end.size() - 4), end.get(end.size() - 1)));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    @SuppressWarnings("unchecked")
    public void listModeFollowsTheExtras() {
        assertEquals(Arrays.asList("学前引导", "睡前故事集", "亲子阅读课"), whole("interestId", "9", "interestName", "学前引导"));
        // an interest without its name is no interest list: the free list
        assertEquals(9, whole("interestId", "9").size());
        assertEquals(Arrays.asList("每日推荐", "好习惯养成21天", "和孩子好好说话", "安全自护第一课", "心理健康早知道", "睡前故事集", "数学思维启蒙"),
                whole("isDailyRecommend", "1", "isVip", "1"));
        // the VIP album's row reused for a free album loses its crown
        RecyclerView.ViewHolder vipRow = mList.getChildViewHolder(mList.getChildAt(1));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) mList.getAdapter()).onBindViewHolder(vipRow, 0);
        assertEquals(View.GONE, vipRow.itemView.findViewById(R.id.imageview_vip_crown).getVisibility());
        assertEquals(Arrays.asList("会员专属", "和孩子好好说话", "自信心培养", "睡前故事集", "英语自然拼读"), whole("isVip", "1"));
        assertEquals(View.VISIBLE, mList.getChildAt(3).findViewById(R.id.imageview_vip_crown).getVisibility());
    }
}
