/*
 * Drives one topic screen end to end against the stub server's in-memory store. The expected title
 * and first comment are read from the store, the forum tab is opened from the home screen, and the
 * topic screen is built from the intent the home screen queues. A logged-out send must redirect to
 * log-in. After logging in and waiting for both reload events, the test posts a comment, praises
 * the topic and toggles the favourite, checking the visible text and the store after each step.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.topic.TopicItemOnCheckPraised;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.topic.TopicDetailInfo;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.loginAndRegister.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A topic opened from the forum tab: topic and comments, then comment, praise and favourite once logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TopicDetailTest {

    /**
     * Every store lookup, count and intent in this class is keyed on this topic. The store needs a
     * topic and at least one comment with this postID, or the set-up lookups stay null.
     */
    private static final long POST_ID = 5005;

    /**
     * Runs after each test, passed or failed, so the shared account singleton starts the next test
     * logged out.
     */
    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    /**
     * Counts entries of the named store array that belong to POST_ID. A userId of 0 counts every
     * user's entries; any other value counts only that user's. For example, marks(server,
     * "praises", 0) is the total the praise label shows, while marks(server, "favorites", 1) is 1
     * or 0 depending on whether user 1 has favourited the topic.
     */
    private static long marks(StubServer server, String list, long userId) {
        long n = 0;
        // The store is locked while it is iterated, because the server handles the app's requests
        // on another thread and can change these arrays meanwhile.
        synchronized (server.store) {
            for (JsonElement e : server.store.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                // Each entry needs a numeric postID, and a userID when filtering by user; a
                // missing field throws here.
                if (o.get("postID").getAsLong() == POST_ID && (userId == 0 || o.get("userID").getAsLong() == userId)) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * True only if a comment with exactly this text is stored for POST_ID by user 1, the account
     * the test logs in.
     */
    private static boolean commentStored(StubServer server, String text) {
        synchronized (server.store) {
            for (JsonElement e : server.store.getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("postID").getAsLong() == POST_ID && c.get("text").getAsString().equals(text)
                        && c.get("userID").getAsLong() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsTheTopicAndItsCommentsAndALoggedInUserCommentsPraisesAndFavourites() {
        StubServer server = TestApp.server();
        JsonObject topic = null;
        String comment = null;
        // The loop keeps overwriting, so if several topics share POST_ID the last one wins.
        for (JsonElement e : server.store.getAsJsonArray("topics")) {
            if (e.getAsJsonObject().get("postID").getAsLong() == POST_ID) {
                topic = e.getAsJsonObject();
            }
        }
        for (JsonElement e : server.store.getAsJsonArray("comments")) {
            // The null check keeps the first matching comment rather than the last.
            if (comment == null && e.getAsJsonObject().get("postID").getAsLong() == POST_ID) {
                comment = e.getAsJsonObject().get("text").getAsString();
            }
        }
        // Throws NullPointerException if the store holds no topic with POST_ID.
        String title = topic.get("title").getAsString();
        String firstComment = comment;

        ActivityController<ToolHomeActivity> homeController = AppRunner.startHome();
        ToolHomeActivity home = homeController.get();
        home.findViewById(R.id.bbs_place_holder).performClick();
        // The first category's title serves as proof that the forum tab has loaded its boards.
        String board = server.store.getAsJsonArray("categories").get(0).getAsJsonObject().get("title").getAsString();
        assertTrue("forum tab shows boards", AppRunner.waitFor(() -> AppRunner.texts(home).contains(board), 10000));

        // As a topic row of the forum tab does.
        UiHelper.startTopicDetail(home, POST_ID, false);
        // Takes the intent the home screen queued, so the detail screen gets exactly the extras
        // UiHelper.startTopicDetail put in it.
        Intent intent = LoginTest.nextStarted(TopicDetailActivity.class);
        assertNotNull("the topic screen is started", intent);
        // The home screen is paused before the detail screen is built, as in a real transition, so
        // only the detail screen is resumed.
        homeController.pause();
        ActivityController<TopicDetailActivity> controller = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().visible();
        TopicDetailActivity detail = controller.get();
        assertTrue("title and a comment show", AppRunner.waitFor(
                () -> AppRunner.texts(detail).contains(title) && AppRunner.texts(detail).contains(firstComment), 10000));

        // Logged out, commenting opens the log-in screen.
        detail.findViewById(R.id.topic_comment_send).performClick();
        // With no one logged in, the send button starts LoginActivity and does not post.
        assertNotNull("logged out: log in first", LoginTest.nextStarted(LoginActivity.class));

        JsonObject user = LoginTest.user(1);
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        // Login completes asynchronously, so the test waits for the account state before going on.
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
        // Back on the screen it loads again, with whether the user praised it; act once both have come, or they could
        // replace the newer list and praise.
        boolean[] reloaded = {false, false};
        CallbackHandler reload = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = 768)
            public void onRecvTopicDetail(boolean succ, TopicDetailInfo info, int position, Context context) {
                reloaded[0] |= context == detail;
            }

            @EventNotifyCenter.MessageHandler(message = 604)
            public void onRecvPraiseCheck(boolean succ, long id, TopicItemOnCheckPraised info) {
                reloaded[1] |= id == POST_ID;
            }
        };
        EventNotifyCenter.add(ModuleEvents.class, reload);
        // Pausing and resuming the screen triggers the logged-in reload the handler waits for.
        controller.pause().resume();
        assertTrue("reloaded logged in", AppRunner.waitFor(() -> reloaded[0] && reloaded[1], 10000));
        // The handler is unregistered so it does not outlive this test.
        EventNotifyCenter.remove(reload);

        String text = "测试评论：这个帖子很有用";
        ((EditText) detail.findViewById(R.id.topic_comment_input)).setText(text);
        detail.findViewById(R.id.topic_comment_send).performClick();
        // The new comment is the last row: scroll down to it.
        ListView list = detail.findViewById(R.id.topic_detail_list);
        assertTrue("the comment shows", AppRunner.waitFor(() -> {
            // Scrolling is repeated on each poll, so rows appended since the last poll are brought
            // into view. An emptied input shows the send was accepted.
            list.setSelection(list.getCount() - 1);
            return ((EditText) detail.findViewById(R.id.topic_comment_input)).length() == 0
                    && AppRunner.texts(detail).contains(text);
        }, 10000));
        assertTrue("the comment is stored", commentStored(server, text));

        TextView praise = detail.findViewById(R.id.topic_praise);
        // The count is taken before the click. With 3 stored praises, the label should read "赞 3"
        // and then "已赞 4".
        long praises = marks(server, "praises", 0);
        assertTrue(AppRunner.waitFor(() -> praise.getText().toString().equals("赞 " + praises), 10000));
        praise.performClick();
        assertTrue("praise shows", AppRunner.waitFor(() -> praise.getText().toString().equals("已赞 " + (praises + 1)), 10000));
        // User 1 must own exactly one praise entry, so the click stored once and not twice.
        assertEquals(1, marks(server, "praises", 1));

        TextView favorite = detail.findViewById(R.id.topic_favorite);
        assertEquals("收藏", favorite.getText().toString());
        favorite.performClick();
        assertTrue("favourite shows", AppRunner.waitFor(() -> favorite.getText().toString().equals("已收藏"), 10000));
        assertEquals(1, marks(server, "favorites", 1));
        // A second click must undo the favourite both on screen and in the store.
        favorite.performClick();
        assertTrue("unfavourite shows", AppRunner.waitFor(() -> favorite.getText().toString().equals("收藏"), 10000));
        assertEquals(0, marks(server, "favorites", 1));
        // Runs the detail screen through its full teardown so it does not stay alive after the
        // test.
        controller.pause().stop().destroy();
    }
}
