/*
 * Pages through one category's articles. Requests go to AreaDetailManager, and results come back
 * asynchronously to categoryListCallback as message 525 through EventNotifyCenter. The callback
 * merges each page into detailInfo and redraws the adapter from it. Pull-to-refresh restarts from
 * offset 0, and LoadMoreHelper asks for the next page at the offset held in detailInfo. The
 * category id and the loaded data survive recreation through the saved-instance bundle.
 */
package com.welvavan.ui.area.category;

import com.welvavan.bbs.R;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.detail.AreaDetailManager;
import com.welvavan.module.area.detail.GameCategoryDetailListInfo;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.utils.LoadMoreHelper;

public class GameCategoryListFragment extends BaseFragment {

    /**
     * Number of articles asked for per request; it is also the threshold for deciding whether a
     * response is appended or replaces the list.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView listView;

    private GameCategoryListAdapter adapter;

    private LoadMoreHelper loadMoreHelper;

    private GameCategoryDetailListInfo detailInfo;

    private final static String KEY_SPECIAL_ID = "SPECIAL_ID";
    private final static String KEY_SPECIAL_DATA = "SPECIAL_DATA";

    private int categoryId;

    public static GameCategoryListFragment newInstance(int id) {
        GameCategoryListFragment fragment = new GameCategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SPECIAL_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, so a response for this category can arrive
        // while no request from this fragment is pending.
        EventNotifyCenter.add(ModuleEvents.class, categoryListCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(categoryListCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_zone_1, container, false);

        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        listView.getRefreshableView().setSelector(new ColorDrawable(
                getResources().getColor(R.color.transparent)));
        adapter = new GameCategoryListAdapter(getActivity());
        listView.setAdapter(adapter);

        // A fresh start requests the first page. A restore reuses the saved id and data without
        // asking again.
        if (savedInstanceState == null) {
            categoryId = getArguments().getInt(KEY_SPECIAL_ID);
            AreaDetailManager.getInstance().requestDetailList(categoryId, 0, PAGE_SIZE);
        } else {
            categoryId = savedInstanceState.getInt(KEY_SPECIAL_ID);
            detailInfo = (GameCategoryDetailListInfo) savedInstanceState.getParcelable(KEY_SPECIAL_DATA);
            // the state may have been saved before the first page arrived
            if (detailInfo != null) {
                adapter.updateData(detailInfo.articlelist, true);
            }
        }

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refresh always asks for the first page from offset 0.
                AreaDetailManager.getInstance().requestDetailList(categoryId, 0, PAGE_SIZE);
            }
        });

        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Before any data has arrived, loading starts at 0; after that it starts at the
                // start value kept from the last response.
                int start = detailInfo == null ? 0 : detailInfo.start;
                AreaDetailManager.getInstance().requestDetailList(categoryId, start, PAGE_SIZE);
            }

            @Override
            public boolean hasMore() {
                // With no data yet, this reports no more pages and resets the helper. Otherwise a
                // positive more count means further pages exist.
                boolean hasMore = false;
                if (detailInfo == null) {
                    loadMoreHelper.onLoadComplete();
                } else if  (detailInfo.more > 0) {
                    hasMore = true;
                }
                return hasMore;
            }
        });

        listView.setOnScrollListener(loadMoreHelper);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // detailInfo may still be null here; the restore path in onCreateView checks for that.
        outState.putParcelable(KEY_SPECIAL_DATA, detailInfo);
        outState.putInt(KEY_SPECIAL_ID, categoryId);
    }

    private CallbackHandler categoryListCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 525)
        public void onRecvCategoryDetailList(GameCategoryDetailListInfo info, int id) {
            Logger.i(GameCategoryListFragment.this, "onRecvCategoryDetailList info = " + info + ", id = " + id);
            // Another category's page, for a list open on another screen.
            if (id != categoryId) {
                return;
            }
            listView.onRefreshComplete();
            // On failure the helper is told and detailInfo is left as it was.
            if (adapter == null || !info.isSucc()) {
                loadMoreHelper.onLoadFailed();
                return;
            }

            loadMoreHelper.onLoadComplete();
            // A response whose start exceeds PAGE_SIZE is appended to the current data, and
            // anything else replaces it. For example, start 20 replaces the list and start 40 is
            // appended.
            if (info.start > PAGE_SIZE) {
                detailInfo.start = info.start;
                detailInfo.more = info.more;
                detailInfo.articlelist.addAll(info.articlelist);
            } else {
                detailInfo = info;
            }

            // The adapter is reset with the whole merged list each time, not just the new page.
            adapter.updateData(detailInfo.articlelist, true);
        }
    };

}
