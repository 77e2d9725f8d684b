/*
 * Hosts a swipeable pager of resource lists under a titled bar that has a search button and an
 * upgrade-count badge. The pager adapter comes from createPagerAdapter, which returns null here,
 * so onCreate throws IllegalStateException unless a subclass returns an adapter. The badge is read
 * from TopicDataManager once in onCreate and again each time the module handler fires, between its
 * registration in onCreate and its removal in onDestroy. Tab colors come from theme attributes at
 * creation, and onThemeChanged asks the strip to refresh them.
 */
package com.welvavan.ui.game;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.data.topic.TopicDataManager;
import com.welvavan.db.LocalDbManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.module.ModuleEvents;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;

public class ResourceListActivity extends HTBaseLoadingActivity {

    /**
     * Self reference set in onCreate; it is used only when sizing the tab indicator.
     */
    private ResourceListActivity activity;
    protected SelectedViewPager viewPager;
    protected PagerSelectedAdapter pagerAdapter;
    protected PagerSlidingTabStrip slidingTab;

    private CallbackHandler moduleCallback = new CallbackHandler() {
        // Ignores any payload and recounts the upgrade badge.
        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshCount() {
            updateUpgradeBadge();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_list);
        activity = this;

        // Both views are set up after setContentView, because each looks up views in that layout;
        // the handler is registered only after the pager exists.
        initTitleBar();
        initViewPager();

        EventNotifyCenter.add(ModuleEvents.class, moduleCallback);
        LocalDbManager.getInstance().setCurrentUser(null);

        updateUpgradeBadge();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(moduleCallback);
    }

    private void initTitleBar() {
        setTitleText(getResources().getString(R.string.resource));
        View searchBtn = findViewById(R.id.sys_header_flright_img);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.startSearch(ResourceListActivity.this);
            }
        });
    }

    private void initViewPager() {
        viewPager = (SelectedViewPager) findViewById(R.id.view_pager);
        pagerAdapter = createPagerAdapter();
        // Fails fast at creation when no subclass supplied an adapter, rather than leaving an
        // empty pager.
        if(pagerAdapter == null) {
            throw new IllegalStateException("没有初始化Adapter");
        }
        viewPager.setAdapter(pagerAdapter);

        slidingTab = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);

        // Colors are read from theme attributes once here; later theme changes reach the strip
        // through notifyThemeChanged.
        slidingTab.setTextColor(ThemeUtils.getColor(this,android.R.attr.textColorSecondary));
        slidingTab.setIndicatorColor(ThemeUtils.getColor(this,R.attr.textColorGreen));
        slidingTab.setTextSize(DisplayUtils.dipToPx(this,15));

        slidingTab.setShouldExpand(true);
        slidingTab.setBackgroundResource(R.color.transparent);
        slidingTab.setDividerColor(getResources().getColor(R.color.transparent));
        slidingTab.setTextAllCaps(false);
        slidingTab.setIndicatorHeight(DisplayUtils.dipToPx(activity, 4));
        // Linked after the pager has its adapter, so the strip can build its tabs from it.
        slidingTab.setViewPager(viewPager);
        slidingTab.setSelectedTextColor(ThemeUtils.getColor(this,R.attr.textColorGreen));
    }

    /**
     * Hook for subclasses; it must return a non-null adapter or initViewPager throws.
     */
    protected PagerSelectedAdapter createPagerAdapter() {
        return null;
    }

    /**
     * Reads the count on each call. For example 120 shows 99+, 5 shows 5, and 0 or less hides the
     * badge.
     */
    private void updateUpgradeBadge() {
        int upgradeCounts = TopicDataManager.getInstance().getUpgradeCount();
        TextView tv = (TextView) findViewById(R.id.tv_dm);
        if (upgradeCounts > 0) {
            tv.setVisibility(View.VISIBLE);
            if (upgradeCounts > 99) {
                tv.setText("99+");
            } else {
                tv.setText(String.valueOf(upgradeCounts));
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);

        // Sets the window content background and the search icon from theme attributes.
        builder
                .setBackgroundColor(android.R.id.content, R.attr.backgroundDefault)
                    .setImageDrawable(R.id.sys_header_flright_img, R.attr.drawableTitleSearch)
        ;

    }

    @Override
    protected void onThemeChanged(int theme) {
        super.onThemeChanged(theme);
        // slidingTab is only set in initViewPager, so a theme change before that point is ignored.
        if (slidingTab!=null){
            slidingTab.notifyThemeChanged();
        }
    }
}
