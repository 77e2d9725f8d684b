/*
 * Shows a user's comments in a three-tab pager for posts, game comments and news. Each tab is a
 * fragment built for the same user id. The id comes from the "userid" intent extra on first launch
 * and from saved state after recreation, and it decides both the title and what every tab loads.
 * Switching tabs sends a tracking event named after the tab.
 */
package com.welvavan.ui.profile;

import com.welvavan.bbs.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvavan.EventTracker;
import com.welvavan.data.AccountManager;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.ui.area.news.ProfileNewsCommentFragment;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.HTBasePagerActivity;

public class ProfileCommentListActivity extends HTBasePagerActivity {
    private static final String TAG = "ProfileCommentListActivity";
    /**
     * Bundle key that carries userId across recreation.
     */
    private static final String USER_ID_KEY = "USER_ID";

    private Context mContext;

    /**
     * Stays 0 when the intent carries no "userid" extra.
     */
    private long userId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // A non-null bundle means the activity is being recreated, so the id saved in
        // onSaveInstanceState is used instead of the intent extra.
        if (savedInstanceState == null) {
            userId = getIntent().getLongExtra("userid", 0);
        } else {
            //if screen changed
            userId = savedInstanceState.getLong(USER_ID_KEY, 0);
        }

        initTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(USER_ID_KEY, userId);
    }

    private void initTitle() {
        headerActionView.setVisibility(View.GONE);
        // Compares against the logged-in account's id: a match picks the "my comments" string, and
        // anything else picks the "his comments" string.
        setTitleText(getResources().getString(userId == AccountManager.getInstance().getUserid()
                ? R.string.my_comments : R.string.his_comments));
    }

    private PagerSelectedAdapter pagerAdapter;

    @Override
    protected void initPager() {
        // Built once and reused if initPager runs again, so the pager keeps the same adapter
        // instance.
        if (pagerAdapter == null) {
            pagerAdapter = new PagerSelectedAdapter(getSupportFragmentManager()) {
                @Override
                public PagerFragment getItem(int position) {
                    BaseLoadingFragment fragment = null;
                    switch (position) {
                        case 0: // 主题
                            fragment = ProfilePostCommentFragment.newInstance(userId);
                            break;
                        case 1: // 游戏评论
                            fragment = ProfileGameCommentFragment.newInstance(userId);
                            break;
                        // Position 2, and any position past it, gets the news fragment; getCount
                        // keeps positions within 0 to 2.
                        default: // 资讯
                            fragment = ProfileNewsCommentFragment.newInstance(userId);
                            break;
                    }
                    return fragment;
                }

                @Override
                public int getCount() {
                    return 3;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    String title = "帖子";
                    switch (position) {
                        case 0:
                            title = "帖子";
                            break;
                        case 1:
                            title = "游戏";
                            break;
                        default:
                            title = "资讯";
                            break;
                    }
                    return title;
                }
            };
        }
        // With three pages, no tab is ever more than two pages from the current one, so a limit of
        // three keeps all three fragments alive while switching.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        addPageChangeListener();
    }

    private void addPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 report the news tab, matching the pager's default
                // case.
                if (position == 0) {
                    EventTracker.getInstance().trackEvent("click_personal_comment_tab_topic");
                } else if (position == 1) {
                    EventTracker.getInstance().trackEvent("click_personal_comment_tab_game");
                } else {
                    EventTracker.getInstance().trackEvent("click_personal_comment_tab_news");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}
