/*
 * Tests the message center reached from the home title bar. A pushed message payload sets the
 * title-bar badge. Opening the center lists the user's messages, clears the app-wide counts and
 * marks the messages read in the stub server's store. Tapping rows either copies a code to the
 * clipboard or opens the game a message names. Because the tests change the read flags in the
 * shared store, each test saves every message's flag first, and the @After writes them back and
 * logs out. Each store access in this file holds the store object's lock.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.service.HlxService;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.IdentityHashMap;
import java.util.Map;

/** The message center from the home title bar: pushed counts on the badge, the messages, their links, counts cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MessageTest {

    /**
     * Keyed by identity, so each saved flag goes back into the exact store object it came from,
     * even when two messages have equal content.
     */
    private final Map<JsonObject, JsonElement> readFlags = new IdentityHashMap<>();

    @After
    public void restore() {
        synchronized (TestApp.server().store) {
            for (Map.Entry<JsonObject, JsonElement> e : readFlags.entrySet()) {
                // add replaces the existing "read" member with the saved element.
                e.getKey().add("read", e.getValue());
            }
        }
        AccountManager.getInstance().logout();
    }

    private void keepReadFlags() {
        synchronized (TestApp.server().store) {
            for (JsonElement e : TestApp.server().store.getAsJsonArray("messages")) {
                readFlags.put(e.getAsJsonObject(), e.getAsJsonObject().get("read"));
            }
        }
    }

    /**
     * Counts the given user's messages whose read field is 0; three messages for user 1 with read
     * 0, 1, 0 give 2.
     */
    private static int unread(long userId) {
        int n = 0;
        synchronized (TestApp.server().store) {
            for (JsonElement e : TestApp.server().store.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                n += m.get("userID").getAsLong() == userId && m.get("read").getAsInt() == 0 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Searches only the list's current child views, not the whole adapter, so the row must be laid
     * out; returns null otherwise.
     */
    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void messageCenterShowsTheMessagesOpensTheirLinksAndClearsTheCounts() {
        keepReadFlags();
        ToolHomeActivity home = AppRunner.startHome().get();
        NewsTest.logIn();
        // The payload carries sys 2, reply 1 and all 3, and the badge is expected to show the
        // "all" value, 3.
        PushTest.push("{\"type\":\"msg\",\"title\":\"新消息\",\"content\":\"你有3条新消息\",\"sys\":2,\"reply\":1,\"all\":3}");
        View badge = home.findViewById(R.id.tv_msg);
        assertTrue("the badge shows the pushed count", AppRunner.waitFor(() -> badge.isShown()
                && "3".equals(((android.widget.TextView) badge).getText().toString()), 5000));

        home.findViewById(R.id.img_msg).performClick();
        Intent intent = LoginTest.nextStarted(MessageHistoryActivity.class);
        assertNotNull("the title bar opens the message center", intent);
        // visible() attaches the window so the list's rows are laid out for rowWith to find.
        MessageHistoryActivity center = Robolectric.buildActivity(MessageHistoryActivity.class, intent).setup().visible().get();
        ListView list = (ListView) center.findViewById(R.id.message_list);
        String copyText = "你的兑换码是 HULU-2024，复制后到游戏中使用";
        assertTrue(AppRunner.waitFor(() -> rowWith(list, copyText) != null, 10000));
        assertTrue("a mention shows its sender", rowWith(list, "像素猎人在帖子里提到了你") != null);
        assertTrue(AppRunner.texts(rowWith(list, "像素猎人在帖子里提到了你")).contains("像素猎人"));

        // Opening the center sets HTApplication's counts to null, and the home badge is then
        // expected to hide.
        assertNull("opening it clears the counts", HTApplication.getMsgCounts());
        assertTrue("the badge follows", AppRunner.waitFor(() -> !badge.isShown(), 5000));
        assertEquals("the shown messages are read", 0, unread(1));

        // Tapping the row with the redeem code puts just the code on the clipboard, without the
        // surrounding sentence.
        rowWith(list, copyText).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HULU-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The game message is opened through its topic_other child, and the started intent must
        // carry game id 1001 under GAME_ID.
        rowWith(list, "你关注的游戏星际矿工更新了").findViewById(R.id.topic_other).performClick();
        Intent game = LoginTest.nextStarted(ResourceCuzAcitivity.class);
        assertNotNull("an app's message opens the app", game);
        assertEquals(1001L, game.getLongExtra("GAME_ID", 0));
    }

    @Test
    public void aLoggedInUserSeesTheUnreadCountUntilTheMessageCenterIsRead() {
        keepReadFlags();
        ActivityController<ToolHomeActivity> home = AppRunner.startHome();
        NewsTest.logIn();
        // Logging in leaves the log-in screen in front, so backHome brings home forward and runs
        // the service it starts.
        backHome(home); // from the login screen
        View badge = home.get().findViewById(R.id.tv_msg);
        // The expected badge text is user 1's unread count, taken from the store before anything
        // is read.
        String count = String.valueOf(unread(1));
        assertTrue("the badge shows the stand-in's count", AppRunner.waitFor(() -> badge.isShown()
                && count.equals(((android.widget.TextView) badge).getText().toString()), 10000));

        home.get().findViewById(R.id.img_msg).performClick();
        MessageHistoryActivity center = Robolectric.buildActivity(MessageHistoryActivity.class,
                LoginTest.nextStarted(MessageHistoryActivity.class)).setup().visible().get();
        // Opening the center must mark all of user 1's messages read in the store.
        assertTrue(AppRunner.waitFor(() -> unread(1) == 0, 10000));
        center.finish();
        backHome(home);
        // Non-null counts show they were fetched again after returning home, and the badge stays
        // hidden because nothing is unread.
        assertTrue("asked again, the count stays cleared", AppRunner.waitFor(
                () -> HTApplication.getMsgCounts() != null && !badge.isShown(), 10000));
    }

    /** The home screen comes back to the front and runs the background service it starts. */
    private static void backHome(ActivityController<ToolHomeActivity> home) {
        // A full stop and restart makes the home screen run its start logic again, which starts a
        // service.
        home.pause().stop().restart().resume();
        Intent service = null;
        // Drains the started-service queue and keeps the last intent; the service is then created
        // and given one start command by hand, since only its start request is recorded.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            service = i;
        }
        Robolectric.buildService(HlxService.class, service).create().startCommand(0, 1);
    }
}
