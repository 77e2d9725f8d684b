/*
 * Drives the favourites screen reached from user 1's own profile under Robolectric, and checks
 * both what the app lists and what the stub server's JSON store holds. The first test adds a game
 * favourite to the store, opens the profile and then the favourites screen, checks the game tab,
 * then long-presses the first topic row and cancels it through the confirm dialog, waiting until
 * the store and the list have both lost it. The second test gives user 1 a favourite for every
 * topic in the store, selects all, unticks one, scrolls until the next page loads and cancels,
 * then checks the unticked topic is still stored. Both tests restore the favorites entries they
 * change, and logOut runs after each.
 */
package com.welvavan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.ui.profile.ProfileDetailActivity;
import com.welvavan.ui.profile.ProfileFavorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Favourites from the own profile: the favourite game, and a picked favourite topic removed after the confirm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileFavorTest {

    /**
     * Runs after every test so the next one starts logged out; openOwnProfile logs in again
     * itself.
     */
    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    /**
     * Scans the store's favorites array in order for an entry with both ids; any matching entry
     * counts, and an empty array gives false.
     */
    private static boolean favourite(long userId, long postId) {
        for (JsonElement e : TestApp.server().store.getAsJsonArray("favorites")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("userID").getAsLong() == userId && f.get("postID").getAsLong() == postId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theFavouriteGameShowsAndAPickedTopicIsRemoved() {
        // A favourite game of user 1, taken out again at the end.
        JsonObject game = new JsonObject();
        game.addProperty("userID", 1);
        game.addProperty("appId", 1001);
        // Added before the profile is opened, so the favourites screen's first load of the game
        // tab already includes it.
        TestApp.server().store.getAsJsonArray("gameFavorites").add(game);
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        // AppRunner.waitFor returns false once the timeout passes, so wrapping it in assertTrue
        // fails the test instead of reading a view that never appeared.
        assertTrue(AppRunner.waitFor(() -> page.findViewById(R.id.ll_favorite).isShown(), 10000));
        page.findViewById(R.id.ll_favorite).performClick();
        ProfileFavorActivity favors = ProfileTest.open(ProfileFavorActivity.class);
        // The games tab lists the favourite game.
        ListView games = ((PullToRefreshListView) favors.findViewById(R.id.game_listview)).getRefreshableView();
        // A ListView with header views reports the headers first in its adapter, so position
        // getHeaderViewsCount() is the first data row and a count above the header count means at
        // least one real row exists.
        assertTrue(AppRunner.waitFor(() -> games.getAdapter() != null && games.getAdapter().getCount() > games.getHeaderViewsCount()
                && AppRunner.texts(games.getAdapter().getView(games.getHeaderViewsCount(), null, games)).contains("星际矿工"), 10000));
        ListView list = ((PullToRefreshListView) favors.findViewById(R.id.list)).getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 10000));
        // The same adapter position is used for the item lookup and for the long press below, so
        // the topic read here is the one that gets picked.
        int row = list.getHeaderViewsCount();
        com.welvavan.data.topic.TopicItem topic = (com.welvavan.data.topic.TopicItem) list.getAdapter().getItem(row);
        long postId = topic.getPostID();
        // Precondition: the store really holds this favourite, so the later wait on !favourite
        // proves a removal rather than an entry that was never there.
        assertTrue(favourite(1, postId));

        // A long press enters edit mode with the row picked; cancel asks first.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        // The footer holding the cancel button shows only in edit mode, so its visibility confirms
        // the long press switched modes with the row picked.
        assertTrue(favors.findViewById(R.id.rly_topic_footer).isShown());
        favors.findViewById(R.id.tv_cancel_favor).performClick();
        // The latest dialog is the confirm the cancel button opened; its left choice is the button
        // that confirms.
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_left_choice);
        confirm.performClick();
        // The removal is asynchronous: first the store loses the entry, then the footer hides as
        // edit mode ends.
        assertTrue(AppRunner.waitFor(() -> !favourite(1, postId), 10000));
        assertTrue(AppRunner.waitFor(() -> !favors.findViewById(R.id.rly_topic_footer).isShown(), 10000));
        // Every adapter position is checked, headers included; items that are not TopicItem pass
        // the assertion.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            assertFalse(item instanceof com.welvavan.data.topic.TopicItem
                    && ((com.welvavan.data.topic.TopicItem) item).getPostID() == postId);
        }

        // Puts the removed favourite back and takes the game out again so later tests see the
        // store's original entries; the favourite returns at the end of the array.
        JsonObject back = new JsonObject();
        back.addProperty("userID", 1);
        back.addProperty("postID", postId);
        TestApp.server().store.getAsJsonArray("favorites").add(back);
        TestApp.server().store.getAsJsonArray("gameFavorites").remove(game);
    }

    @Test
    public void aTopicUntickedAfterSelectAllStaysAFavouriteWhenTheNextPageLoads() {
        // More favourites of user 1 than one page holds.
        JsonArray favorites = TestApp.server().store.getAsJsonArray("favorites");
        // deepCopy snapshots the array before any entry is added, so the finally block can swap
        // the original contents back.
        JsonArray before = favorites.deepCopy();
        // Adds a favourite for each topic user 1 lacks, so the list runs past one page; topics
        // already favourited are skipped so no duplicate entries are made.
        for (JsonElement t : TestApp.server().store.getAsJsonArray("topics")) {
            long id = t.getAsJsonObject().get("postID").getAsLong();
            if (!favourite(1, id)) {
                JsonObject f = new JsonObject();
                f.addProperty("userID", 1);
                f.addProperty("postID", id);
                favorites.add(f);
            }
        }
        try {
            ProfileDetailActivity page = ProfileTest.openOwnProfile();
            assertTrue(AppRunner.waitFor(() -> page.findViewById(R.id.ll_favorite).isShown(), 10000));
            page.findViewById(R.id.ll_favorite).performClick();
            ProfileFavorActivity favors = ProfileTest.open(ProfileFavorActivity.class);
            ListView list = ((PullToRefreshListView) favors.findViewById(R.id.list)).getRefreshableView();
            int row = list.getHeaderViewsCount();
            // At least 20 data rows after the headers is what this test takes as a full first
            // page.
            assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= row + 20, 10000));

            // Select all, untick one topic to keep it, then scroll so the next page loads.
            list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
            favors.findViewById(R.id.cb_select_all).performClick();
            // Position row + 1 is the second topic; clicking it in edit mode after select-all
            // unticks just that one.
            list.performItemClick(null, row + 1, 0);
            long kept = ((com.welvavan.data.topic.TopicItem) list.getAdapter().getItem(row + 1)).getPostID();
            // firstPage is the count before scrolling; the loading row adds one, so a count above
            // firstPage + 1 means new topic rows arrived.
            int firstPage = list.getAdapter().getCount();
            assertTrue("the next page is added", AppRunner.waitFor(() -> {
                // The selection is moved to the last position on every poll, so the load-more is
                // triggered again until the next page arrives.
                list.setSelection(list.getCount() - 1);
                return list.getAdapter().getCount() > firstPage + 1; // more than the loading row
            }, 10000));

            favors.findViewById(R.id.tv_cancel_favor).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_left_choice).performClick();
            assertTrue(AppRunner.waitFor(() -> !favors.findViewById(R.id.rly_topic_footer).isShown(), 10000));
            // Checked after the footer has hidden, that is after the cancel request has been
            // answered.
            assertTrue("the unticked topic stays a favourite", favourite(1, kept));
        } finally {
            // JsonObject.add replaces the favorites member with the snapshot, undoing every added
            // entry even when an assertion failed.
            TestApp.server().store.add("favorites", before);
        }
    }
}
