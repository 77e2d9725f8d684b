/*
 * Drives the home screen through its four tabs under Robolectric and compares what each tab shows
 * with the first item of the matching list in the stub server's store. The expected text is read
 * from the store first, then the activity's visible texts are polled with AppRunner.waitFor, so
 * each check tolerates a tab loading asynchronously. The last step counts the actions whose
 * activityStatus is 1 and expects that number as the forum badge's text.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The home screen: its four tabs show the stand-in's data, and the badge its action count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class HomeTest {

    /**
     * Returns one field of the first element of the named array, so each list used here needs at
     * least one item or get(0) throws.
     */
    private static String first(StubServer server, String list, String field) {
        JsonObject item = server.store.getAsJsonArray(list).get(0).getAsJsonObject();
        return item.get(field).getAsString();
    }

    @Test
    public void eachTabShowsTheStandInsDataAndTheBadgeItsCount() {
        StubServer server = TestApp.server();
        ToolHomeActivity home = AppRunner.startHome().get();

        String game = first(server, "games", "apptitle");
        assertTrue("resource tab shows games", AppRunner.waitFor(() -> AppRunner.texts(home).contains(game), 10000));

        // Clicking a placeholder switches tabs; the forum check passes only when the board title
        // shows and the badge view is shown as well.
        home.findViewById(R.id.bbs_place_holder).performClick();
        String board = first(server, "categories", "title");
        assertTrue("forum tab shows boards and its badge", AppRunner.waitFor(() -> AppRunner.texts(home).contains(board)
                && home.findViewById(R.id.home_tv_bbs_tip).isShown(), 10000));

        home.findViewById(R.id.discover_place_holder).performClick();
        String news = first(server, "news", "title");
        assertTrue("discovery tab shows news", AppRunner.waitFor(() -> AppRunner.texts(home).contains(news), 10000));

        home.findViewById(R.id.me_place_holder).performClick();
        assertTrue("me tab shows the login link", AppRunner.waitFor(() -> {
            View login = home.findViewById(R.id.tv_login);
            return login != null && login.isShown();
        }, 10000));

        TextView badge = home.findViewById(R.id.home_tv_bbs_tip);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Counts running actions by hand: statuses 1, 0, 1 give 2, and the badge must then read
        // "2".
        long running = 0;
        for (com.google.gson.JsonElement action : server.store.getAsJsonArray("actions")) {
            running += action.getAsJsonObject().get("activityStatus").getAsInt() == 1 ? 1 : 0;
        }
        assertEquals("running actions", String.valueOf(running), badge.getText().toString());
    }
}
