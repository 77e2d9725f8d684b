/*
 * Adds 22 topics to category 3, the board 攻略心得, then opens that board from the home screen's forum
 * tab. It checks that the first page holds exactly 20 topic rows and leaves out the oldest added
 * topic. It then triggers load more by calling the fragment's private LoadMoreHelper and expects
 * every category-3 title from the store. Finally it picks menu entry 2 of the filter dialog and
 * expects only digest topics. The titles method builds expected titles from the store,
 * adapterTitles reads the titles of TopicItem rows in the list adapter, and cell finds the
 * TextView with an exact text.
 */
package com.welvavan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.ui.bbs.TopicListActivity;
import com.welvavan.ui.bbs.TopicListFragment;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.utils.LoadMoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * A board opened from the forum tab shows the stand-in's topics of that board, 20 a page; load
 * more brings page 2, and the essence sort asks again and keeps only digest topics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BoardTest {

    /**
     * Keeps store order; with goodOnly set, only topics whose isGood is 1 are kept.
     */
    private static List<String> titles(StubServer server, long catId, boolean goodOnly) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : server.store.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("categoryID").getAsLong() == catId && (!goodOnly || t.get("isGood").getAsInt() == 1)) {
                out.add(t.get("title").getAsString());
            }
        }
        return out;
    }

    /**
     * Depth-first, pre-order search for the first TextView whose text equals the given string
     * exactly, or null when none matches.
     */
    private static View cell(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = cell(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void boardShowsItsTopicsPagesAndSorts() throws Exception {
        StubServer server = TestApp.server();
        // The board gets 22 more topics, so its list has a second page.
        JsonArray topics = server.store.getAsJsonArray("topics");
        synchronized (server.store) {
            for (int i = 1; i <= 22; i++) {
                // deepCopy keeps the field changes below off topic 0 itself; postIDs run 9001 to
                // 9022, and createTime rises by 1000 ms per step, so i = 22 is the newest added
                // topic.
                JsonObject t = topics.get(0).getAsJsonObject().deepCopy();
                t.addProperty("postID", 9000 + i);
                t.addProperty("categoryID", 3);
                t.addProperty("title", "板块测试帖" + i);
                t.addProperty("isGood", 0);
                t.addProperty("createTime", 1600000000000L + i * 1000L);
                topics.add(t);
            }
        }
        ToolHomeActivity home = AppRunner.startHome().get();
        home.findViewById(R.id.bbs_place_holder).performClick();
        String board = "攻略心得";
        assertTrue("forum tab shows the board", AppRunner.waitFor(() -> cell(home.getWindow().getDecorView(), board) != null, 10000));
        cell(home.getWindow().getDecorView(), board).performClick();

        Intent intent = LoginTest.nextStarted(TopicListActivity.class);
        assertNotNull("the board row opens the board screen", intent);
        TopicListActivity screen = Robolectric.buildActivity(TopicListActivity.class, intent).setup().visible().get();

        // Every category-3 title, both the board's own and the 22 added, so after load more the
        // adapter must contain the whole set.
        List<String> all = titles(server, 3, false);
        // The added topics are older than the board's own and have no comments: the oldest go to page 2.
        String newest = "板块测试帖22";
        String oldest = "板块测试帖1";
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.list))
                .getRefreshableView();
        // The first category-3 title in store order must appear among the screen's visible texts,
        // not only in the adapter.
        String shownTitle = titles(server, 3, false).get(0);
        assertTrue("first page shows the board's topics", AppRunner.waitFor(
                () -> AppRunner.texts(screen).contains(shownTitle) && adapterTitles(list).contains(newest), 10000));
        // Exactly 20 topic rows, and the oldest added topic is not among them, so more rows remain
        // for page 2.
        assertTrue("20 a page", adapterTitles(list).size() == 20 && !adapterTitles(list).contains(oldest));

        TopicListFragment fragment = (TopicListFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.board_fragment_container);
        // scrollListener is private, so reflection is the only way the test can reach the
        // LoadMoreHelper.
        Field f = TopicListFragment.class.getDeclaredField("scrollListener");
        f.setAccessible(true);
        LoadMoreHelper more = (LoadMoreHelper) f.get(fragment);
        int total = list.getAdapter().getCount();
        // Reports the list as scrolled to its end: first visible index total-1, one visible row,
        // total rows total, so the last row is in view.
        more.onScroll(list, total - 1, 1, total);
        assertTrue("load more brings page 2", AppRunner.waitFor(() -> adapterTitles(list).containsAll(all), 10000));

        // The essence sort asks again: only digest topics remain (this board has none).
        screen.findViewById(R.id.filter_tv).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the third entry of the filter menu, the one this test treats as the essence sort.
        shadowOf(menu).clickOnItem(2);
        assertTrue("essence sort re-requests", AppRunner.waitFor(
                () -> adapterTitles(list).containsAll(titles(server, 3, true)) && !adapterTitles(list).contains(newest), 10000));
    }

    /**
     * Counts only TopicItem rows, so any other adapter items are ignored.
     */
    private static List<String> adapterTitles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.welvavan.data.topic.TopicItem) {
                out.add(((com.welvavan.data.topic.TopicItem) item).getTitle());
            }
        }
        return out;
    }
}
