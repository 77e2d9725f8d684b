/*
 * Keeps an editable list of up to eight places the user has been, shown in a list where each row
 * can be swiped to delete. The list comes from the saved instance state if there is one, otherwise
 * from the intent extra, otherwise it starts empty. The add button opens the place search screen,
 * whose row click sends event 1292 with true and a city name; notifyHandler appends that city
 * unless it is a duplicate or the list is full. Swipe deletions remove the city from both the
 * adapter and cities, and onDestroy publishes the final list as event 1293.
 */
package com.welvavan.ui.profile.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.profile.edit.BeenPlaceAdapter;
import com.welvavan.widget.swipebacklayout.SwipeBackLayout;
import com.welvavan.widget.swipemenulistview.MenuCreator;
import com.welvavan.widget.swipemenulistview.SwipeMenu;
import com.welvavan.widget.swipemenulistview.SwipeMenuItem;
import com.welvavan.widget.swipemenulistview.SwipeMenuListView;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;

import java.util.ArrayList;

/**
 * 个人资料之去过的地方
 */
public class BeenPlaceActivity extends HTBaseActivity
{
    /**
     * The same key is used for the incoming intent extra and for the saved-state bundle, so a
     * recreated activity reads its list back under the same name.
     */
    public static final String EXTRA_BEEN_LOCATION = "BEEN_LOCATION";

    private final String TAG = "BeenPlaceActivity";

    /**
     * The cap is checked in onRecvAddCity, and the toast text there hard-codes the same number.
     */
    public final int maxCities = 8;

    private Context mContext;
    private TextView emptyTipView;
    private SwipeMenuListView listView;

    private ArrayList<String> cities;
    private BeenPlaceAdapter adapter;

    // 菜单创建者负责为每个item创建 滑动菜单
    private MenuCreator menuCreator = new MenuCreator()
    {

        @Override
        public void create(SwipeMenu menu)
        {
            // 创建删除item
            SwipeMenuItem openItem = new SwipeMenuItem(mContext);
            openItem.setBackground(ThemeUtils.getAttrDrawable(mContext, R.attr.backgroundRemove));
            // The menu width is 59 dp converted to pixels for the screen density, for example 118
            // px at a density of 2.
            openItem.setWidth(DisplayUtils.dipToPx(mContext, 59));
            openItem.setTitle("删除");
            openItem.setTitleSize(16);
            openItem.setTitleColor(ThemeUtils.getColor(mContext, R.attr.remove_text_color));
            menu.addMenuItem(openItem);
        }

    };

    /**
     * Registered in onCreate and removed in onDestroy, so it hears events only while this screen
     * exists.
     */
    private CallbackHandler notifyHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 1292)
        public void onRecvAddCity(boolean isAdd, String city)
        {
            if (isAdd) {
                // The duplicate check runs before the size check, so adding an existing city to a
                // full list shows the duplicate toast, not the limit toast.
                if (cities.contains(city)) {
                    UiHelper.showToast(mContext, "该城市已添加过");
                } else {
                    // With maxCities at 8, a ninth distinct city returns here before refreshTitle,
                    // and the list and title stay as they were.
                    if (cities.size() == maxCities) {
                        UiHelper.showToast(mContext, "最多可以添加8个地方");
                        return;
                    }

                    cities.add(city);
                    adapter.updateData(cities, true);
                }
            }

            // This also runs when isAdd is false, so such an event only refreshes the title and
            // the empty tip.
            refreshTitle();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_been_place);
        mContext = this;

        EventNotifyCenter.add(ModuleEvents.class, notifyHandler);

        if (savedInstanceState == null) {
            cities = getIntent().getStringArrayListExtra(EXTRA_BEEN_LOCATION);
        } else {
            cities = savedInstanceState.getStringArrayList(EXTRA_BEEN_LOCATION);
        }
        // Neither the intent nor the bundle may carry the list. An empty list keeps cities
        // non-null for refreshTitle, the handler and onDestroy, which all read it.
        if (cities == null) {
            cities = new ArrayList<>();
        }

        // The order matters: initListView must set listView and emptyTipView before
        // initListListener and initAdapter use them, and initAdapter calls refreshTitle.
        initTitleBar();
        initListView();
        initListListener();
        initAdapter();
    }

    private void initTitleBar()
    {
        headerActionView.setVisibility(View.GONE);
        headerExtraView.setVisibility(View.GONE);
        headerLeftView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventTracker.getInstance().trackEvent("click_been_places_edit_back");
                finish();
            }
        });
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("添加");
        titleRightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UiHelper.openAddBeenPlace(mContext);
                EventTracker.getInstance().trackEvent("click_been_places_edit_add");
            }
        });
    }

    private void initListView()
    {
        listView = findViewById(R.id.list);
        emptyTipView = findViewById(R.id.tv_no_resource_tip);
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener()
        {
            @Override
            public void onScrollStateChange(int state, float scrollPercent)
            {

            }

            @Override
            public void onEdgeTouch(int edgeFlag)
            {
                // Only edge flag 1 is tracked, under the same event name as the back button and
                // onBackPressed.
                if (edgeFlag == 1) {
                    EventTracker.getInstance().trackEvent("click_been_places_edit_back");
                }
            }

            @Override
            public void onScrollOverThreshold()
            {

            }
        });
    }

    private void initListListener()
    {
        // 点击滑动菜单删除城市
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                switch (index) {
                    case 0: {
                        // The city is read before removeItem, while the position still points at
                        // the swiped row; cities.remove then drops the first equal string.
                        String city = (String) adapter.getItem(position);
                        adapter.removeItem(position);
                        cities.remove(city);
                        refreshTitle();
                        break;
                    }
                }
                return false;
            }
        });
    }

    private void initAdapter()
    {
        adapter = new BeenPlaceAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setMenuCreator(menuCreator);
        adapter.updateData(cities, true);
        refreshTitle();
    }

    private void refreshTitle()
    {
        // For example, three cities give the title "去过的地方( 3 )".
        setTitleText("去过的地方( " + cities.size() + " )");
        if (CollectionUtils.isEmpty(cities)) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed()
    {
        EventTracker.getInstance().trackEvent("click_been_places_edit_back");
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // 把编辑后的城市列表通知出去
        EventNotifyCenter.notifyEvent(ModuleEvents.class, 1293, cities);
        // The list is sent before super.onDestroy and before the handler is removed, whether the
        // user left by the back button, system back or a swipe.
        super.onDestroy();
        EventNotifyCenter.remove(notifyHandler);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves additions and deletions across recreation; onCreate reads this bundle in
        // preference to the intent.
        outState.putStringArrayList(EXTRA_BEEN_LOCATION,cities);
    }


    @Override
    protected void onThemeChanged(int themeId)
    {
        super.onThemeChanged(themeId);
        // adapter stays null until initAdapter has run, so a theme change before that point is
        // skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void applyTheme(ThemeBuilder builder)
    {
        super.applyTheme(builder);
        // Tints the empty tip's text and its compound drawable from theme attributes, so they
        // follow theme switches.
        builder
            .setTextColor(R.id.tv_no_resource_tip, android.R.attr.textColorTertiary)
            .setCompoundDrawable(R.id.tv_no_resource_tip, R.attr.ic_been_place_empty, 0);
    }
}
