/*
 * Shows a paged, pull-to-refresh list of detail entries for one spec item passed in as a
 * parcelable argument. onCreateView wires the list and adapter, then either asks AreaDetailManager
 * for the first page or restores the last response from saved state. Pull-to-refresh reloads from
 * offset 0, and LoadMoreHelper asks for the next page when scrolling reaches the end. Responses
 * arrive asynchronously at detailSpecHandler, registered with EventNotifyCenter from onCreate
 * until onDestroy. It stops the refresh indicator, updates detailSpecInfo and hands its topiclist
 * to the adapter. detailSpecInfo is the state that the load-more listener reads and the handler
 * writes.
 */
package com.welvavan.ui.area.detail;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.GameSpecInfo;
import com.welvavan.module.area.detail.AreaDetailManager;
import com.welvavan.module.area.detail.GameDetailSpecInfo;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.utils.LoadMoreHelper;

public class SpecFragment extends BaseFragment
{
    /**
     * Number of entries requested per load; onRecvDetailSpec also uses it as the threshold that
     * tells a first page from a later one.
     */
    private final static int PAGE_SIZE = 20;

    /**
     * Bundle keys under which onSaveInstanceState keeps the last response and the spec item, so a
     * recreated view can show them without reloading.
     */
    private final static String DATA_KEY = "GAME_SPEC_DATA";

    private final static String INFO_KEY = "GAME_SPEC_INFO";

    /**
     * Stores the item under the "game_spec" argument key, which onCreateView reads back; with a
     * null item no request is ever made.
     */
    public static SpecFragment newInstance(GameSpecInfo.GameSpecItemInfo item)
    {
        SpecFragment instance = new SpecFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("game_spec", item);
        instance.setArguments(bundle);
        return instance;
    }

    private PullToRefreshListView refreshListView;

    private SpecAdapter specAdapter;

    private LoadMoreHelper loadMoreHelper;

    private GameSpecInfo.GameSpecItemInfo specItemInfo;

    /**
     * Last merged response: a first page replaces it and later pages extend it; it supplies the
     * next load-more offset and the more flag.
     */
    private GameDetailSpecInfo detailSpecInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering here and removing in onDestroy keeps the handler receiving responses for the
        // whole life of the fragment, across view recreation.
        EventNotifyCenter.add(ModuleEvents.class, detailSpecHandler);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(detailSpecHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_game_spec, container, false);
        refreshListView =
                (PullToRefreshListView)view.findViewById(R.id.game_listview);
        specAdapter = new SpecAdapter(getActivity());
        refreshListView.getRefreshableView().setSelector(
                getResources().getDrawable(R.drawable.bglistitem_selector_topic));
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Refresh always restarts at offset 0, so its response replaces the list shown.
                if (specItemInfo != null) {
                    AreaDetailManager.getInstance().loadDetailSpec(specItemInfo.id, 0, PAGE_SIZE);
                }
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click position is shifted down by one to get the adapter index. Open models
                // 1 to 4 each open the tool item with the entry's own model, and any other value
                // does nothing.
                if (specAdapter != null) {
                    GameDetailSpecInfo.GameDetailSpecItemInfo itemInfo =
                            specAdapter.getItemAt(position - 1);
                    if (itemInfo != null) {
                        switch (itemInfo.openModel) {
                            case 1:
                                UiHelper.openToolItem(getActivity(), itemInfo.id, itemInfo.name,
                                        itemInfo.desc, itemInfo.openModel);
                                break;
                            case 2:
                                UiHelper.openToolItem(getActivity(), itemInfo.id, itemInfo.name,
                                        itemInfo.desc, itemInfo.openModel);
                                break;
                            case 3:
                                UiHelper.openToolItem(getActivity(), itemInfo.id, itemInfo.name,
                                        itemInfo.desc, itemInfo.openModel);
                                break;
                            case 4:
                                UiHelper.openToolItem(getActivity(), itemInfo.id, itemInfo.name,
                                        itemInfo.desc, itemInfo.openModel);
                                break;
                        }
                    }
                }
            }
        });
        refreshListView.setAdapter(specAdapter);

        if (getArguments() != null) {
            specItemInfo = getArguments().getParcelable("game_spec");
        }

        // A fresh start loads the first page and shows the refresh indicator; a recreation reuses
        // the saved response and issues no request.
        if (savedInstanceState == null) {
            if (specItemInfo != null) {
                AreaDetailManager.getInstance().loadDetailSpec(specItemInfo.id, 0, PAGE_SIZE);
                refreshListView.setRefreshing();
            }
        } else {
            detailSpecInfo = savedInstanceState.getParcelable(DATA_KEY);
            specItemInfo = savedInstanceState.getParcelable(INFO_KEY);
            if (detailSpecInfo != null) {
                specAdapter.updateData(detailSpecInfo.topiclist, true);
            }
        }

        loadMoreHelper = new LoadMoreHelper(refreshListView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore()
            {
                // Requests the page starting at the offset that the last stored response reported.
                if (specItemInfo != null) {
                    AreaDetailManager.getInstance().loadDetailSpec(specItemInfo.id,
                            detailSpecInfo.start, PAGE_SIZE);
                }
            }

            @Override
            public boolean hasMore()
            {
                // With no response yet, this marks loading as done and reports no more pages;
                // otherwise a more value above zero means another page exists.
                if (detailSpecInfo == null) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                }

                return detailSpecInfo.more > 0;
            }
        });

        refreshListView.setOnScrollListener(loadMoreHelper);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(DATA_KEY, detailSpecInfo);
        outState.putParcelable(INFO_KEY, specItemInfo);
    }

    private CallbackHandler detailSpecHandler = new CallbackHandler(){

        @EventNotifyCenter.MessageHandler(message = 516)
        public void onRecvDetailSpec(GameDetailSpecInfo info)
        {
            Logger.i(SpecFragment.this, "onRecvDetailSpec info = " + info);
            // The indicator is stopped before any check, so a failed response still ends the
            // refresh.
            refreshListView.onRefreshComplete();
            // A failed response only tells LoadMoreHelper that the load failed, and the list shown
            // stays as it was.
            if (specAdapter == null || !info.isSucc()) {
                loadMoreHelper.onLoadFailed();
                return;
            }
            loadMoreHelper.onLoadComplete();
            // A response whose start is above PAGE_SIZE, e.g. 40, is a later page: its offset and
            // more flag are copied and its entries appended. A start of 20 or less is a first
            // page, which replaces the stored response.
            if (info.start > PAGE_SIZE) {
                detailSpecInfo.start = info.start;
                detailSpecInfo.more = info.more;
                detailSpecInfo.topiclist.addAll(info.topiclist);
            } else {
                detailSpecInfo = info;
            }
            specAdapter.updateData(detailSpecInfo.topiclist, true);
        }
    };
}
