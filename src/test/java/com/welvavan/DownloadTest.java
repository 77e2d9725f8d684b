/*
 * Exercises game downloads from list rows against the stub server and holds the view-search
 * helpers that other tests reuse. The helpers find a row by walking the view tree for a matching
 * appID or title text, then climbing parents to the list item's top view. scrollTo and shows let
 * polled waits bring the row on screen and read its button label each time. The tests throttle the
 * server's downloadSpeed to catch pause states, and the @After method resets it. They check the
 * file's length against the order's total, its size string against the game's appsize, and the
 * install intent.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.resource.ResourceState;
import com.welvavan.ui.game.DigestHomeActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

/**
 * A game downloaded from its row on the home list: progress, pause, resume, the whole file, then install; a row
 * on the digest screen follows its download too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DownloadTest {

    /**
     * Restores the shared downloadSpeed to 0 under the store lock; the tests also call it directly
     * to release a throttled download.
     */
    @After
    public void unpace() {
        synchronized (TestApp.server().store) {
            TestApp.server().store.addProperty("downloadSpeed", 0);
        }
    }

    /** The row of the game with this app id among the shown list rows, or null. */
    static View row(View root, long appid) {
        // Climbs until the next parent is an AbsListView, so the result is the item's top view;
        // with no list ancestor it climbs to the root, and with no matching appID view it stays
        // null.
        View id = find(root, appid);
        while (id != null && id.getParent() instanceof View && !(id.getParent() instanceof android.widget.AbsListView)) {
            id = (View) id.getParent();
        }
        return id;
    }

    /**
     * Depth-first, pre-order search that returns the first match; a view carrying the appID id is
     * cast to TextView without a check.
     */
    private static View find(View view, long appid) {
        if (view.getId() == R.id.appID && String.valueOf(appid).equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), appid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row showing this title (with the ellipsis the lists use), or null. */
    static View rowByTitle(android.app.Activity activity, String title) {
        View found = findText(activity.getWindow().getDecorView(), title);
        while (found != null && found.getParent() instanceof View && !(found.getParent() instanceof android.widget.AbsListView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * Only shown TextViews whose full text equals the argument match, so a title must be passed
     * exactly as displayed.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Button button(ToolHomeActivity home, long appid) {
        View row = row(home.getWindow().getDecorView(), appid);
        // Null whenever the row is not currently laid out, for example while scrolled off screen.
        return row == null ? null : (Button) row.findViewById(R.id.btn_download);
    }

    /** Scrolls the home game list to the game's row (the list loads the next page when the end shows). */
    static void scrollTo(ToolHomeActivity home, long appid) {
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                home.findViewById(R.id.game_listview)).getRefreshableView();
        // Defaults to the last position, so a game not yet loaded drives the list to its end. For
        // example, with 12 items and no match, at is 11.
        int at = list.getCount() - 1;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // The loop does not stop early, so a game appearing twice scrolls to its last
            // position.
            if (item instanceof com.welvavan.module.GameInfo && ((com.welvavan.module.GameInfo) item).appid == appid) {
                at = i;
            }
        }
        // Scrolling happens only when the row is missing from the laid-out views, so repeated
        // polls do not keep jumping an already visible row.
        if (row(home.getWindow().getDecorView(), appid) == null) {
            list.setSelection(at);
            // the list lays its rows out on the next frame
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /**
     * Meant as a polling predicate: each call scrolls first, then checks that the row's button is
     * shown and carries exactly the given label.
     */
    static boolean shows(ToolHomeActivity home, long appid, int label) {
        scrollTo(home, appid);
        Button b = button(home, appid);
        return b != null && b.isShown() && b.getText().toString().equals(home.getString(label));
    }

    @Test
    public void rowDownloadsPausesResumesAndInstallsTheWholeFile() {
        StubServer server = TestApp.server();
        JsonObject game = server.store.getAsJsonArray("games").get(0).getAsJsonObject();
        long appid = game.get("appid").getAsLong();
        synchronized (server.store) {
            // 32 * 1024 = 32768 throttles the download, so the pause below lands while the file is
            // still partial.
            server.store.addProperty("downloadSpeed", 32 * 1024);
        }
        ToolHomeActivity home = AppRunner.startHome().get();
        assertTrue("row offers download", AppRunner.waitFor(() -> shows(home, appid, R.string.download), 10000));

        button(home, appid).performClick();
        assertTrue("row shows progress and pause", AppRunner.waitFor(() -> shows(home, appid, R.string.pause)
                && AppRunner.texts(home).contains(home.getString(R.string.downloading)), 10000));
        // The order is fetched once after the click; the state, path and total checks below all
        // read this same object.
        Order order = StreamManager.getInstance().getOrder(String.valueOf(appid));
        assertTrue("bytes on disk", AppRunner.waitFor(() -> new File(order.getPath()).length() > 0, 10000));

        button(home, appid).performClick();
        assertTrue("paused", AppRunner.waitFor(() -> shows(home, appid, R.string.resume), 5000));
        assertEquals(ResourceState.State.DOWNLOAD_PAUSE, order.getState());
        long part = new File(order.getPath()).length();
        assertTrue("part of the file " + part, part > 0 && part < order.getTotal());
        // Lifting the throttle before resuming lets the rest of the file finish within the 20
        // second wait.
        unpace();

        button(home, appid).performClick();
        assertTrue("finished", AppRunner.waitFor(() -> shows(home, appid, R.string.install), 20000));
        File file = new File(order.getPath());
        assertEquals("whole file", order.getTotal(), file.length());
        // Bytes become megabytes with two decimals in Locale.US so the decimal mark is a dot; for
        // example 3145728 bytes gives "3.00", which must equal the game's appsize string.
        String size = String.format(java.util.Locale.US, "%.2f", file.length() / 1048576.0);
        assertEquals("the size the stand-in gives", game.get("appsize").getAsString(), size);

        // Once the download has finished, the same button starts the install, checked here by the
        // intent's action, APK MIME type and file path.
        button(home, appid).performClick();
        Intent install = InstallTest.nextStarted(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
    }

    /**
     * False when the title is not shown; a shown row without a btn_download view would throw
     * rather than return false.
     */
    private static boolean labelled(android.app.Activity screen, String title, int label) {
        View row = rowByTitle(screen, title);
        return row != null && ((Button) row.findViewById(R.id.btn_download)).getText().toString().equals(screen.getString(label));
    }

    @Test
    public void aRowOnTheDigestScreenFollowsItsDownload() {
        synchronized (TestApp.server().store) {
            TestApp.server().store.addProperty("downloadSpeed", 32 * 1024);
        }
        ToolHomeActivity home = AppRunner.startHome().get();
        assertTrue(AppRunner.waitFor(() -> home.findViewById(R.id.btn_digest) != null
                && home.findViewById(R.id.btn_digest).isShown(), 10000));
        home.findViewById(R.id.btn_digest).performClick();
        DigestHomeActivity digest = org.robolectric.Robolectric.buildActivity(DigestHomeActivity.class,
                LoginTest.nextStarted(DigestHomeActivity.class)).setup().visible().get();
        // The digest row is found by its title, since the digest screen is searched by title here,
        // not by appID.
        assertTrue("row offers download", AppRunner.waitFor(() -> labelled(digest, "星露小镇", R.string.download), 10000));

        rowByTitle(digest, "星露小镇").findViewById(R.id.btn_download).performClick();
        assertTrue("row shows progress and pause", AppRunner.waitFor(() -> labelled(digest, "星露小镇", R.string.pause)
                && AppRunner.texts(digest).contains(digest.getString(R.string.downloading)), 10000));
        unpace();
        assertTrue("row offers install", AppRunner.waitFor(() -> labelled(digest, "星露小镇", R.string.install), 20000));
    }

    @Test
    public void theCloudBoatRowOpensItsOwnDetailWithItsOwnSize() {
        long appid = 1032;
        ToolHomeActivity home = AppRunner.startHome().get();
        assertTrue("the row shows", AppRunner.waitFor(() -> shows(home, appid, R.string.download), 20000));
        View row = row(home.getWindow().getDecorView(), appid);
        String size = ((TextView) row.findViewById(R.id.TextviewSize)).getText().toString();
        // The row must show a real size rather than "0MB" before the detail page is opened.
        assertTrue(size, !size.equals("0MB"));
        row.findViewById(R.id.ly_game).performClick();
        com.welvavan.ui.game.ResourceCuzAcitivity detail = org.robolectric.Robolectric.buildActivity(
                com.welvavan.ui.game.ResourceCuzAcitivity.class,
                LoginTest.nextStarted(com.welvavan.ui.game.ResourceCuzAcitivity.class)).setup().visible().get();
        // The detail's tv_info must read title, version and the row's size joined by two spaces
        // each, so the detail reflects this row's own size.
        assertTrue("its own detail, with the row's size", AppRunner.waitFor(() -> ("赛车竞速  v3.0.1  " + size)
                .equals(((TextView) detail.findViewById(R.id.tv_info)).getText().toString()), 10000));
    }

    @Test
    public void aGameAddedToTheStoreAfterStartDownloads() {
        com.google.gson.JsonArray games = TestApp.server().store.getAsJsonArray("games");
        // deepCopy keeps the edits from touching game 0; the copy gets its own appid, package name
        // and file URL.
        JsonObject game = games.get(0).getAsJsonObject().deepCopy();
        long appid = 1999;
        game.addProperty("appid", appid);
        game.addProperty("packname", "com.added.game");
        game.getAsJsonObject("localurl").addProperty("url", "/files/game/1999.apk");
        // Appended under the store lock, as the other store writes are, before the home starts, so
        // the app first sees it on this run's fetch.
        synchronized (TestApp.server().store) {
            games.add(game);
        }
        try {
            ToolHomeActivity home = AppRunner.startHome().get();
            assertTrue("row offers download", AppRunner.waitFor(() -> shows(home, appid, R.string.download), 20000));
            button(home, appid).performClick();
            assertTrue("finished", AppRunner.waitFor(() -> shows(home, appid, R.string.install), 20000));
            Order order = StreamManager.getInstance().getOrder(String.valueOf(appid));
            assertEquals("whole file", order.getTotal(), new File(order.getPath()).length());
        } finally {
            synchronized (TestApp.server().store) {
                // Removing the very object that was added undoes the change even when an assertion
                // fails, so later tests see the original games list.
                games.remove(game);
            }
        }
    }
}
