/*
 * Shows a four-page tabbed screen built on ResourceListActivity. After super.onCreate it styles
 * the inherited slidingTab, configures the inherited viewPager, and logs an analytics event when
 * certain tabs are selected. The private adapter maps each page position to a title resource and
 * to a new fragment of the matching kind. createPagerAdapter supplies that adapter.
 */
package com.welvavan.ui.game;

import com.welvavan.bbs.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.welvavan.EventTracker;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.simple.colorful.ThemeUtils;

public class ResourceGameActivity extends ResourceListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("游戏");

        slidingTab.setTextColor(ThemeUtils.getColor(this, R.attr.resource_game_sliding_text_color));
        slidingTab.setIndicatorColor(ThemeUtils.getColor(this, R.attr.textColorGreen));
        slidingTab.setDividerColor(ThemeUtils.getColor(this, R.attr.splitColor));

        // With four pages, a limit of 3 keeps every page's fragment alive from any position, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        // The starting page comes from the "showpage" intent extra and defaults to the first page.
        viewPager.setCurrentItem(this.getIntent().getIntExtra("showpage", 0));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1, the subscription page, logs no event.
                if (position == 0) {
                    EventTracker.getInstance().trackEvent("click_game_page_tab_game");
                } else if (position == 2) {
                    EventTracker.getInstance().trackEvent("click_game_page_tab_emulator");
                } else if (position == 3) {
                    EventTracker.getInstance().trackEvent("click_game_page_tab_special");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private static class ResourceGameAdapter extends PagerSelectedAdapter {
        private Context context;

        /**
         * The order must match the cases in getItem: 0 game, 1 subscribe, 2 emulator, 3 topic.
         * getCount takes the page count from this array's length.
         */
        private static final int[] pageTitles = new int[] {
            R.string.game,
            R.string.game_subscribe,
            R.string.emulator,
            R.string.topic
        };

        public ResourceGameAdapter(Context context, FragmentManager fm) {
            super(fm);

            this.context = context;
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(pageTitles[position]);
        }

        /**
         * Creates a new fragment on every call; any index outside 0 to 3 yields null.
         */
        @Override
        public PagerFragment getItem(int i) {
            BaseLoadingFragment fragment;

            switch (i) {
                case 0:
                    fragment = new ResourceGameFragment();
                    break;
                case 1:
                    fragment = new ResourceSubscribeFragment();
                    break;
                case 2:
                    fragment = new ResourceEmulatorFragment();
                    break;
                case 3:
                    fragment = new ResourceTopicFragment();
                    break;
                default:
                    fragment = null;
                    break;
            }

            return fragment;
        }
    }

    @Override
    protected PagerSelectedAdapter createPagerAdapter()
    {
        // Passes the activity as the Context for title lookups and the support fragment manager
        // for the page fragments.
        return new ResourceGameAdapter(this, getSupportFragmentManager());
    }


    @Override
    protected void onDestroy()
    {
        // Only delegates to the base class.
        super.onDestroy();
    }
}
