/*
 * Tests three actions on the board with id CAT_ID: following it, opening its rules page from the
 * header, and the daily sign-in with its streak dialog. Before each test, SignInRuleTest.saveStore
 * snapshots the store entries named in TOUCHED into saved; after each test the user is logged out
 * and the snapshot is restored. The package-visible openBoard helpers are also usable from other
 * tests in the package. They start the home screen, log user 1 in, switch to the forum tab and
 * click the board's cell. They then build TopicListActivity from the started intent and wait for
 * the header's description text. The follows method checks the server's boardFollows array for a
 * given user and board.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.bbs.CategoryRulesActivity;
import com.welvavan.ui.bbs.TopicListActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import stubserver.StubServer;

/** A board's actions from its header: follow it, its rules page, and the daily sign-in with the streak dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BoardActionsTest {
    /**
     * Store keys these tests change; each is saved before a test and restored after it, so later
     * tests see the original data.
     */
    private static final String[] TOUCHED = {"boardFollows", "signindays", "signins", "users"};
    /** 新游推荐, which user 1 does not follow. */
    private static final long CAT_ID = 2;

    /**
     * JUnit creates a new instance for every test method, so this object holds only the current
     * test's snapshot.
     */
    private final JsonObject saved = new JsonObject();

    @Before
    public void save() {
        SignInRuleTest.saveStore(saved, TOUCHED);
    }

    @After
    public void restore() {
        AccountManager.getInstance().logout();
        SignInRuleTest.restoreStore(saved);
    }

    /** Logs user 1 in, opens the forum tab and the board 新游推荐 from it, and waits for its header. */
    static TopicListActivity openBoard() {
        JsonObject user = LoginTest.user(1);
        ToolHomeActivity home = AppRunner.startHome().get();
        // The home screen is already running when user 1 logs in; login completes asynchronously,
        // hence the wait below.
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
        return openBoard(home);
    }

    /** Opens the forum tab of the home screen and the board 新游推荐 from it, and waits for its header. */
    static TopicListActivity openBoard(ToolHomeActivity home) {
        // Switches the home screen to its forum tab; its board cells appear only after data
        // arrives, so the test polls for the cell.
        home.findViewById(R.id.bbs_place_holder).performClick();
        assertTrue("forum tab shows the board", AppRunner.waitFor(
                () -> GameHubTest.cell(home.getWindow().getDecorView(), "新游推荐") != null, 10000));
        GameHubTest.cell(home.getWindow().getDecorView(), "新游推荐").performClick();
        // Under Robolectric the click only records a started intent, so the board activity is
        // built by hand from that intent.
        Intent intent = LoginTest.nextStarted(TopicListActivity.class);
        assertNotNull("the board screen is started", intent);
        TopicListActivity board = Robolectric.buildActivity(TopicListActivity.class, intent).setup().visible().get();
        assertTrue("the board header shows", AppRunner.waitFor(
                () -> AppRunner.texts(board).contains("发现和推荐新游戏"), 10000));
        return board;
    }

    /**
     * Reads under the server.store monitor, so the iteration cannot overlap code that changes the
     * store while holding the same lock.
     */
    private static boolean follows(long userId, long catId) {
        StubServer server = TestApp.server();
        synchronized (server.store) {
            for (JsonElement e : server.store.getAsJsonArray("boardFollows")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("userID").getAsLong() == userId && f.get("categoryID").getAsLong() == catId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void followsTheBoard() {
        TopicListActivity board = openBoard();
        View follow = board.findViewById(R.id.ic_add_class);
        // The follow button's visibility is set only once the board data has loaded, so the test
        // waits for it before clicking.
        assertTrue("follow button shows", AppRunner.waitFor(() -> follow.getVisibility() == View.VISIBLE, 10000));
        // Precondition: user 1 does not follow this board at the start, so any follow record found
        // later comes from the click.
        assertFalse(follows(1, CAT_ID));
        follow.performClick();
        // After following, the record must be stored and the button must be INVISIBLE, not GONE,
        // while it still reports itself clickable.
        assertTrue("followed: the button hides", AppRunner.waitFor(
                () -> follows(1, CAT_ID) && follow.getVisibility() == View.INVISIBLE && follow.isClickable(), 10000));
    }

    @Test
    public void headerOpensTheRulesPage() {
        TopicListActivity board = openBoard();
        board.findViewById(R.id.rly_header).performClick();
        Intent intent = LoginTest.nextStarted(CategoryRulesActivity.class);
        assertNotNull("the rules page is started", intent);
        CategoryRulesActivity rules = Robolectric.buildActivity(CategoryRulesActivity.class, intent).setup().visible().get();
        assertTrue("the board and its rules show", AppRunner.waitFor(() -> AppRunner.texts(rules).contains("新游推荐")
                && AppRunner.texts(rules).contains("发现和推荐新游戏"), 10000));
    }

    @Test
    public void signsInAndShowsTheStreak() {
        StubServer server = TestApp.server();
        // Worked example: if today is epoch day 20000, the loop removes user 1's entries for days
        // 19998 and later, then adds days 19998 and 19999.
        long today = LocalDate.now().toEpochDay();
        synchronized (server.store) {
            // Today is not signed yet; yesterday and the day before are.
            JsonArray days = server.store.getAsJsonArray("signindays");
            // Walks backwards so that removing index i does not shift entries the loop has not yet
            // visited.
            for (int i = days.size() - 1; i >= 0; i--) {
                JsonObject d = days.get(i).getAsJsonObject();
                // Entries without a day field are skipped, so only dated rows for user 1 are
                // cleared.
                if (d.get("userID").getAsLong() == 1 && d.has("day") && d.get("day").getAsLong() >= today - 2) {
                    days.remove(i);
                }
            }
            for (long day = today - 2; day < today; day++) {
                JsonObject d = new JsonObject();
                d.addProperty("userID", 1);
                d.addProperty("day", day);
                days.add(d);
            }
        }
        TopicListActivity board = openBoard();
        TextView signIn = board.findViewById(R.id.tv_signin);
        // Waits for the button to show its not-yet-signed label before clicking, so the click is a
        // real sign-in.
        assertTrue(AppRunner.waitFor(() -> "签到".contentEquals(signIn.getText()), 10000));
        board.findViewById(R.id.btn_signin).performClick();
        // The two seeded days plus today's sign-in make three, which is why the message must start
        // with the three-day streak text.
        assertTrue("signed: the streak dialog shows", AppRunner.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()).startsWith("已连续签到3天");
        }, 10000));
        // After a successful sign-in the same button shows the signed label.
        assertEquals("已签到", signIn.getText().toString());
        synchronized (server.store) {
            boolean stored = false;
            for (JsonElement e : server.store.getAsJsonArray("signindays")) {
                JsonObject d = e.getAsJsonObject();
                // Only today's epoch day counts; the two seeded days cannot satisfy this check.
                stored |= d.get("userID").getAsLong() == 1 && d.has("day") && d.get("day").getAsLong() == today;
            }
            assertTrue("today's sign-in is stored", stored);
        }
    }
}
