/*
 * Shows a user's favourites in two pager tabs, games and topics, for the user id passed in the
 * "userid" extra. The topics fragment is kept in a field so that key presses are offered to it
 * first. The title depends on whether the shown user is the signed-in one.
 */
package com.welvavan.ui.profile;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvavan.data.AccountManager;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.ui.base.HTBasePagerActivity;

/**
 * A user's favourites (extra "userid"): games and topics tabs. Back first leaves the topics' edit
 * mode.
 */
public class ProfileFavorActivity extends HTBasePagerActivity {

    private long userId;
    private TopicFavorFragment topicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the id is already set if initPager runs during that call.
        userId = getIntent().getLongExtra("userid", 0);
        super.onCreate(savedInstanceState);
        setTitleText(userId == AccountManager.getInstance().getUserid() ? "我的收藏" : "TA的收藏");
    }

    @Override
    protected void initPager() {
        // This one instance is returned for position 1 and used by onKeyDown, while the games
        // fragment is made anew on each getItem.
        topicFragment = TopicFavorFragment.newInstance(userId);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                return position == 0 ? ResourceFavorFragment.newInstance(userId) : topicFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "游戏" : "帖子";
            }
        });
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the topics fragment handles goes no further; any other key gets the normal
        // handling. topicFragment is set in initPager, so this relies on initPager having run.
        return topicFragment.handleBackKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
