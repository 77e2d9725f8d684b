/*
 * Checks the comment list reached from the own profile. A game comment for user 1 is pushed into
 * the test server's store, the profile's comment entry opens ProfileCommentListActivity, and rows
 * read from every ListView adapter under the window are polled until the post, game and news
 * comments all appear. The header title and tab labels are then checked, and logOut runs after the
 * test so the next one starts with no account.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.ui.profile.ProfileCommentListActivity;
import com.welvavan.ui.profile.ProfileDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A user's comments from the own profile: the post, game and news tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileCommentTest {

    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    /** The rows of every list under root, as the adapters give them. */
    private static List<String> rows(View root) {
        // Walks the view tree depth first. A ListView is tested before ViewGroup, so it is read
        // through its adapter and its child views are not walked, which counts rows even when they
        // are off screen or not yet laid out.
        List<String> out = new ArrayList<>();
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            // The adapter is checked on every pass because the list may have none before its data
            // arrives, and then it adds no rows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.addAll(AppRunner.texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(rows(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void theThreeTabsShowTheUsersComments() {
        // A game comment by user 1, taken out again at the end.
        JsonObject gameComment = new JsonObject();
        gameComment.addProperty("commentID", 6001);
        gameComment.addProperty("appId", 1001);
        gameComment.addProperty("userID", 1);
        gameComment.addProperty("detail", "手感很好，推荐");
        gameComment.addProperty("createTime", 1765843200000L);
        // The comment goes into the store before the profile opens, so the list's first load
        // already includes it. The expected row is the game name, a full-width colon and the
        // detail, so appId 1001 decides the name in front of the colon.
        TestApp.server().store.getAsJsonArray("gameComments").add(gameComment);
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        assertTrue(AppRunner.waitFor(() -> page.findViewById(R.id.ll_comment).isShown(), 10000));
        page.findViewById(R.id.ll_comment).performClick();
        ProfileCommentListActivity comments = ProfileTest.open(ProfileCommentListActivity.class);
        View root = comments.getWindow().getDecorView();
        assertTrue("post, game and news comments", AppRunner.waitFor(() -> rows(root).contains("降低画质会好很多")
                && rows(root).contains("星际矿工：手感很好，推荐")
                && rows(root).contains("已经买好票了，周末去看看"), 10000));
        assertTrue(AppRunner.texts(comments).containsAll(java.util.Arrays.asList("帖子", "游戏", "资讯")));
        assertEquals("我的评论", ((TextView) comments.findViewById(R.id.header_title)).getText().toString());
        TestApp.server().store.getAsJsonArray("gameComments").remove(gameComment);
    }
}
