/*
 * Walks the search screen from the home's search box. It checks the hint, the hot keywords, typed
 * suggestions, keyword results and the history with its clear confirm. It also checks the
 * wish-board link shown for a search with no results, and that a download from the results is
 * logged with the search key. `items` reads any adapter as titles, so one helper serves the
 * suggestion, result and history lists.
 */
package com.welvavan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.module.GameInfo;
import com.welvavan.ui.game.ResourceSearchActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's search box opens the resource search: the hint shows a suggestion, the hot keywords
 * show, typing brings suggestions, a keyword finds its games and goes into the history (cleared
 * after a confirm), and a search without result links to the wish board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GameSearchTest {

    /**
     * `GameInfo` rows give their app title, and anything else gives `String.valueOf`. This lets
     * plain string adapters, such as suggestions and history, be compared as text. A null adapter
     * gives an empty list.
     */
    private static List<String> items(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            out.add(item instanceof GameInfo ? ((GameInfo) item).getAppTitle() : String.valueOf(item));
        }
        return out;
    }

    @Test
    public void searchFromTheHomeFindsGamesKeepsHistoryAndLinksTheWishBoard() {
        ToolHomeActivity home = AppRunner.startHome().get();
        // The hint must differ from the default `search_hint`, which shows that a suggestion
        // replaced it.
        assertTrue("the search box shows a suggestion", AppRunner.waitFor(() -> home.findViewById(R.id.edtSearch) != null
                && home.findViewById(R.id.edtSearch).isShown() && !home.getString(R.string.search_hint)
                .contentEquals(((EditText) home.findViewById(R.id.edtSearch)).getHint()), 10000));
        home.findViewById(R.id.edtSearch).performClick();
        Intent intent = LoginTest.nextStarted(ResourceSearchActivity.class);
        assertNotNull("the search box opens the search", intent);
        ResourceSearchActivity screen = Robolectric.buildActivity(ResourceSearchActivity.class, intent)
                .setup().visible().get();
        EditText edit = screen.findViewById(R.id.edtSearch);
        // The suggestions the home passed in the intent must include the hint the search screen
        // displays.
        List<String> suggestions = intent.getStringArrayListExtra("EXTRA_SEARCH_SUGGEST");
        assertTrue("the hint shows a suggestion", suggestions != null
                && suggestions.contains(String.valueOf(edit.getHint())));
        assertTrue("the hot keywords show", AppRunner.waitFor(() -> screen.findViewById(R.id.keyword_1).isShown()
                && "模拟器".contentEquals(((android.widget.TextView) screen.findViewById(R.id.keyword_1)).getText()), 10000));

        // `setText` triggers the field's text watchers without a search press, which is what
        // brings up `fuzzy_list`.
        edit.setText("模拟");
        ListView fuzzy = screen.findViewById(R.id.fuzzy_list);
        assertTrue("typing brings suggestions", AppRunner.waitFor(
                () -> fuzzy.isShown() && items(fuzzy.getAdapter()).contains("GBA模拟器"), 10000));

        // `keyword_1` was checked above to read 模拟器, so this click searches that word.
        screen.findViewById(R.id.keyword_1).performClick();
        ListView results = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        assertTrue("the keyword finds its games", AppRunner.waitFor(() -> {
            List<String> found = items(results.getAdapter());
            return found.contains("GBA模拟器") && found.contains("PSP模拟器") && !found.contains("星际矿工");
        }, 10000));
        ListView history = screen.findViewById(R.id.lv_search_history);
        // Checked with no wait, right after the results arrived.
        assertTrue("the search is kept in the history", items(history.getAdapter()).contains("模拟器"));
        screen.findViewById(R.id.tv_search_history_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertTrue("the history is cleared after the confirm", history.getAdapter().getCount() == 0
                && screen.findViewById(R.id.ll_search_history).getVisibility() == View.GONE);

        edit.setText("没有这款游戏");
        screen.findViewById(R.id.imgSearch).performClick();
        assertTrue("no result shows the wish link", AppRunner.waitFor(
                () -> GameHubTest.cell(results, screen.getString(R.string.topic_search_wish)) != null, 10000));
        // Intents queued earlier are dropped, so the next started activity read below is the one
        // the link starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        View link = GameHubTest.cell(results, screen.getString(R.string.topic_search_wish));
        // The wish text itself may carry no listener. The loop climbs to the nearest ancestor that
        // has one.
        while (!link.hasOnClickListeners()) {
            link = (View) link.getParent();
        }
        link.performClick();
        Intent wish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // `getLongExtra` defaults to 0, so a missing category id fails the check.
        assertTrue("it opens the wish board", wish != null && wish.getLongExtra("EXTRA_CATEGORY_ID", 0) == 64);
    }

    @Test
    public void aDownloadFromTheResultsIsCreditedToTheSearchKey() {
        ToolHomeActivity home = AppRunner.startHome().get();
        assertTrue(AppRunner.waitFor(() -> home.findViewById(R.id.edtSearch) != null
                && home.findViewById(R.id.edtSearch).isShown(), 10000));
        home.findViewById(R.id.edtSearch).performClick();
        ResourceSearchActivity screen = Robolectric.buildActivity(ResourceSearchActivity.class,
                LoginTest.nextStarted(ResourceSearchActivity.class)).setup().visible().get();
        assertTrue(AppRunner.waitFor(() -> screen.findViewById(R.id.keyword_1).isShown(), 10000));
        screen.findViewById(R.id.keyword_1).performClick();
        assertTrue("the keyword finds the game", AppRunner.waitFor(() -> {
            View row = DownloadTest.rowByTitle(screen, "GBA模拟器");
            return row != null && row.findViewById(R.id.btn_download).isShown();
        }, 10000));
        DownloadTest.rowByTitle(screen, "GBA模拟器").findViewById(R.id.btn_download).performClick();
        assertTrue("the download is credited to the key", AppRunner.waitFor(() -> {
            // The download is confirmed only through the log, by an `EventTracker` entry that
            // starts with `search_key_have_download` and contains `key=模拟器`, the keyword clicked
            // above.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
                if (item.msg.startsWith("search_key_have_download") && item.msg.contains("key=模拟器")) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }
}
