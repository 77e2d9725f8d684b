/*
 * Exercises profile screens under Robolectric against the stub server, whose JSON store and
 * request log the tests read directly. openOwnProfile and open are shared helpers that the other
 * profile tests also call: the first logs in as user 1 and follows the me tab's avatar to
 * ProfileDetailActivity, the second builds whatever screen the latest click started. Other users
 * are reached through FollowListActivity rows, where userPage waits for the friendship check
 * before reading the follow label and tapFollow confirms unfollows through the first item of the
 * latest dialog's list. follows and checks read the store and the request log, so the tests can
 * compare the screen with the server's state.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.profile.FollowListActivity;
import com.welvavan.ui.profile.ProfileDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profiles from the me tab: the own page with its medal and level pages, the following list, another user's page with follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileTest {

    /**
     * Logging out after each test keeps the login from carrying into the next test that runs in
     * the same process.
     */
    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    /** Logs in as user 1, opens the me tab and taps the avatar: the own profile page. */
    static ProfileDetailActivity openOwnProfile() {
        // Logs in with store user 1's account and password; the home screen is started only once
        // isLogin is true, so the me tab is built for a logged-in user.
        AccountModule.getInstance().login(LoginTest.user(1).get("account").getAsString(),
                LoginTest.user(1).get("password").getAsString());
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
        ToolHomeActivity home = AppRunner.startHome().get();
        // The avatar is looked up again on every poll, because it may not exist in the view tree
        // until the me tab has been built.
        home.findViewById(R.id.me_place_holder).performClick();
        assertTrue(AppRunner.waitFor(() -> home.findViewById(R.id.iv_avatar) != null
                && home.findViewById(R.id.iv_avatar).isShown(), 10000));
        home.findViewById(R.id.iv_avatar).performClick();
        // nextStarted gives the intent the avatar click started; it is asserted non-null before it
        // is handed to buildActivity.
        Intent intent = LoginTest.nextStarted(ProfileDetailActivity.class);
        assertNotNull("the avatar opens the profile", intent);
        // Robolectric only records an activity start, so the screen is built from that same
        // intent, and setup().visible() takes it through create, start and resume and attaches it
        // to a window.
        return Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().visible().get();
    }

    /**
     * The same pattern for any screen: whatever the latest click started, built from its own
     * intent; the failure message names the class that did not start.
     */
    static <T extends Activity> T open(Class<T> screen) {
        Intent intent = LoginTest.nextStarted(screen);
        assertNotNull(screen.getSimpleName() + " started", intent);
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /**
     * Linear scan of the store's follows array for an entry from one user to another; false when
     * the array is empty.
     */
    private static boolean follows(long from, long to) {
        for (JsonElement e : TestApp.server().store.getAsJsonArray("follows")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("userID").getAsLong() == from && f.get("followID").getAsLong() == to) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void favoritesTappedBeforeTheProfileArrivesOpenTheOwnList() {
        // A latch is registered under the user info path, and the favourites tap below has to
        // happen while that profile request is held.
        String path = "/floor/user/info/ANDROID/2.1";
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        TestApp.server().held.put(path, hold);
        try {
            AccountModule.getInstance().login(LoginTest.user(1).get("account").getAsString(),
                    LoginTest.user(1).get("password").getAsString());
            assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
            ToolHomeActivity home = AppRunner.startHome().get();
            home.findViewById(R.id.me_place_holder).performClick();
            assertTrue(AppRunner.waitFor(() -> home.findViewById(R.id.rly_favorite).isShown(), 10000));
            home.findViewById(R.id.rly_favorite).performClick();
            Intent intent = LoginTest.nextStarted(com.welvavan.ui.profile.ProfileFavorActivity.class);
            // getLongExtra falls back to 0 when the userid extra is missing, and the comparison
            // then fails unless the logged-in id is also 0.
            assertEquals("the own list", AccountManager.getInstance().getUserid(), intent.getLongExtra("userid", 0));
        } finally {
            // The entry is removed and the latch counted down in finally, so a held request is
            // released even when an assertion failed.
            TestApp.server().held.remove(path);
            hold.countDown();
        }
    }

    @Test
    public void theOwnProfileShowsTheStandInsFields() {
        ProfileDetailActivity page = openOwnProfile();
        String nick = LoginTest.user(1).get("nick").getAsString();
        // The first check waits for the region text, which needs the profile's data; the other
        // texts are then read from the same page without waiting.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(page).contains("广东 - 深圳"), 10000));
        assertTrue(AppRunner.texts(page).contains(nick));
        assertTrue(AppRunner.texts(page).contains("葫芦大学 - 15级"));
        assertTrue(AppRunner.texts(page).contains("葫芦工作室 - 开发"));
        assertTrue(AppRunner.texts(page).contains("Lv.8"));
        assertTrue(AppRunner.texts(page).contains("动作游戏"));
        assertTrue("medals shown", page.findViewById(R.id.ll_medal).isShown());
        // Own page: no follow bar.
        assertFalse(page.findViewById(R.id.ll_other_follow).isShown());

        // The medal and level links open their pages.
        page.findViewById(R.id.ll_medal).performClick();
        // open uses the latest started intent, so each link's click must be followed by its open
        // before the next link is clicked.
        com.welvavan.ui.profile.MedalActivity medals = open(com.welvavan.ui.profile.MedalActivity.class);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(medals).contains("签到达人"), 10000));
        page.findViewById(R.id.tv_lv).performClick();
        com.welvavan.ui.profile.ProfileLevelActivity level = open(com.welvavan.ui.profile.ProfileLevelActivity.class);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(level).contains("Lv.8"), 10000));
    }

    @Test
    public void followingListOpensAUserWhoIsUnfollowedAndFollowedAgain() {
        ProfileDetailActivity own = openOwnProfile();
        // The label is polled until it begins with its prefix followed by a space, the form it
        // takes once the count is filled in.
        assertTrue(AppRunner.waitFor(() -> ((TextView) own.findViewById(R.id.tv_following)).getText().toString()
                .startsWith("关注 "), 10000));
        own.findViewById(R.id.tv_following).performClick();
        FollowListActivity list = open(FollowListActivity.class);
        String other = LoginTest.user(2).get("nick").getAsString();
        ListView rows = (ListView) list.findViewById(R.id.list);
        // rowOf builds each row through getView, so a row is found even when it is not laid out on
        // screen.
        assertTrue(AppRunner.waitFor(() -> rowOf(rows, other) >= 0, 10000));
        // The freshly built row view is clicked directly, so the row's own click listener starts
        // the profile screen.
        rows.getAdapter().getView(rowOf(rows, other), null, rows).performClick();
        ProfileDetailActivity page = open(ProfileDetailActivity.class);
        TextView followText = (TextView) page.findViewById(R.id.tv_follow);
        // All three must hold on one poll: the mutual-follow label, the follow bar that only
        // another user's page shows, and user 2's region text from the loaded profile.
        assertTrue("user 2 follows back", AppRunner.waitFor(() -> "互相关注".equals(followText.getText().toString())
                && page.findViewById(R.id.ll_other_follow).isShown()
                && AppRunner.texts(page).contains("上海"), 10000));

        // Unfollow goes through the confirm menu.
        page.findViewById(R.id.rly_follow).performClick();
        // Tapping follow on a followed user opens a menu dialog; the first item of its list
        // confirms the unfollow.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        // findList searches the dialog's decor view depth-first for its first ListView.
        ListView items = findList(menu.getWindow().getDecorView());
        // performItemClick gets a fresh view for position 0 and id 0.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertTrue(AppRunner.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("关注", followText.getText().toString());
        // The store confirms the server side: the follow entry from user 1 to user 2 is gone.
        assertFalse(follows(1, 2));

        // Following again needs no menu; the store regains the entry, which puts back the state
        // the other follow tests start from.
        page.findViewById(R.id.rly_follow).performClick();
        assertTrue(AppRunner.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("互相关注", followText.getText().toString());
        assertTrue(follows(1, 2));
    }

    @Test
    public void oneSidedFollowsShowTheirStateBeforeAndAfterFollowing() {
        ProfileDetailActivity own = openOwnProfile();
        assertTrue(AppRunner.waitFor(() -> ((TextView) own.findViewById(R.id.tv_follower)).getText().toString()
                .startsWith("粉丝 "), 10000));
        // User 3 follows me, I don't follow them: following makes it mutual.
        own.findViewById(R.id.tv_follower).performClick();
        ListView followers = (ListView) open(FollowListActivity.class).findViewById(R.id.list);
        // userPage asserts the follow label before it returns, so a wrong starting state fails
        // here.
        ProfileDetailActivity fan = userPage(followers, LoginTest.user(3).get("nick").getAsString(), "关注");
        // Following and then unfollowing leaves the store's relation between users 1 and 3 as it
        // was.
        tapFollow(fan, "关注成功", "互相关注");
        tapFollow(fan, "取消关注成功", "关注");
        assertFalse(follows(1, 3));

        // I follow user 4, who doesn't follow me: unfollowed and opened again, no relation; followed again, 已关注.
        own.findViewById(R.id.tv_following).performClick();
        ListView following = (ListView) open(FollowListActivity.class).findViewById(R.id.list);
        String nick = LoginTest.user(4).get("nick").getAsString();
        // Each call opens user 4's page again from the same following list, so the label comes
        // from a fresh friendship check rather than the previous page.
        tapFollow(userPage(following, nick, "已关注"), "取消关注成功", "关注");
        tapFollow(userPage(following, nick, "关注"), "关注成功", "已关注");
        assertTrue(follows(1, 4));
    }

    @Test
    public void aReportShowsTheStandInsMessage() {
        ProfileDetailActivity own = openOwnProfile();
        assertTrue(AppRunner.waitFor(() -> own.findViewById(R.id.tv_following).isShown(), 10000));
        own.findViewById(R.id.tv_following).performClick();
        ListView following = (ListView) open(FollowListActivity.class).findViewById(R.id.list);
        ProfileDetailActivity page = userPage(following, LoginTest.user(4).get("nick").getAsString(), "已关注");
        page.findViewById(R.id.rly_complaint).performClick();
        // The confirm of the latest dialog submits the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        com.google.gson.JsonArray complaints = TestApp.server().store.getAsJsonArray("complaints");
        assertTrue(AppRunner.waitFor(() -> "举报已提交，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The report appends one entry to complaints; the last one is removed once the toast shows
        // the request has been answered, restoring the store.
        complaints.remove(complaints.size() - 1);
    }

    /**
     * Taps the user's row and opens their page, once it has loaded and the friendship check has been
     * answered: the stand-in has had it and the app's network threads are idle, so its answer is on
     * the main looper.
     */
    private static ProfileDetailActivity userPage(ListView rows, String nick, String state) {
        // Waits for the row before taking the baseline, so requests made by this page are not
        // counted in it.
        assertTrue(AppRunner.waitFor(() -> rowOf(rows, nick) >= 0, 10000));
        // Number of friendship check requests before the tap; the wait below needs a larger
        // number, proving this page sent its own check.
        long checks = checks();
        rows.getAdapter().getView(rowOf(rows, nick), null, rows).performClick();
        ProfileDetailActivity page = open(ProfileDetailActivity.class);
        // An active count of 0 on the network executor means no network task is still running, so
        // the check's answer has left its thread.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(page).contains(nick) && checks() > checks
                && ((java.util.concurrent.ThreadPoolExecutor) ExecutorProvider.getNetworkExecutor()).getActiveCount() == 0, 10000));
        // Idling the main looper runs what that answer posted, so the follow label is final before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The nick is the failure message, naming the user whose label was wrong.
        assertEquals(nick, state, ((TextView) page.findViewById(R.id.tv_follow)).getText().toString());
        return page;
    }

    private static long checks() {
        // Streams the request log under its lock and counts the paths that start with the
        // friendship check prefix.
        synchronized (TestApp.server().requests) {
            return TestApp.server().requests.stream().filter(p -> p.startsWith("/floor/friendship/check/")).count();
        }
    }

    /** Taps the follow button (confirming the unfollow menu when it shows); waits for the toast and the new state. */
    private static void tapFollow(ProfileDetailActivity page, String toast, String state) {
        // Clearing the toasts first means the wait below can only match a toast from this tap, not
        // one left by an earlier call.
        ShadowToast.reset();
        page.findViewById(R.id.rly_follow).performClick();
        // Only unfollows, whose toasts start with 取消, go through the menu; a follow acts on the
        // tap itself.
        if (toast.startsWith("取消")) {
            ListView items = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        }
        // The toast and the label must both match on the same poll; the expected state is the
        // failure message.
        assertTrue(state, AppRunner.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())
                && state.equals(((TextView) page.findViewById(R.id.tv_follow)).getText().toString()), 10000));
    }

    /**
     * Returns the first adapter position whose freshly built row contains the nick, or -1; every
     * position is tried, headers included.
     */
    private static int rowOf(ListView rows, String nick) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (AppRunner.texts(rows.getAdapter().getView(i, null, rows)).contains(nick)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * ListView found, or null when the tree holds none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
