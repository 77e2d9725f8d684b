/*
 * Opens a game zone with ZoneTest.openZone and checks the two layouts its special topics open in
 * ToolItemActivity: a grid of articles and a pager of sub-topic tabs. openSpecial taps a row in
 * the zone's special tab, checks the open_model extra of the started Intent, and builds the
 * activity from that Intent. The test then checks each layout's header title, rows and refresh. It
 * also checks that tapping a cell starts the article screen with that cell's title.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.ui.area.detail.GameStrategyActivity;
import com.welvavan.ui.area.detail.ToolItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A zone's special topics, from its special tab: a grid of articles, or one tab per sub-topic,
 * each cell opening its article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SpecialZoneTest {

    /**
     * position counts the header row, so position 1 is the first special topic. model is the
     * open_model value expected for that row: 2 for the grid and 3 for the tabs here.
     */
    private static ToolItemActivity openSpecial(GameStrategyActivity zone, int position, int model) {
        // Tab index 2 is the special tab. Waiting for a topic name there ensures the list has
        // loaded before the click.
        ListView specials = ZoneTest.tab(zone, 2);
        assertTrue(AppRunner.waitFor(() -> ZoneTest.shows(specials, "副本攻略"), 10000));
        // Positions count the pull-to-refresh list's header row first.
        specials.performItemClick(null, position, 0);
        Intent intent = LoginTest.nextStarted(ToolItemActivity.class);
        assertNotNull("a special topic opens", intent);
        assertEquals(model, intent.getIntExtra("open_model", 0));
        return Robolectric.buildActivity(ToolItemActivity.class, intent).setup().visible().get();
    }

    @Test
    public void specialTopicsShowTheirArticlesAsGridsAndTabs() {
        GameStrategyActivity zone = ZoneTest.openZone();

        ToolItemActivity grid = openSpecial(zone, 1, 2);
        assertTrue("the grid under the topic's name", AppRunner.waitFor(() -> ZoneTest.shows(grid.findViewById(R.id.content), "五大职业一览")
                && ZoneTest.shows(grid.findViewById(R.id.content), "弓手图鉴"), 10000));
        assertEquals("职业图鉴", ((TextView) grid.findViewById(R.id.header_title)).getText().toString());
        ListView rows = ((PullToRefreshListView) grid.findViewById(R.id.listview)).getRefreshableView();
        // the pull-to-refresh header row, the head, and five articles in two rows of four
        assertEquals("five articles in rows of four, under the head", 4, rows.getCount());
        PullToRefreshListView pull = (PullToRefreshListView) grid.findViewById(R.id.listview);
        // setRefreshing starts a reload. The count is checked again afterwards, so a refresh must
        // leave the same four rows rather than append more.
        pull.setRefreshing();
        assertTrue("pull to refresh reloads", AppRunner.waitFor(() -> !pull.isRefreshing(), 10000));
        assertEquals(4, rows.getCount());
        // tapRow clicks the cell showing that title, and the article screen receives the title in
        // its title extra.
        ZoneTest.tapRow(rows, "剑客图鉴");
        Intent article = ZoneTest.started(ZoneTest.ARTICLE);
        assertNotNull("a cell opens its article", article);
        assertEquals("剑客图鉴", article.getStringExtra("title"));

        // The second special row opens the tabbed layout, with open_model 3.
        ToolItemActivity tabs = openSpecial(zone, 2, 3);
        // Both sub-topic names must show together with an article from the first sub-topic before
        // the test goes on.
        assertTrue("one tab per sub-topic, the first one's articles", AppRunner.waitFor(
                () -> ZoneTest.shows(tabs.findViewById(R.id.content), "锁妖塔")
                        && ZoneTest.shows(tabs.findViewById(R.id.content), "仙境副本")
                        && ZoneTest.shows(tabs.findViewById(R.id.content), "锁妖塔一层"), 10000));
        assertEquals("副本攻略", ((TextView) tabs.findViewById(R.id.header_title)).getText().toString());
        ((ViewPager) tabs.findViewById(R.id.view_pager)).setCurrentItem(1);
        // After page 1 is selected, the second sub-topic's articles must appear in the content
        // view.
        assertTrue("the second tab's articles", AppRunner.waitFor(
                () -> ZoneTest.shows(tabs.findViewById(R.id.content), "蜀山禁地"), 10000));
        ZoneTest.tapRow(tabs.findViewById(R.id.content), "蓬莱仙岛");
        article = ZoneTest.started(ZoneTest.ARTICLE);
        assertNotNull("a cell opens its article", article);
        assertEquals("蓬莱仙岛", article.getStringExtra("title"));
    }
}
