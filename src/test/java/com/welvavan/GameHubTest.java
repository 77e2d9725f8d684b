/*
 * Drives the game hub through Robolectric, starting from the home screen and checking what each
 * tab, filter, banner slide and button opens. The static helpers are shared with the other game
 * tests. `cell` finds a label anywhere in a view tree, and `tab` and `rows` pick a hub fragment by
 * its exact class and read the titles in its list adapter. `started` drains the application's
 * queue of started activities. Robolectric only records the activities a click starts. Each screen
 * is therefore built by hand from the recorded intent before it can be inspected or tapped
 * further.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.module.GameInfo;
import com.welvavan.module.game.SubscribeInfo;
import com.welvavan.module.home.TabSlideItem;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.welvavan.ui.game.CategoryDetailActivity;
import com.welvavan.ui.game.CategoryListActivity;
import com.welvavan.ui.game.DigestHomeActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.game.ResourceEmulatorFragment;
import com.welvavan.ui.game.ResourceGameActivity;
import com.welvavan.ui.game.ResourceGameFragment;
import com.welvavan.ui.game.ResourceSubscribeFragment;
import com.welvavan.ui.game.ResourceTopicFragment;
import com.welvavan.ui.game.VideoHomeActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's game button opens the game hub: the game tab lists the stand-in's games and its
 * category filter narrows them; the reservation, emulator and topic tabs show theirs; the title's
 * search button opens the search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GameHubTest {

    /**
     * Depth-first, pre-order search: the root is checked before its children, and the first
     * TextView whose text equals `text` exactly is returned. `contentEquals` compares characters,
     * so a styled or spanned label still matches. It returns null when nothing in the subtree
     * matches, which lets callers poll it inside `waitFor`.
     */
    static View cell(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = cell(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The names in a hub tab's list: games, reservations or topics. */
    static List<String> rows(ResourceGameActivity hub, Class<?> tab) {
        List<String> out = new ArrayList<>();
        // Fragments match only by exact class, so a subclass is not found. A fragment with no view
        // yet is skipped, so an unopened tab yields an empty list rather than an error, and
        // `waitFor` keeps polling until it fills.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab && f.getView() != null) {
                // Every tab read here is expected to hold its list under the id `game_listview`.
                // The adapter may still be null before the first load, and the loop condition
                // below treats that as no rows.
                ListAdapter adapter = ((PullToRefreshListView) f.getView().findViewById(R.id.game_listview))
                        .getRefreshableView().getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    // Each of the three item types has its own title field. Any other item type
                    // adds nothing, so headers or footers in the adapter do not show up as names.
                    if (item instanceof GameInfo) {
                        out.add(((GameInfo) item).getAppTitle());
                    } else if (item instanceof SubscribeInfo) {
                        out.add(((SubscribeInfo) item).title);
                    } else if (item instanceof ResourceTopicDetail) {
                        out.add(((ResourceTopicDetail) item).topictitle);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Returns the first fragment of exactly that class, or null when the hub has not added it.
     */
    static Fragment tab(ResourceGameActivity hub, Class<?> tab) {
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab) {
                return f;
            }
        }
        return null;
    }

    /** Whether the screen of that class name was started since the last look. */
    static boolean started(String screen) {
        Intent next;
        // `getNextStartedActivity` removes each intent it returns. A call therefore consumes every
        // intent up to and including the first match, and later intents stay queued. It returns
        // false once the queue is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** From the launcher to the home, then the resource tab's game button. */
    static ResourceGameActivity openHub() {
        ToolHomeActivity home = AppRunner.startHome().get();
        // The check waits for a click listener, not just for the view, so the `performClick` below
        // reaches a handler.
        assertTrue("home shows the game button", AppRunner.waitFor(() -> {
            View button = home.findViewById(R.id.btn_game);
            return button != null && button.hasOnClickListeners();
        }, 10000));
        home.findViewById(R.id.btn_game).performClick();
        Intent intent = LoginTest.nextStarted(ResourceGameActivity.class);
        assertNotNull("the game button opens the game hub", intent);
        // The hub is built from the recorded intent, so it gets the same extras the home passed
        // when it started it.
        return Robolectric.buildActivity(ResourceGameActivity.class, intent).setup().visible().get();
    }

    @Test
    public void hubTabsShowTheStandInsListsAndTheFilterNarrows() {
        ResourceGameActivity hub = openHub();
        assertTrue("game tab lists the games", AppRunner.waitFor(
                () -> rows(hub, ResourceGameFragment.class).contains("星际矿工"), 10000));
        // Checked right after the list first fills. 云端城堡 must be absent here, and it appears later
        // under the reservation tab.
        assertTrue("games not out yet stay off it", !rows(hub, ResourceGameFragment.class).contains("云端城堡"));

        // The label is searched only inside the game tab's view, so a tab title with the same text
        // elsewhere in the hub is not hit.
        View filter = cell(tab(hub, ResourceGameFragment.class).getView(), "竞速");
        filter.performClick();
        // Narrowing is checked both ways: the two racing titles must be present and 星际矿工 must be
        // gone.
        assertTrue("the category filter narrows the list", AppRunner.waitFor(() -> {
            List<String> games = rows(hub, ResourceGameFragment.class);
            return games.contains("像素赛车手") && games.contains("极限摩托") && !games.contains("星际矿工");
        }, 10000));

        // Tabs are switched by clicking their label inside `sliding_tab`. Each tab's rows are then
        // read from the fragment of that class.
        cell(hub.findViewById(R.id.sliding_tab), "预约").performClick();
        assertTrue("reservation tab lists games not out yet", AppRunner.waitFor(
                () -> rows(hub, ResourceSubscribeFragment.class).contains("云端城堡"), 10000));
        cell(hub.findViewById(R.id.sliding_tab), "模拟器").performClick();
        assertTrue("emulator tab lists emulators", AppRunner.waitFor(() -> {
            List<String> games = rows(hub, ResourceEmulatorFragment.class);
            return games.contains("GBA模拟器") && !games.contains("星际矿工");
        }, 10000));
        cell(hub.findViewById(R.id.sliding_tab), "专题").performClick();
        assertTrue("topic tab lists the game topics", AppRunner.waitFor(
                () -> rows(hub, ResourceTopicFragment.class).contains("塔防精选"), 10000));

        hub.findViewById(R.id.sys_header_flright_img).performClick();
        assertTrue("the search button opens search", started("com.welvavan.ui.game.ResourceSearchActivity"));
    }

    /** The screen the last tap started shows the game; its row opens the game's detail. */
    private static <T extends Activity> T opensShowing(Class<T> screen, String game, long appid) {
        Intent intent = LoginTest.nextStarted(screen);
        assertNotNull(screen.getSimpleName() + " opens", intent);
        T opened = Robolectric.buildActivity(screen, intent).setup().visible().get();
        assertTrue(screen.getSimpleName() + " shows " + game, AppRunner.waitFor(
                () -> DownloadTest.rowByTitle(opened, game) != null, 10000));
        DownloadTest.rowByTitle(opened, game).performClick();
        Intent detail = LoginTest.nextStarted(ResourceCuzAcitivity.class);
        assertNotNull("a row opens its detail", detail);
        assertEquals(appid, detail.getLongExtra("GAME_ID", 0));
        return opened;
    }

    /** Taps the home banner's slide of that open type. */
    private static void tapSlide(ToolHomeActivity home, int opentype) {
        // Scans the banner's adapter and clicks the first slide whose `opentype` matches, passing
        // its position i with a null view and id 0. If no slide matches, it throws
        // `AssertionError` so the test fails with the open type named.
        AdapterView<?> banner = home.findViewById(R.id.live_banner);
        for (int i = 0; i < banner.getAdapter().getCount(); i++) {
            if (((TabSlideItem) banner.getAdapter().getItem(i)).opentype == opentype) {
                banner.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no slide of open type " + opentype);
    }

    @Test
    public void resourceTabButtonsAndBannersOpenScreensOfTheStandInsItems() {
        ToolHomeActivity home = AppRunner.startHome().get();
        assertTrue("the buttons and banner show", AppRunner.waitFor(() -> home.findViewById(R.id.btn_digest) != null
                && home.findViewById(R.id.btn_digest).isShown() && home.findViewById(R.id.btn_movie).isShown()
                && home.findViewById(R.id.live_banner).isShown(), 10000));
        assertEquals("影视", ((TextView) home.findViewById(R.id.tv_home_movie)).getText().toString());
        home.findViewById(R.id.btn_movie).performClick();
        opensShowing(VideoHomeActivity.class, "星海远航", 1101);
        assertEquals("精选", ((TextView) home.findViewById(R.id.tv_home_digest)).getText().toString());
        home.findViewById(R.id.btn_digest).performClick();
        opensShowing(DigestHomeActivity.class, "星露小镇", 1025);

        // Open types 0 and 1 both open `CategoryDetailActivity` but with different games, 像素赛车手
        // (1002) and GBA模拟器 (1019). Open type 6 opens the category list instead.
        tapSlide(home, 0);
        opensShowing(CategoryDetailActivity.class, "像素赛车手", 1002);
        tapSlide(home, 1);
        opensShowing(CategoryDetailActivity.class, "GBA模拟器", 1019);
        tapSlide(home, 6);
        Intent intent = LoginTest.nextStarted(CategoryListActivity.class);
        assertNotNull("the category slide opens the categories", intent);
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().visible().get();
        assertTrue("the categories show", AppRunner.waitFor(() -> cell(list.getWindow().getDecorView(), "怀旧") != null
                && cell(list.getWindow().getDecorView(), "竞速") != null, 10000));
        android.widget.ListView rows = list.findViewById(R.id.category_list);
        View row = cell(rows, "怀旧");
        // `getPositionForView` turns the 怀旧 label's row into its adapter position, so the list's
        // item listener gets the same position a real tap would give.
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        CategoryDetailActivity emulators = opensShowing(CategoryDetailActivity.class, "FC怀旧合集", 1021);
        // GBA模拟器 was shown by the type-1 slide. Its absence here shows this screen lists the 怀旧
        // category's games only.
        assertTrue("under the category's name", AppRunner.texts(emulators).contains("怀旧")
                && DownloadTest.rowByTitle(emulators, "GBA模拟器") == null);
    }
}
