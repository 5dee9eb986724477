/*
 * Checks the main page's search box. A query starts the search screen and joins the stored search
 * history, the history popup offers it again, an empty query starts nothing, and the history
 * reaches the preferences file on disk. setUp resets the server, sets user 1001's token in memory,
 * builds MainActivity and waits for its list before reading the box. The first test calls setUp a
 * second time to get a second main screen.
 */
package com.hq.tutor.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private MainActivity mMain;
    private EditText mSearchBox;

    @Before
    public void setUp() {
        StandIn.reset();
        // The token is set in memory only, with no login flow run.
        AppStatic.Authorization = "tk-seed-1001";
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = mMain.findViewById(R.id.recyclerview);
        // Waits until the main list is visible and has children, so the page has loaded before the
        // search box is used.
        Screens.waitFor("main page", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        mSearchBox = mMain.findViewById(R.id.edt_mainpage_search);
    }

    private static PopupWindow popup() {
        // The most recent popup the application shadow recorded; it is null if none was shown.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void touchSearchBox() {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5) make a tap inside the box, and the settle gives the popup
        // time to show.
        mSearchBox.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mSearchBox.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.settle(50);
    }

    @Test
    public void queryIsKeptInTheHistoryAndOpensItsResults() {
        mSearchBox.setText("习惯");
        mMain.findViewById(R.id.iv_mainpage_search).performClick();
        Intent search = Screens.nextStarted("search");
        assertEquals("习惯", search.getStringExtra("keyWord"));
        // The box is emptied after a query is submitted.
        assertEquals("", mSearchBox.getText().toString());
        assertEquals(Collections.singleton("习惯"), PrefMMKV.get().getStringSet("search", new HashSet<>()));

        SearchActivity results = Screens.open(search);
        RecyclerView list = results.findViewById(R.id.recyclerview_content);
        Screens.waitFor("results", () -> list.getChildCount() == 2);
        // The result screen's texts in order: title, album name, tag, class count, and the
        // end-of-list line.
        assertEquals(Arrays.asList("搜索", "好习惯养成21天", "学霸养成 ", "3节", "没有更多内容了"), Screens.screenTexts(results));

        touchSearchBox();
        assertTrue(popup().isShowing());
        ViewGroup labels = popup().getContentView().findViewById(R.id.labelView_mainpage_search);
        assertEquals(Collections.singletonList("习惯"), Screens.texts(labels));
        // Tapping the history label searches the same word again and closes the popup.
        labels.getChildAt(0).performClick();
        assertEquals("习惯", Screens.nextStarted("search from history").getStringExtra("keyWord"));
        assertTrue(!popup().isShowing());
        // The repeated word is stored once, since the history is a string set.
        assertEquals(1, PrefMMKV.get().getStringSet("search", new HashSet<>()).size());

        // A query on a main screen opened later is written out with the first one.
        setUp();
        mSearchBox.setText("情绪");
        mMain.findViewById(R.id.iv_mainpage_search).performClick();
        // The default MMKV store is checked as the shared_prefs XML file in the app's data
        // directory.
        File saved = new File(mMain.getDataDir(), "shared_prefs/mmkv.default.xml");
        Screens.waitFor("history saved", () -> {
            try {
                String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
                return xml.contains("习惯") && xml.contains("情绪");
            } catch (IOException e) {
                // A missing or unreadable file counts as not saved yet, so waitFor keeps polling.
                return false;
            }
        });
    }

    @Test
    public void emptyQueryIsNotSearchedAndNoHistoryShowsNoPopup() {
        // Touches the box with no history and searches with it empty.
        touchSearchBox();
        mMain.findViewById(R.id.iv_mainpage_search).performClick();
        Screens.settle(200);
        // Nothing was started, no popup shows, and the history stays empty.
        assertNull(Screens.started());
        assertTrue(popup() == null || !popup().isShowing());
        assertTrue(PrefMMKV.get().getStringSet("search", new HashSet<>()).isEmpty());
    }
}
