/*
 * Drives the action list from the home screen under Robolectric against the stub server's actions
 * array. openList taps the forum placeholder, clicks the view with the text 活动, builds the started
 * ActionListActivity and waits until the list has one row per stored action; each test starts
 * there. Rows are compared with the store by index, so the list is taken to keep the store's
 * order. One test checks every row's texts and that a type 1 row opens a game by the id in
 * jump_mode, one that a type 4 row opens a screen with its title and content, and one adds a
 * copied action without content and removes it afterwards.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.ui.action.ActionListActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The forum tab's action row opens the action list: each action with its start date and whether
 * one can still join; a tap opens what the action leads to, by its type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ActionListTest {

    /** Launcher, home, the forum tab's action row: the action list, once it shows every action. */
    private static ActionListActivity openList() {
        ToolHomeActivity home = AppRunner.startHome().get();
        // The action row only appears once the tab is shown, hence the wait before it is clicked.
        home.findViewById(R.id.bbs_place_holder).performClick();
        assertTrue("the forum tab shows the action row", AppRunner.waitFor(
                () -> ZoneTest.find(home.getWindow().getDecorView(), "活动") != null, 10000));
        ZoneTest.find(home.getWindow().getDecorView(), "活动").performClick();
        // The tap only records the intent; Robolectric starts no activity by itself, so the list
        // screen is built from that intent here.
        Intent intent = LoginTest.nextStarted(ActionListActivity.class);
        assertNotNull("the row opens the action list", intent);
        ActionListActivity screen = Robolectric.buildActivity(ActionListActivity.class, intent).setup().visible().get();

        ListView list = (ListView) screen.findViewById(R.id.list);
        int count = TestApp.server().store.getAsJsonArray("actions").size();
        // Rows load asynchronously, so the count is polled until it equals the number of stored
        // actions.
        assertTrue("one row per action", AppRunner.waitFor(() -> list.getAdapter().getCount() == count, 10000));
        return screen;
    }

    @Test
    public void actionListShowsEachActionAndOpensItsTarget() {
        ActionListActivity screen = openList();
        ListView list = (ListView) screen.findViewById(R.id.list);
        int count = list.getAdapter().getCount();
        View game = null;
        long gameId = 0;
        // Each row is rendered through getView with no recycled view and checked against the
        // action at the same index.
        for (int i = 0; i < count; i++) {
            JsonObject a = TestApp.server().store.getAsJsonArray("actions").get(i).getAsJsonObject();
            View row = list.getAdapter().getView(i, null, list);
            // M and d carry no leading zero, so a ninth day shows as 9, not 09; the default time
            // zone decides the day shown.
            String date = new SimpleDateFormat("M月d日").format(new Date(a.get("startTime").getAsLong()));
            // Status 1 expects the first label; any other value expects the second.
            String state = a.get("activityStatus").getAsInt() == 1 ? "火热进行中" : "已结束";
            assertTrue("title, start date and state", AppRunner.texts(row).containsAll(
                    Arrays.asList(a.get("title").getAsString(), date, state)));
            // The last type 1 action is the one tapped; its jump_mode is a string holding the game
            // id.
            if (a.get("type").getAsInt() == 1) {
                game = row;
                gameId = Long.parseLong(a.get("jump_mode").getAsString());
            }
        }

        game.performClick();
        Intent detail = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertNotNull("a game action opens the game", detail);
        // The game id travels as the GAME_ID long extra, read with 0 as the default when it is
        // absent.
        assertEquals(gameId, detail.getLongExtra("GAME_ID", 0));
    }

    @Test
    public void anEventRowOpensTheEventsContent() throws Exception {
        ActionListActivity screen = openList();
        ListView list = (ListView) screen.findViewById(R.id.list);
        JsonObject event = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            JsonObject a = TestApp.server().store.getAsJsonArray("actions").get(i).getAsJsonObject();
            if (a.get("type").getAsInt() == 4) {
                event = a;
                // The matching row's view is clicked directly, and event keeps the action whose
                // title and content are looked for below.
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        Intent intent = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertNotNull("an event row opens the event", intent);
        // The target class is read from the intent, so the test does not depend on which activity
        // shows the event.
        android.app.Activity detail = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), intent).setup().visible().get();
        String title = event.get("title").getAsString();
        String content = event.get("content").getAsString();
        assertTrue("the event's title and text", AppRunner.waitFor(() -> AppRunner.texts(detail).stream()
                .anyMatch(t -> t.contains(title) && t.contains(content)), 10000));
    }

    @Test
    public void anEventWithoutTextShowsItsTitleAndStateAlone() throws Exception {
        JsonArray actions = TestApp.server().store.getAsJsonArray("actions");
        // The store is changed while holding its lock, as the removal in the finally block is.
        synchronized (TestApp.server().store) {
            // The last action is deep-copied so the new entry keeps its other fields and the
            // original stays untouched; id and title are replaced and content removed.
            JsonObject event = actions.get(actions.size() - 1).getAsJsonObject().deepCopy();
            event.addProperty("id", 399);
            event.addProperty("title", "没有正文的活动");
            event.remove("content");
            actions.add(event);
        }
        try {
            ActionListActivity screen = openList();
            ListView list = (ListView) screen.findViewById(R.id.list);
            // The new action is last in the store and so, with the list in store order, the last
            // row.
            list.getAdapter().getView(actions.size() - 1, null, list).performClick();
            Intent intent = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
            android.app.Activity detail = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), intent).setup().visible().get();
            // The detail must show the title joined to the state label by a newline, with nothing
            // from the missing content.
            assertTrue("its title and state, no null", AppRunner.waitFor(() -> AppRunner.texts(detail).stream()
                    .anyMatch(t -> t.startsWith("没有正文的活动")), 10000)
                    && AppRunner.texts(detail).contains("没有正文的活动\n火热进行中"));
        } finally {
            synchronized (TestApp.server().store) {
                // Removing the last entry puts the store back for later tests, even when an
                // assertion has failed.
                actions.remove(actions.size() - 1);
            }
        }
    }
}
