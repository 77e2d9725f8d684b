/*
 * Builds a two-tab resource screen on top of the sliding tab and view pager that
 * ResourceListActivity provides. It sets the title and the tab divider color, and it supplies an
 * adapter whose first page is a ResourceNewToolFragment and whose later pages are
 * ResourceRingFragment instances. It reports each tab selection to EventTracker. The tab count and
 * the tab titles both come from one two-element array, so they cannot drift apart.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.welvavan.EventTracker;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.simple.colorful.ThemeUtils;

/**
 * 资源-工具/铃声页面
 */
public class ResourceToolRingActivity extends ResourceListActivity {

    /**
     * Assumes super.onCreate has already set up slidingTab and viewPager; both are used right after
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("资源");
        slidingTab.setDividerColor(ThemeUtils.getColor(this, R.attr.splitColor));

        trackPageChanges();
    }

    /**
     * 统计Tab页切换点击
     */
    private void trackPageChanges() {
        // Of the three callbacks, only onPageSelected does anything. Drags and settle states are
        // not tracked, so a tab is counted once per selection whether it was reached by a tap or a
        // swipe.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only two pages exist, so the else branch covers position 1, the ring tab.
                if (position==0) {
                    EventTracker.getInstance().trackEvent("click_resource_page_tab_tool");
                }else {
                    EventTracker.getInstance().trackEvent("click_resource_page_tab_ring");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected PagerSelectedAdapter createPagerAdapter() {
        // Overrides the base hook so that this screen's pages come from the nested adapter below.
        return new ResourceToolRingAdapter(getSupportFragmentManager());
    }

    private static class ResourceToolRingAdapter extends PagerSelectedAdapter {

        private static final String[] pageTitles = {"工具", "铃声"};

        public ResourceToolRingAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public PagerFragment getItem(int position) {
            BaseLoadingFragment fragment;
            // The default branch takes every position except 0. With getCount returning 2, that
            // only ever means position 1.
            switch (position) {
                case 0:
                    fragment = ResourceNewToolFragment.newInstance();
                    break;
                default:
                    fragment = new ResourceRingFragment();
                    break;

            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position must be 0 or 1. Any other index throws ArrayIndexOutOfBoundsException.
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
