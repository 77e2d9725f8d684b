/*
 * Exercises a board's ranking screen, CategoryDarenActivity. The tests reach it from the board's
 * button and its 介绍 link, check that sign-in and reward rows are listed, check that the user's own
 * row appears only after login, and open a profile from a row. openRankings launches the screen
 * for category 1 through UiHelper and builds it visible. shows tests whether a text appears under
 * a view. Checks on list content poll with AppRunner.waitFor, since rows are not there immediately
 * after setup. The After hook logs out, so a login made here does not carry into other tests.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.bbs.CategoryDarenActivity;
import com.welvavan.ui.bbs.DarenIntroductionActivity;
import com.welvavan.ui.bbs.TopicListActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A board's rankings: sign-in and reward rows from the stand-in, the own row once logged in, a row opens the profile, 介绍 opens the introduction. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RankingTest {

    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    private static CategoryDarenActivity openRankings(ToolHomeActivity home) {
        // Category 1 is asserted back from CAT_ID_KEY, so the helper must pass on the id it was
        // given.
        UiHelper.startDarenCenter(home, 1);
        Intent intent = LoginTest.nextStarted(CategoryDarenActivity.class);
        assertNotNull("startDarenCenter opens the rankings", intent);
        assertEquals(1, intent.getLongExtra(CategoryDarenActivity.CAT_ID_KEY, 0));
        // visible() attaches the screen's window, which the later isShown checks on its views rely
        // on.
        return Robolectric.buildActivity(CategoryDarenActivity.class, intent).setup().visible().get();
    }

    private static boolean shows(View root, String text) {
        return AppRunner.texts(root).contains(text);
    }

    @Test
    public void theBoardsRankingsOpenTheirIntroduction() {
        TopicListActivity board = BoardActionsTest.openBoard(AppRunner.startHome().get());
        // The board's rankings button must be on screen before it is clicked, not only present in
        // the layout.
        View daren = board.findViewById(R.id.btn_daren);
        assertTrue(daren.isShown());
        daren.performClick();
        Intent intent = LoginTest.nextStarted(CategoryDarenActivity.class);
        assertNotNull("the board's rankings open", intent);
        CategoryDarenActivity rankings = Robolectric.buildActivity(CategoryDarenActivity.class, intent).setup().visible().get();
        View intro = null;
        // Scans the touchable views for a shown TextView reading 介绍 and keeps the last match.
        // contentEquals compares the CharSequence text without first turning it into a String.
        for (View v : rankings.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "介绍".contentEquals(((TextView) v).getText()) && v.isShown()) {
                intro = v;
            }
        }
        assertNotNull("the 介绍 button shows", intro);
        intro.performClick();
        intent = LoginTest.nextStarted(DarenIntroductionActivity.class);
        assertNotNull("介绍 opens the introduction", intent);
        DarenIntroductionActivity screen = Robolectric.buildActivity(DarenIntroductionActivity.class, intent)
                .setup().visible().get();
        assertTrue(AppRunner.texts(screen).contains("达人榜介绍"));
        // The body line is matched as a substring of all the texts joined, because it is only part
        // of a longer text.
        assertTrue(AppRunner.texts(screen).toString().contains("签到榜：按本周在本版块签到的天数排名"));
    }

    @Test
    public void showsBothRankingsTheOwnRowAndOpensAProfile() {
        ActivityController<ToolHomeActivity> homeController = AppRunner.startHome();
        ToolHomeActivity home = homeController.get();
        // Users 2 and 3 are expected at the top of the sign-in and reward lists, and user 1 is the
        // one who logs in later.
        String first = LoginTest.user(2).get("nick").getAsString();
        String topReward = LoginTest.user(3).get("nick").getAsString();
        String me = LoginTest.user(1).get("nick").getAsString();

        // Logged out: the sign-in tab lists the board's rows, and no own row.
        CategoryDarenActivity rankings = openRankings(home);
        View signInBar = rankings.findViewById(R.id.sign_in_rl_bottom_bar);
        // The board's rows must load while the user is logged out.
        assertTrue("sign-in ranking rows", AppRunner.waitFor(() -> shows(rankings.findViewById(R.id.sign_in_list), first), 10000));
        // While logged out, the bottom bar that would hold the own row stays hidden.
        assertFalse(signInBar.isShown());

        // The reward tab.
        ViewPager pager = rankings.findViewById(R.id.pager);
        // Page 1 is the reward tab. The wait first checks that daren_list exists, as that page may
        // not be built yet.
        pager.setCurrentItem(1);
        assertTrue("reward ranking rows", AppRunner.waitFor(() -> rankings.findViewById(R.id.daren_list) != null
                && shows(rankings.findViewById(R.id.daren_list), topReward), 10000));

        // Logged in: the own row shows in the bottom bar with the user's week total.
        AccountModule.getInstance().login(LoginTest.user(1).get("account").getAsString(),
                LoginTest.user(1).get("password").getAsString());
        // login is not synchronous, so the test waits for isLogin before opening the rankings
        // again.
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
        // A new ranking screen is opened after login instead of reusing the first one.
        CategoryDarenActivity again = openRankings(home);
        // The own row must show the user's nick and a week total of 签到5天 on the sign-in tab, and
        // 50 on the reward tab.
        assertTrue("own sign-in row", AppRunner.waitFor(() -> again.findViewById(R.id.sign_in_rl_bottom_bar).isShown()
                && shows(again.findViewById(R.id.sign_in_rl_bottom_bar), me)
                && shows(again.findViewById(R.id.sign_in_rl_bottom_bar), "签到5天"), 10000));
        ((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(1);
        assertTrue("own reward row", AppRunner.waitFor(() -> again.findViewById(R.id.daren_rl_bottom_bar) != null
                && again.findViewById(R.id.daren_rl_bottom_bar).isShown()
                && shows(again.findViewById(R.id.daren_rl_bottom_bar), "50"), 10000));

        // Tapping the first reward row opens that user's profile.
        ListView list = ((PullToRefreshListView) again.findViewById(R.id.daren_list)).getRefreshableView();
        // Position 1: the pull-to-refresh list's header row comes first.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // Drains all started activities and keeps the last profile screen, so any other starts
        // queued before the click do not matter.
        Intent profile = null;
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents with no component are skipped. The profile class is matched by its name
            // suffix instead of by an imported class.
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith("profile.ProfileDetailActivity")) {
                profile = next;
            }
        }
        assertNotNull("a row opens the profile", profile);
        // USER_ID 3 is the user whose nick was read as topReward, the first reward row.
        assertEquals(3, profile.getLongExtra("USER_ID", 0));
    }
}
