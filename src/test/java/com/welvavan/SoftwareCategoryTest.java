/*
 * Walks the app from the home screen through the forum tab's add-board list into
 * SoftwareCategoryActivity, then checks that activity's per-tag ViewPager. Each screen step clicks
 * a real view, takes the started Intent from LoginTest.nextStarted and builds the next activity
 * from it with Robolectric, so each step depends on the click before it. Two static helpers read
 * back what a page shows: pageList reaches a tab's ListView through the pager adapter's fragment,
 * and titles pulls the topic titles out of that list. Loaded data is polled with AppRunner.waitFor
 * for up to ten seconds.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvavan.bbs.R;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.ui.bbs.AddBoardActivity;
import com.welvavan.ui.bbs.SoftwareCategoryActivity;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.widget.viewpager.ScrollablePageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A board with several tags, opened from the forum tab's add-board list, is the software-category
 * board: one tab per tag, each listing the stand-in's topics of that tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SoftwareCategoryTest {

    /**
     * Collects titles from TopicItem entries only and skips other item types. A list with no
     * adapter yet gives an empty result instead of throwing, so this can be called repeatedly
     * inside waitFor.
     */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TopicItem) {
                out.add(((TopicItem) adapter.getItem(i)).getTitle());
            }
        }
        return out;
    }

    /**
     * Returns null until the tab's fragment exists and has inflated its view, so callers can poll
     * it. The pager adapter must be a ScrollablePageAdapter or the cast throws.
     */
    static ListView pageList(ViewPager pager, int page) {
        Object fragment = ((ScrollablePageAdapter) pager.getAdapter()).getPosFragment(page);
        View root = fragment == null ? null : ((Fragment) fragment).getView();
        return root == null ? null : (ListView) root.findViewById(R.id.lv_software_cate_topics);
    }

    @Test
    public void tabsPerTagEachListTheirTopics() throws Exception {
        ToolHomeActivity home = AppRunner.startHome().get();
        // Tapping the forum placeholder switches tabs. Waiting for the 新游推荐 cell confirms the
        // forum content has loaded before the header buttons are searched.
        home.findViewById(R.id.bbs_place_holder).performClick();
        assertTrue(AppRunner.waitFor(() -> GameHubTest.cell(home.getWindow().getDecorView(), "新游推荐") != null, 10000));
        View addBoard = null;
        for (View v : home.getWindow().getDecorView().getTouchables()) {
            // The isShown check skips any copy of this id that is not on screen. If several match,
            // the last one visited is kept.
            if (v.getId() == R.id.sys_header_flright_img && v.isShown()) {
                addBoard = v;
            }
        }
        assertNotNull("the add-board button", addBoard);
        addBoard.performClick();
        AddBoardActivity boards = Robolectric.buildActivity(AddBoardActivity.class,
                LoginTest.nextStarted(AddBoardActivity.class)).setup().visible().get();
        ListView list = boards.findViewById(R.id.add_board_list);
        // A one-element array lets the lambda record the matching row index. It stays -1 until a
        // category titled 软件分享 appears, and if several rows match, the last one wins.
        int[] row = {-1};
        assertTrue("the board is listed", AppRunner.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if ("软件分享".equals(((TopicCategory) list.getAdapter().getItem(i)).title)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }, 10000));
        // The row is inflated straight from the adapter rather than found on screen, and its
        // rly_class child is clicked to open the board.
        list.getAdapter().getView(row[0], null, list).findViewById(R.id.rly_class).performClick();
        Intent intent = LoginTest.nextStarted(SoftwareCategoryActivity.class);
        assertNotNull("a board with tags opens the software-category board", intent);

        SoftwareCategoryActivity screen = Robolectric.buildActivity(SoftwareCategoryActivity.class, intent)
                .setup().visible().get();
        ViewPager pager = screen.findViewById(R.id.vp_software_category);
        // The adapter may only be set once the board's data arrives, so the wait needs both an
        // adapter and exactly two pages, one per tag.
        assertTrue("one tab per tag", AppRunner.waitFor(() -> pager.getAdapter() != null
                && pager.getAdapter().getCount() == 2, 10000));
        assertEquals("安卓应用", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("实用工具", pager.getAdapter().getPageTitle(1).toString());
        // Each tab must show a topic of its own tag and must not show one from the other tag. This
        // shows the lists are filtered per tag rather than shared.
        assertTrue("the first tab lists its tag's topics", AppRunner.waitFor(() -> pageList(pager, 0) != null
                && titles(pageList(pager, 0)).contains("【应用】轻量级文件管理器推荐")
                && !titles(pageList(pager, 0)).contains("【工具】一键清理缓存的小工具"), 10000));
        // Select the second page before reading its list, so that its fragment is the one in view.
        pager.setCurrentItem(1);
        assertTrue("the second tab lists its tag's topics", AppRunner.waitFor(() -> pageList(pager, 1) != null
                && titles(pageList(pager, 1)).contains("【工具】截图标注工具对比")
                && !titles(pageList(pager, 1)).contains("【应用】离线地图哪家强"), 10000));
        assertTrue("the board's header shows", AppRunner.texts(screen).contains("好用的应用与工具分享"));
        assertTrue("the board shows its post button", screen.findViewById(R.id.sys_header_flright_img).isShown());
    }
}
