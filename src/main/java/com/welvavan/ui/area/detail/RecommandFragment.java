/*
 * Shows recommended articles and a menu for one game area in a pull-to-refresh list with paging. A
 * pull refresh asks AreaDetailManager for the first page. LoadMoreHelper, installed as the list's
 * scroll listener, calls hasMore and then onLoadMore to request the next page from the last saved
 * start value. Results arrive as message 514 through a callback that is registered for the
 * fragment's lifetime. A first page replaces recommendInfo, a later page is merged into it, and
 * the adapter is refilled from the merged lists. recommendInfo and the spec item are saved across
 * recreation.
 */
package com.welvavan.ui.area.detail;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.GameSpecInfo;
import com.welvavan.module.area.detail.AreaDetailManager;
import com.welvavan.module.area.detail.GameRecommendInfo;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.utils.LoadMoreHelper;

public class RecommandFragment extends BaseFragment {

    private static final String RECOMMEND_DATA_KEY = "GAME_RECOMMEND_DATA";
    private static final String RECOMMEND_INFO_KEY = "GAME_RECOMMEND_INFO";
    /**
     * Each request asks for 20 items, and the callback also uses this value to tell a later page
     * from the first one.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView listView;
    private RecommendAdapter adapter;
    private LoadMoreHelper scrollListener;
    private GameRecommendInfo recommendInfo;
    private GameSpecInfo.GameSpecItemInfo specItem;
    private ViewGroup mContainer;

    public static RecommandFragment newInstance(GameSpecInfo.GameSpecItemInfo item) {
        RecommandFragment fragment = new RecommandFragment();
        Bundle args = new Bundle();
        args.putParcelable(GameStrategyActivity.GAME_SPEC_KEY, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback stays registered from onCreate until onDestroy.
        EventNotifyCenter.add(ModuleEvents.class, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_recomment, container, false);

        mContainer = (ViewGroup) view.findViewById(R.id.container);

        listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);
        adapter = new RecommendAdapter(getActivity());

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (specItem != null) {
                    // A refresh always restarts from start 0, so its response replaces everything
                    // shown.
                    AreaDetailManager.getInstance()
                            .loadRecommend(0, PAGE_SIZE, specItem.id);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long l) {
            }
        });

        // A transparent selector means pressed rows show no highlight.
        listView.getRefreshableView().setSelector(
                new ColorDrawable(getResources().getColor(R.color.transparent)));
        listView.setAdapter(adapter);

        Bundle args = getArguments();
        if (args != null) {
            specItem = args.getParcelable(GameStrategyActivity.GAME_SPEC_KEY);
        }

        // Only a fresh creation loads data; a recreated fragment shows the saved recommendInfo
        // instead.
        if (savedInstanceState == null) {
            if (specItem != null) {
                AreaDetailManager.getInstance().loadRecommend(0, PAGE_SIZE, specItem.id);
                listView.setRefreshing();
            }
        } else {
            recommendInfo = savedInstanceState.getParcelable(RECOMMEND_DATA_KEY);
            specItem = savedInstanceState.getParcelable(RECOMMEND_INFO_KEY);
            if (recommendInfo != null) {
                // Passing true makes the adapter replace its content with both saved lists.
                adapter.setItems(recommendInfo.articlelist, recommendInfo.menulist, true);
            }
        }

        // The helper watches the inner ListView, and it is installed as the wrapper's scroll
        // listener further down.
        scrollListener = new LoadMoreHelper(listView.getRefreshableView());
        scrollListener.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (specItem != null) {
                    // With no data yet, paging starts at 0, which is the same request a refresh
                    // makes.
                    int startPage = 0;
                    if (recommendInfo != null) {
                        // The start value from the last merged response is sent as the start of
                        // the next request.
                        startPage = recommendInfo.start;
                    }
                    AreaDetailManager.getInstance().loadRecommend(startPage, PAGE_SIZE,
                            specItem.id);
                }
            }

            @Override
            public boolean hasMore() {
                boolean hasMore = false;
                // With no data, the helper is told the load is finished and false is returned, so
                // no page request follows.
                if (recommendInfo == null) {
                    scrollListener.onLoadComplete();
                } else if (recommendInfo.more > 0) {
                    hasMore = true;
                }
                return hasMore;
            }
        });
        listView.setOnScrollListener(scrollListener);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(RECOMMEND_DATA_KEY, recommendInfo);
        outState.putParcelable(RECOMMEND_INFO_KEY, specItem);
    }

    private CallbackHandler callback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 514)
        public void onRecvRecommendInfo(GameRecommendInfo info) {
            Logger.i(RecommandFragment.this, "onRecvRecommendInfo info = " + info);
            // The spinner is stopped for every response, including responses to load-more
            // requests.
            listView.onRefreshComplete();
            if (adapter != null && info.isSucc()) {
                // The helper's loading state is ended before the new data is merged.
                scrollListener.onLoadComplete();
                // a later page is appended to the data already shown
                if (info.start > PAGE_SIZE) {
                    // For example, a response with start 40 exceeds PAGE_SIZE 20 and is merged
                    // here. This branch relies on an earlier page having already set
                    // recommendInfo.
                    recommendInfo.start = info.start;
                    recommendInfo.more = info.more;
                    // Only articles are appended; menulist stays as the first page delivered it.
                    recommendInfo.articlelist.addAll(info.articlelist);
                } else {
                    // A start of 20 or less counts as a first page and replaces all data,
                    // including the menu.
                    recommendInfo = info;
                }
                // The merged lists are passed with true so the adapter replaces its rows rather
                // than adding duplicates.
                adapter.setItems(recommendInfo.articlelist, recommendInfo.menulist, true);
            } else {
                // This path also runs when adapter is null, whether or not the load succeeded.
                scrollListener.onLoadFailed();
            }
        }
    };
}
