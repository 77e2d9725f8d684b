package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.FrameworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.module.GameInfo;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.LoadMoreHelper;

import java.util.List;

/**
 * A game hub tab with a list pulled down to refresh and paged as it scrolls; the tab asks for a
 * page from a start and keeps nextStart and more from each reply. Its rows follow their downloads:
 * the download and order events redraw the list's adapter.
 */
public abstract class ResourceListFragment extends BaseLoadingFragment {

    protected PullToRefreshListView listView;
    protected LoadMoreHelper loadMoreHelper;
    protected int nextStart;
    protected int more;
    private BaseAdapter rowAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(ControllerEvents.class, orderCallback);
        EventNotifyCenter.add(FrameworkEvents.class, noopsycheCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(orderCallback);
        EventNotifyCenter.remove(noopsycheCallback);
    }

    /**
     * The tab's view: the list with header (when not null) and adapter, refreshed from page 0 and
     * paged from nextStart while more is above 0.
     */
    protected View inflateList(LayoutInflater inflater, ViewGroup container, View header, BaseAdapter adapter) {
        rowAdapter = adapter;
        View root = inflater.inflate(R.layout.include_resource_category, container, false);
        root.findViewById(R.id.tv_load).setVisibility(View.GONE);
        listView = (PullToRefreshListView) root.findViewById(R.id.game_listview);
        if (header != null) {
            listView.getRefreshableView().addHeaderView(header);
        }
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestPage(0);
            }
        });
        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestPage(nextStart);
            }

            @Override
            public boolean hasMore() {
                return more > 0;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
        return root;
    }

    protected abstract void requestPage(int start);

    /** A tap on the failed view asks for the first page again. */
    @Override
    protected void onReload() {
        super.onReload();
        requestPage(0);
    }

    /**
     * Shows a page's answer: a successful one puts its games and posts in the adapter (replacing
     * the rows on the first page) and keeps next and more for paging; a failure shows the load
     * failure while nothing is shown yet, or the message.
     */
    protected void showPage(boolean succ, GameDownloadItemAdapter adapter, List<GameInfo> games,
                            List<TopicItem> posts, boolean first, int next, int more, String msg) {
        listView.onRefreshComplete();
        if (succ) {
            loadMoreHelper.onLoadComplete();
            showContent();
            nextStart = next;
            this.more = more;
            adapter.setData(games, posts, first);
        } else {
            loadMoreHelper.onLoadFailed();
            if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                showLoadFailed();
            } else {
                UiHelper.showToast(getActivity(), msg);
            }
        }
    }

    private void redrawRows() {
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    private CallbackHandler noopsycheCallback = new CallbackHandler() {
        @MessageHandler(message = 270)
        public void onReceiveNoopsycheDownload(boolean isWifi) {
            redrawRows();
        }
    };

    private CallbackHandler orderCallback = new CallbackHandler() {

        @MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            redrawRows();
        }

        @MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            redrawRows();
        }

        @MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            redrawRows();
        }

        @MessageHandler(message = 515)
        public void onOrderErr(String url) {
            redrawRows();
        }

        @MessageHandler(message = 3858)
        public void onRefresh() {
            redrawRows();
        }

        @MessageHandler(message = 258)
        public void onFinish(String url) {
            redrawRows();
        }
    };
}
