/*
 * Checks that a user whose record carries a state message is stopped from commenting. After
 * logging in and opening a topic from a board, sending a comment must show a ChoiceDialog with
 * that message. Its right choice must start the appeal screen, and the store must gain no comment
 * with the typed text. The topic screen's private userStatus field is read by reflection, so the
 * test sends only after the user's state has loaded.
 */
package com.welvavan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.bbs.TopicListActivity;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.other.UserAppealActivity;
import com.welvavan.widget.dialog.standard.ChoiceDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** A locked user commenting on a topic gets the state dialog with the stand-in's message; "go appeal" opens the appeal screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UserStateTest {
    /** The locked user of the stand-in's board2.json. */
    private static final long LOCKED_USER = 41;

    @After
    public void logOut() {
        // Logs out after each test so the next one starts without this account.
        AccountManager.getInstance().logout();
    }

    @Test
    public void lockedUserCommentingGetsTheStateDialogAndGoesToAppeal() throws Exception {
        StubServer server = TestApp.server();
        JsonObject user = LoginTest.user(LOCKED_USER);
        // The dialog must show this message verbatim.
        String message = user.get("stateMsg").getAsString();
        ToolHomeActivity home = AppRunner.startHome().get();
        // Logging in before opening the forum means the topic screen starts with the user already
        // logged in.
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));

        home.findViewById(R.id.bbs_place_holder).performClick();
        // The board cell appears only once the forum tab has loaded, so the test waits for it
        // before clicking.
        assertTrue(AppRunner.waitFor(() -> GameHubTest.cell(home.getWindow().getDecorView(), "攻略心得") != null, 10000));
        GameHubTest.cell(home.getWindow().getDecorView(), "攻略心得").performClick();
        Intent boardIntent = LoginTest.nextStarted(TopicListActivity.class);
        TopicListActivity board = Robolectric.buildActivity(TopicListActivity.class, boardIntent).setup().visible().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) board.findViewById(R.id.list))
                .getRefreshableView();
        // One-element array so the lambda can write to it; -1 means no topic row found yet.
        int[] row = {-1};
        assertTrue("the board's topics show", AppRunner.waitFor(() -> {
            // Skips adapter items that are not TopicItem, and stops at the first one that is.
            for (int i = 0; i < list.getAdapter().getCount() && row[0] < 0; i++) {
                if (list.getAdapter().getItem(i) instanceof TopicItem) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }, 10000));
        TopicItem topic = (TopicItem) list.getAdapter().getItem(row[0]);
        // getView with a null convert view builds a fresh row view to pass to the click, as a real
        // tap on that row would.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], list.getAdapter().getItemId(row[0]));
        Intent intent = LoginTest.nextStarted(TopicDetailActivity.class);
        assertNotNull("the topic screen is started", intent);
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().visible().get();
        // The name must match the field exactly, or getDeclaredField throws NoSuchFieldException.
        Field status = TopicDetailActivity.class.getDeclaredField("userStatus");
        status.setAccessible(true);
        // Sending before userStatus is set would not exercise the state check, so both the title
        // and the status must be present.
        assertTrue("topic and the user's state arrive", AppRunner.waitFor(
                () -> AppRunner.texts(detail).contains(topic.getTitle()) && status.get(detail) != null, 10000));

        String text = "被锁定的用户想评论";
        ((EditText) detail.findViewById(R.id.topic_comment_input)).setText(text);
        detail.findViewById(R.id.topic_comment_send).performClick();
        ChoiceDialog dialog = null;
        // If several ChoiceDialogs are showing, the last one in the shown list is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ChoiceDialog && d.isShowing()) {
                dialog = (ChoiceDialog) d;
            }
        }
        assertNotNull("the state dialog shows", dialog);
        // Compares the full text, not a contains check.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().equals(message));
        dialog.findViewById(R.id.tv_right_choice).performClick();
        assertNotNull("go appeal opens the appeal screen", LoginTest.nextStarted(UserAppealActivity.class));
        // The store is locked and every stored comment is checked, so a post under any topic would
        // fail the test.
        synchronized (server.store) {
            for (JsonElement e : server.store.getAsJsonArray("comments")) {
                assertFalse("nothing is sent", text.equals(e.getAsJsonObject().get("text").getAsString()));
            }
        }
    }
}
