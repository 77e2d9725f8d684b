/*
 * Robolectric tests of the game zone screen opened from the home banner. Helpers open the zone by
 * clicking the banner slide with opentype 5, fetch a tab's list by its fragment's class name, find
 * and tap rows by their text, and pull started intents by class name. The tests check the zone's
 * title and four tabs, that an article appended to the test server's store after start is listed
 * and its page served, and that a category lists 20 articles, then 22 after load more. They also
 * check that category pages stay apart, that read rows are greyed, and that Back saves the read
 * urls.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.module.home.TabSlideItem;
import com.welvavan.pref.Preferences;
import com.welvavan.ui.area.category.GameCategoryListActivity;
import com.welvavan.ui.area.detail.GameStrategyActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A game zone, opened from the home banner: its four tabs, and a category's articles, 20 a page,
 * greyed once read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ZoneTest {

    /**
     * The article screen is never built here, only matched against the class name of a started
     * intent's component in started.
     */
    static final String ARTICLE = "com.welvavan.ui.area.ArticleActivity";

    /** Launcher, home, then a tap on the zone's slide of the resource tab's banner. */
    static GameStrategyActivity openZone() {
        ToolHomeActivity home = AppRunner.startHome().get();
        // One-element arrays let the polling lambda hand results out, since captured locals must
        // be effectively final; an index of -1 means no matching slide yet.
        final AdapterView<?>[] banner = new AdapterView<?>[1];
        final int[] index = {-1};
        assertTrue("the banner shows the zone's slide", AppRunner.waitFor(() -> {
            banner[0] = (AdapterView<?>) home.findViewById(R.id.live_banner);
            // The null checks let early polls, made before the banner or its adapter exists,
            // return false instead of throwing.
            for (int i = 0; banner[0] != null && banner[0].getAdapter() != null && i < banner[0].getAdapter().getCount(); i++) {
                // The loop keeps going after a match, so when several slides have opentype 5 the
                // last one is clicked.
                if (((TabSlideItem) banner[0].getAdapter().getItem(i)).opentype == 5) {
                    index[0] = i;
                }
            }
            return index[0] >= 0;
        }, 10000));
        banner[0].performItemClick(null, index[0], 0);
        Intent intent = LoginTest.nextStarted(GameStrategyActivity.class);
        assertNotNull("the slide opens the zone", intent);
        // The click only records the intent; the activity is built from it and taken through setup
        // and visible so its views exist.
        return Robolectric.buildActivity(GameStrategyActivity.class, intent).setup().visible().get();
    }

    /** The pull-to-refresh list of the zone's tab page. */
    static ListView tab(GameStrategyActivity zone, int page) {
        ((ViewPager) zone.findViewById(R.id.view_pager)).setCurrentItem(page);
        // The page index picks the fragment's simple name, so only pages 0 to 3 are valid; any
        // other index throws.
        String name = new String[]{"RecommandFragment", "CategoryFragment", "SpecFragment", "ToolsFragment"}[page];
        final ListView[] list = new ListView[1];
        // The poll's result is ignored: if no matching fragment has a view within 5 seconds, null
        // is returned and the caller's later calls fail there.
        AppRunner.waitFor(() -> {
            for (Fragment f : zone.getSupportFragmentManager().getFragments()) {
                if (f.getClass().getSimpleName().equals(name) && f.getView() != null) {
                    list[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.game_listview)).getRefreshableView();
                }
            }
            return list[0] != null;
        }, 5000);
        return list[0];
    }

    /** The next started screen of that class name (the article page is named, not built, here). */
    static Intent started(String className) {
        Intent next;
        // Drains the started-intent queue in order and discards non-matching intents on the way,
        // so a later call cannot find them; returns null once the queue is empty.
        while ((next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null) {
            if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    static boolean shows(View root, String text) {
        return AppRunner.texts(root).contains(text);
    }

    static View find(View root, String text) {
        // Matches the exact whole text and returns the first match in depth-first order, so a text
        // shown twice always finds the upper one.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row's clickable container (the rows handle their own taps). */
    static void tapRow(View root, String text) {
        View v = find(root, text);
        // Climbs from the matching text view toward the root until a view with a click listener
        // appears, because the text view itself has none.
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertNotNull("a tappable row shows " + text, v);
        v.performClick();
    }

    @Test
    public void zoneShowsItsNameAndFourTabs() {
        GameStrategyActivity zone = openZone();
        List<String> texts = AppRunner.texts(zone);
        assertTrue("the zone's name is the title", texts.contains("仙剑侠缘攻略专区"));
        assertTrue("four tabs", texts.containsAll(java.util.Arrays.asList("推荐", "分类", "专题", "工具")));

        ListView recommend = tab(zone, 0);
        assertTrue("recommended articles under the zone's menu", AppRunner.waitFor(
                () -> shows(recommend, "新手指南") && shows(recommend, "仙剑侠缘新手七日指南")
                        && shows(recommend, "门派技能加点推荐") && !shows(recommend, "新手问答第1期"), 10000));
        tapRow(recommend, "职业选择全解析");
        Intent article = started(ARTICLE);
        assertNotNull("a row opens its article", article);
        assertEquals("职业选择全解析", article.getStringExtra("title"));

        ListView categories = tab(zone, 1);
        assertTrue("the zone's categories", AppRunner.waitFor(
                () -> shows(categories, "新手入门") && shows(categories, "进阶攻略") && shows(categories, "22"), 10000));
        ListView specials = tab(zone, 2);
        assertTrue("the special topics", AppRunner.waitFor(
                () -> shows(specials, "职业图鉴") && shows(specials, "副本攻略"), 10000));
        ListView tools = tab(zone, 3);
        assertTrue("the tools", AppRunner.waitFor(() -> shows(tools, "伤害计算器") && shows(tools, "地图查询"), 10000));
    }

    @Test
    @Config(qualifiers = "h2400dp")
    public void anArticleAddedToTheStoreAfterStartOpens() throws Exception {
        com.google.gson.JsonArray articles = TestApp.server().store.getAsJsonArray("zoneArticles");
        // The copy keeps the changes to id, title and body off the store's first article.
        com.google.gson.JsonObject article = articles.get(0).getAsJsonObject().deepCopy();
        article.addProperty("id", 99);
        article.addProperty("title", "新来的攻略");
        article.addProperty("body", "<p>新来的攻略正文</p>");
        // The store is changed under its own lock, and the removal in finally takes the same lock.
        synchronized (TestApp.server().store) {
            articles.add(article);
        }
        // The finally block removes the appended article even when an assertion fails, so other
        // tests see the store as it was.
        try {
            ListView recommend = tab(openZone(), 0);
            assertTrue(AppRunner.waitFor(() -> shows(recommend, "新来的攻略"), 10000));
            tapRow(recommend, "新来的攻略");
            Intent intent = started(ARTICLE);
            assertNotNull("a row opens its article", intent);
            // The web view of the host loads no page: the page at the screen's address is read here.
            try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(intent.getStringExtra("url")).openStream(), "UTF-8")) {
                // The \A delimiter makes the whole response one token, so next returns the full
                // page text.
                assertTrue(page.useDelimiter("\\A").next().contains("新来的攻略正文"));
            }
        } finally {
            synchronized (TestApp.server().store) {
                articles.remove(article);
            }
        }
    }

    @Test
    public void categoryListsItsArticles20APageAndGreysReadOnes() throws Exception {
        GameStrategyActivity zone = openZone();
        ListView categories = tab(zone, 1);
        assertTrue(AppRunner.waitFor(() -> shows(categories, "新手入门"), 10000));
        // Position 1 is the first category: the pull-to-refresh list's header row comes first.
        categories.performItemClick(null, 1, 0);
        Intent intent = LoginTest.nextStarted(GameCategoryListActivity.class);
        assertNotNull("a category opens its article list", intent);
        GameCategoryListActivity screen = Robolectric.buildActivity(GameCategoryListActivity.class, intent)
                .setup().visible().get();
        assertTrue("titled with the category", AppRunner.texts(screen).contains("新手入门"));

        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        // Header rows are counted by the adapter, so they are subtracted; 20 data rows make one
        // full first page.
        assertTrue("20 a page", AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 20, 10000));
        // A second category opened meanwhile: its page does not reach the first one's list.
        categories.performItemClick(null, 2, 0);
        GameCategoryListActivity other = Robolectric.buildActivity(GameCategoryListActivity.class,
                LoginTest.nextStarted(GameCategoryListActivity.class)).setup().visible().get();
        ListView otherList = ((PullToRefreshListView) other.findViewById(R.id.listview)).getRefreshableView();
        // The second category has 12 articles, fewer than a page, so this count tells its page
        // apart from the first category's 20.
        assertTrue(AppRunner.waitFor(() -> otherList.getAdapter().getCount() - otherList.getHeaderViewsCount() == 12, 10000));
        assertEquals("the first category keeps its page", 20, list.getAdapter().getCount() - list.getHeaderViewsCount());
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.content);
        // loadMoreHelper is private, so reflection fetches it to call its scroll callback
        // directly.
        java.lang.reflect.Field f = fragment.getClass().getDeclaredField("loadMoreHelper");
        f.setAccessible(true);
        ((android.widget.AbsListView.OnScrollListener) f.get(fragment)).onScroll(list, 19, 1, 20);
        assertTrue("load more brings the rest", AppRunner.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 22, 10000));

        tapRow(list, "仙剑侠缘新手七日指南");
        Intent article = started(ARTICLE);
        assertNotNull("a row opens its article", article);
        String url = article.getStringExtra("url");
        // A fresh view is built for adapter position 1, the first data row after the header, so
        // its colour reflects the state after the tap.
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title);
        assertEquals("a read row is greyed", screen.getResources().getColor(R.color.art_readed_title), title.getCurrentTextColor());
        TextView unread = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.title);
        assertEquals(screen.getResources().getColor(R.color.black), unread.getCurrentTextColor());

        // Back is sent to the zone rather than the category screen, and the read history must then
        // hold the tapped article's url.
        zone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("Back saves the read history", Preferences.getInstance().getString("read_article_urls").contains(url));
    }
}
