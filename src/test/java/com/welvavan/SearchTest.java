/*
 * Drives the board search screen in Robolectric against the stub server that TestApp holds. It
 * checks topic matches, the no-result view, the users page's follow button, and the level gate on
 * a board's search button. Each screen is opened by taking the intent a click started, with
 * LoginTest.nextStarted, and building the activity from it. The helpers check both sides: what the
 * screen shows through AppRunner.texts, and what the server's JSON store now holds. Login lives in
 * the AccountManager singleton, which logOut clears after every test.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.bbs.TopicListActivity;
import com.welvavan.ui.bbs.TopicSearchActivity;
import com.welvavan.ui.bbs.UserSearchFragment;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.loginAndRegister.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search in a board: topics by keyword, the empty view, users with follow; a board opens its search from a level. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchTest {

    @After
    public void logOut() {
        // Without this, a later test such as aBoardsSearchIsOpenFromItsLevel, which expects the
        // search button to ask for a log-in, would inherit this test's session.
        AccountManager.getInstance().logout();
    }

    /**
     * Walks the store's follows array and returns true on the first entry with both ids. It
     * returns false when the array is empty or nothing matches.
     */
    private static boolean follows(long userId, long followId) {
        for (JsonElement e : TestApp.server().store.getAsJsonArray("follows")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userID").getAsLong() == userId && o.get("followID").getAsLong() == followId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by substring, so a screen text that holds the title with other words around it still
     * counts.
     */
    private static boolean shows(TopicSearchActivity screen, String text) {
        for (String shown : AppRunner.texts(screen)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the keyword and waits for the users page's answer (its loading view gone), so that an
     * earlier search's answer cannot come after a later one's.
     */
    private static void search(TopicSearchActivity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.search_edit)).setText(keyword);
        screen.findViewById(R.id.search_btn).performClick();
        // The UserSearchFragment is looked up after the click. If the fragment manager has none,
        // findFirst().get() throws NoSuchElementException.
        View loading = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserSearchFragment).findFirst().get().getView()
                .findViewById(R.id.loading_state_view);
        // waitFor polls for up to 10000 ms, and the assertion fails the test if the loading view
        // is still shown by then.
        assertTrue("the users page answers", AppRunner.waitFor(() -> !loading.isShown(), 10000));
    }

    @Test
    public void searchListsTopicsShowsEmptyViewAndFollowsUsers() {
        ToolHomeActivity home = AppRunner.startHome().get();
        JsonObject user = LoginTest.user(1);
        // Logs in through AccountModule instead of the log-in screen. The next line polls isLogin
        // rather than asserting it at once.
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));

        UiHelper.startTopicSearch(home, 84);
        // The activity is built from the very intent that startTopicSearch started, so it receives
        // the same extras.
        Intent intent = LoginTest.nextStarted(TopicSearchActivity.class);
        assertNotNull("the search screen opens", intent);
        TopicSearchActivity screen = Robolectric.buildActivity(TopicSearchActivity.class, intent).setup().visible().get();
        // Waits until the rly_show_no_user view exists, which shows the search layout is in place
        // before the first search.
        assertTrue(AppRunner.waitFor(() -> screen.findViewById(R.id.rly_show_no_user) != null, 10000));

        String title = "【精选】2024年度十佳独立游戏盘点";
        search(screen, "独立游戏");
        assertTrue("the matching topic shows", AppRunner.waitFor(() -> shows(screen, title), 10000));

        search(screen, "没有这个词");
        assertTrue("no match shows the empty view", AppRunner.waitFor(() -> {
            View wish = screen.findViewById(R.id.tv_wish);
            return wish != null && wish.isShown();
        }, 10000));
        // The title must be gone after the second search, which shows the earlier results were
        // replaced and not appended to.
        assertFalse(shows(screen, title));
        View inBoard = screen.findViewById(R.id.tv_header_view_specific_cat_search);
        // Passes whether the link view is missing or merely hidden.
        assertTrue("no search-in-board link over the no-result view", inBoard == null || !inBoard.isShown());

        ((SelectedViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        // Precondition: user 1 does not follow user 3 yet, so the later checks see a change this
        // test made.
        assertFalse(follows(1, 3));
        search(screen, "塔防");
        // AppRunner.texts returns the shown texts, and contains here is list membership, so the
        // user name must be one whole text.
        assertTrue("the user shows", AppRunner.waitFor(() -> AppRunner.texts(screen).contains("塔防达人"), 10000));
        TextView follow = (TextView) screen.findViewById(R.id.user_search_follow);
        assertTrue(follow.getText().toString().equals("关注"));
        // Following must show up in two places: the button text in the row and a follows entry in
        // the server store.
        follow.performClick();
        assertTrue("follow changes the row", AppRunner.waitFor(() -> followText(screen).equals("已关注"), 10000));
        assertTrue("and the store", follows(1, 3));
        // The view is looked up again, so the click reaches whichever view carries the id after
        // the row changed.
        screen.findViewById(R.id.user_search_follow).performClick();
        assertTrue("unfollow changes the row", AppRunner.waitFor(() -> followText(screen).equals("关注"), 10000));
        assertFalse(follows(1, 3));
    }

    @Test
    public void aBoardsSearchIsOpenFromItsLevel() {
        ToolHomeActivity home = AppRunner.startHome().get();
        // No one is logged in at this point, which is why the search click below leads to the
        // log-in screen.
        TopicListActivity board = BoardActionsTest.openBoard(home);
        View search = board.findViewById(R.id.btn_search);
        assertTrue(search.isShown());
        search.performClick();
        // When logged out, the click starts LoginActivity, not TopicSearchActivity.
        Intent intent = LoginTest.nextStarted(LoginActivity.class);
        assertNotNull("logged out, search asks to log in", intent);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().visible().get();
        JsonObject user = LoginTest.user(1);
        ((EditText) login.findViewById(R.id.edit_account)).setText(user.get("account").getAsString());
        ((EditText) login.findViewById(R.id.edit_passwd)).setText(user.get("password").getAsString());
        login.findViewById(R.id.tv_login).performClick();
        // The log-in screen finishing itself is taken as the sign that the log-in went through.
        assertTrue(AppRunner.waitFor(login::isFinishing, 10000));

        // User 1 is level 8 and 新游推荐 opens its search from level 3.
        search.performClick();
        assertNotNull("level 8 searches a level-3 board", LoginTest.nextStarted(TopicSearchActivity.class));

        // A board that needs level 9 refuses.
        JsonObject saved = new JsonObject();
        // Saves the categories list before editing it, so the finally block puts back the original
        // even if an assertion fails.
        SignInRuleTest.saveStore(saved, "categories");
        try {
            // Takes the same store lock that saveStore and restoreStore take while it edits
            // category 2.
            synchronized (TestApp.server().store) {
                for (JsonElement e : TestApp.server().store.getAsJsonArray("categories")) {
                    if (e.getAsJsonObject().get("categoryID").getAsLong() == 2) {
                        // Raises category 2's isSearch requirement to 9, which is above what the
                        // logged-in user has.
                        e.getAsJsonObject().addProperty("isSearch", 9);
                    }
                }
            }
            // Opens the board again so the screen reads the edited category.
            BoardActionsTest.openBoard(home).findViewById(R.id.btn_search).performClick();
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(refused != null && refused.isShowing());
            assertEquals("抱歉！目前搜索只对9级以上的葫芦娃开放。", shadowOf(refused).getMessage().toString());
            // After a refusal no search screen may be started, so nextStarted has to return null.
            assertNull(LoginTest.nextStarted(TopicSearchActivity.class));
        } finally {
            SignInRuleTest.restoreStore(saved);
        }
    }

    /**
     * Returns an empty string while the row is not there yet, so the waitFor comparisons return
     * false instead of throwing.
     */
    private static String followText(android.app.Activity screen) {
        TextView follow = screen.findViewById(R.id.user_search_follow);
        return follow == null ? "" : follow.getText().toString();
    }
}
