/*
 * Opens 星际矿工's detail page by tapping its home list row, then checks the stub server's description
 * and version, downloads through the footer until it reads install, and toggles the favourite as
 * user 1. The favourite is checked both in the store's gameFavorites array and in the button's
 * tag. A second test turns openShare off in the store's shareCheck object, expects share and
 * favourite to be invisible, and restores the flag in a finally block.
 */
package com.welvavan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * A game tapped in the home list opens its detail page with the stand-in's data; the footer's
 * button downloads it until it can be installed, and the favourite button keeps it for the
 * logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GameDetailTest {

    @After
    public void logOut() {
        // Logging out after each test keeps the login from the favourite step out of the following
        // tests.
        AccountManager.getInstance().logout();
    }

    /** From the launcher, the home list's 星际矿工 row opens its detail page. */
    private static ResourceCuzAcitivity openDetail() {
        ToolHomeActivity home = AppRunner.startHome().get();
        assertTrue("home lists the game", AppRunner.waitFor(() -> GameHubTest.cell(
                home.getWindow().getDecorView(), "星际矿工") != null, 10000));
        View row = GameHubTest.cell(home.getWindow().getDecorView(), "星际矿工");
        // Climbs from the title text to the ly_game container, the view whose click starts the
        // detail page.
        while (row.getId() != R.id.ly_game) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = LoginTest.nextStarted(ResourceCuzAcitivity.class);
        assertNotNull("a game row opens its detail page", intent);
        return Robolectric.buildActivity(ResourceCuzAcitivity.class, intent).setup().visible().get();
    }

    @Test
    public void detailShowsTheGameDownloadsItAndKeepsItAsFavourite() {
        StubServer server = TestApp.server();
        ResourceCuzAcitivity screen = openDetail();
        assertTrue("the page shows the game", AppRunner.waitFor(() -> {
            java.util.List<String> texts = AppRunner.texts(screen);
            return texts.contains("在小行星带上采矿、升级飞船的放置类游戏。")
                    && texts.stream().anyMatch(t -> t.contains("v2.3.1"));
        }, 10000));

        TextView action = screen.findViewById(R.id.tv_download_action);
        // The footer label only has to start with 下载, so any text following it in the label is
        // tolerated.
        assertTrue("the footer offers the download", action.getText().toString().startsWith("下载"));
        action.performClick();
        String install = screen.getString(R.string.install);
        assertTrue("the download runs until the game can be installed", AppRunner.waitFor(
                () -> install.equals(action.getText().toString()), 20000));

        JsonObject user = LoginTest.user(1);
        // The favourite step runs only after a completed login, and the wait below blocks until
        // AccountManager reports it.
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
        screen.findViewById(R.id.iv_favor).performClick();
        // Expects exactly one stored favourite, so the array must be empty when the test begins;
        // the tag reflects the button's own state.
        assertTrue("the favourite is kept", AppRunner.waitFor(
                () -> server.store.getAsJsonArray("gameFavorites").size() == 1
                        && Boolean.TRUE.equals(screen.findViewById(R.id.iv_favor).getTag()), 10000));
        screen.findViewById(R.id.iv_favor).performClick();
        // The second click must empty the array again and set the tag to FALSE, which also leaves
        // the store clean for later tests.
        assertTrue("and dropped again", AppRunner.waitFor(
                () -> server.store.getAsJsonArray("gameFavorites").size() == 0
                        && Boolean.FALSE.equals(screen.findViewById(R.id.iv_favor).getTag()), 10000));
    }

    @Test
    public void detailHidesShareAndFavouriteWhenTheStandInTurnsSharingOff() {
        JsonObject share = TestApp.server().store.getAsJsonObject("shareCheck");
        synchronized (TestApp.server().store) {
            // openShare is set to 0 before the page opens, so the page sees sharing off from the
            // start.
            share.addProperty("openShare", 0);
        }
        try {
            ResourceCuzAcitivity screen = openDetail();
            // The buttons must be INVISIBLE, not GONE, so a change to GONE fails this check.
            assertTrue("share and favourite are hidden", AppRunner.waitFor(
                    () -> screen.findViewById(R.id.iv_share).getVisibility() == View.INVISIBLE
                            && screen.findViewById(R.id.iv_favor).getVisibility() == View.INVISIBLE, 10000));
        } finally {
            synchronized (TestApp.server().store) {
                // Restores openShare to 1 even on failure, so later tests find sharing on.
                share.addProperty("openShare", 1);
            }
        }
    }
}
