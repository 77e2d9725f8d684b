package com.welvavan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.bbs.TopicSearchActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search in a board: topics by keyword, the empty view, users with follow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchTest {

    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    private static boolean follows(long userId, long followId) {
        for (JsonElement e : TestApp.server().store.getAsJsonArray("follows")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userID").getAsLong() == userId && o.get("followID").getAsLong() == followId) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(TopicSearchActivity screen, String text) {
        for (String shown : AppRunner.texts(screen)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void search(TopicSearchActivity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.search_edit)).setText(keyword);
        screen.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void searchListsTopicsShowsEmptyViewAndFollowsUsers() {
        ToolHomeActivity home = AppRunner.startHome().get();
        JsonObject user = LoginTest.user(1);
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));

        UiHelper.startTopicSearch(home, 84);
        Intent intent = LoginTest.nextStarted(TopicSearchActivity.class);
        assertNotNull("the search screen opens", intent);
        TopicSearchActivity screen = Robolectric.buildActivity(TopicSearchActivity.class, intent).setup().visible().get();
        assertTrue(AppRunner.waitFor(() -> screen.findViewById(R.id.rly_show_no_user) != null, 10000));

        String title = "【精选】2024年度十佳独立游戏盘点";
        search(screen, "独立游戏");
        assertTrue("the matching topic shows", AppRunner.waitFor(() -> shows(screen, title), 10000));

        search(screen, "没有这个词");
        assertTrue("no match shows the empty view", AppRunner.waitFor(() -> {
            View wish = screen.findViewById(R.id.tv_wish);
            return wish != null && wish.isShown();
        }, 10000));
        assertFalse(shows(screen, title));

        ((SelectedViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        assertFalse(follows(1, 3));
        search(screen, "塔防");
        assertTrue("the user shows", AppRunner.waitFor(() -> AppRunner.texts(screen).contains("塔防达人"), 10000));
        TextView follow = (TextView) screen.findViewById(R.id.user_search_follow);
        assertTrue(follow.getText().toString().equals("关注"));
        follow.performClick();
        assertTrue("follow changes the row", AppRunner.waitFor(() -> followText(screen).equals("已关注"), 10000));
        assertTrue("and the store", follows(1, 3));
        screen.findViewById(R.id.user_search_follow).performClick();
        assertTrue("unfollow changes the row", AppRunner.waitFor(() -> followText(screen).equals("关注"), 10000));
        assertFalse(follows(1, 3));
    }

    private static String followText(android.app.Activity screen) {
        TextView follow = screen.findViewById(R.id.user_search_follow);
        return follow == null ? "" : follow.getText().toString();
    }
}
