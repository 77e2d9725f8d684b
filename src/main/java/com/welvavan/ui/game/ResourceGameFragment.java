/*
 * Fills the game hub's game tab: a filter header above a paged list of games. onCreateView builds
 * the header and adapter and calls requestFilters. The filter reply adds its category, tag and
 * order groups through addFilterGroup, then onFiltersReady loads page 0, and loads it again
 * whenever a filter changes. requestPage maps each header group's checked item through groupKinds
 * and remembers the filters and start it sent. The list reply is applied only if it matches those
 * values, so answers to older filter choices are dropped.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.UiHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.game.GameFilterConditionInfo;
import com.welvavan.module.game.ResourceListInfo;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The game tab of the game hub: the games of the category, tag and order picked in the filter
 * header, a page at a time. The filters come from the server and the last ones are kept.
 */
public class ResourceGameFragment extends ResourceListFragment {

    /**
     * Number of games asked for per page; the next start comes from each reply's start field.
     */
    private static final int PAGE_SIZE = 20;

    private ResourceFilterHeader filterHeader;
    private GameDownloadItemAdapter gameAdapter;
    /** What each filter group sets, in the header's order: "cate", "tag" or "order". */
    private final List<String> groupKinds = new ArrayList<>();
    /**
     * False until the filter groups are in the header; it decides whether onReload retries the
     * filters or the page.
     */
    private boolean filtersReady;
    private int cateId;
    private int tagId;
    private int order;
    /**
     * Start of the last request; a reply for any other start is ignored.
     */
    private int requestedStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(ModuleEvents.class, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        filterHeader = new ResourceFilterHeader(getActivity());
        gameAdapter = new GameDownloadItemAdapter(getActivity(), "game_page");
        View root = inflateList(inflater, container, filterHeader, gameAdapter);

        // A new view brings a new, empty header, so the group kinds and the ready flag start over
        // and the filters are fetched again.
        filtersReady = false;
        groupKinds.clear();
        requestFilters();
        showLoading();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return, so each row's download state is current.
        gameAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onReload() {
        super.onReload();
        if (filtersReady) {
            requestPage(0);
        } else {
            requestFilters();
        }
    }

    /**
     * Asks for the filter groups; their answer ends in {@link #onFiltersReady()}.
     */
    protected void requestFilters() {
        HomeResourceRequester.getInstance().requestGameFilterCondition();
    }

    /**
     * Adds a filter group with its first item checked, when it has items.
     */
    protected void addFilterGroup(String kind, List<GameFilterConditionInfo.Condition> conditions) {
        if (conditions == null) {
            return;
        }
        List<ResourceFilterHeader.FilterItem> items = new ArrayList<>();
        for (GameFilterConditionInfo.Condition condition : conditions) {
            // items.isEmpty() is true only for the first condition, so the first item of each
            // group starts checked.
            items.add(new ResourceFilterHeader.FilterItem(condition.name, condition.id, items.isEmpty()));
        }
        int groups = filterHeader.getGroupCount();
        filterHeader.addGroup(items);
        // The kind is recorded only if the header really gained a group, which keeps groupKinds
        // index i matched with header group i.
        if (filterHeader.getGroupCount() > groups) {
            groupKinds.add(kind);
        }
    }

    /**
     * The filters are in place: loads the first page, and again on every change of them.
     */
    protected void onFiltersReady() {
        filtersReady = true;
        filterHeader.showDivider();
        // The listener is set only once the groups exist, so building the header does not trigger
        // page loads.
        filterHeader.setOnFilterChangedListener(new ResourceFilterHeader.OnFilterChangedListener() {
            @Override
            public void onFilterChanged() {
                requestPage(0);
            }
        });
        requestPage(0);
    }

    @Override
    protected void requestPage(int start) {
        requestedStart = start;
        SparseArray checked = filterHeader.getCheckedItems();
        // The ids are reset first, so a group with no checked item sends 0. For example, category
        // 3 checked and no tag gives (3, 0, order).
        cateId = 0;
        tagId = 0;
        order = 0;
        for (int i = 0; i < groupKinds.size(); i++) {
            ResourceFilterHeader.FilterItem item = (ResourceFilterHeader.FilterItem) checked.get(i);
            if (item == null) {
                continue;
            }
            if ("cate".equals(groupKinds.get(i))) {
                cateId = item.value;
            } else if ("tag".equals(groupKinds.get(i))) {
                tagId = item.value;
            } else {
                // Any kind other than "cate" or "tag" sets the order.
                order = item.value;
            }
        }
        HomeResourceRequester.getInstance().requestResourceList(cateId, tagId, order, start, PAGE_SIZE);
    }

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 585)
        public void onRecvFilterCondition(boolean succ, GameFilterConditionInfo info, String msg) {
            // Only the game tab asks for these; the emulator tab has its own categories.
            if (filtersReady || ResourceGameFragment.this instanceof ResourceEmulatorFragment) {
                return;
            }
            if (succ) {
                AppPreferences.getInstance().setGameFilterCondition(info);
            } else {
                info = AppPreferences.getInstance().getGameFilterCondition();
            }
            // If the request fails and nothing is stored, the header stays without groups and page
            // 0 still loads with all ids 0.
            if (info != null) {
                addFilterGroup("cate", info.catelist);
                addFilterGroup("tag", info.taglist);
                addFilterGroup("order", info.orderlist);
            }
            onFiltersReady();
        }

        @EventNotifyCenter.MessageHandler(message = 586)
        public void onRecvResourceList(boolean succ, int cateId, int tagId, int order, int start,
                                       ResourceListInfo info, String msg) {
            // A reply for other filters than the current ones (or another tab's) is stale.
            if (cateId != ResourceGameFragment.this.cateId || tagId != ResourceGameFragment.this.tagId
                    || order != ResourceGameFragment.this.order || start != requestedStart || listView == null) {
                return;
            }
            listView.onRefreshComplete();
            if (succ) {
                loadMoreHelper.onLoadComplete();
                showContent();
                nextStart = info.start;
                more = info.more;
                // A reply with start 0 replaces the rows; any later start appends them, for
                // example a reply with start 20 after scrolling.
                gameAdapter.setData(info.gameapps, null, start == 0);
            } else {
                loadMoreHelper.onLoadFailed();
                // A failure before anything is shown brings up the failed view; later failures,
                // during refresh or paging, only show the message as a toast.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                } else {
                    UiHelper.showToast(getActivity(), msg);
                }
            }
        }
    };
}
