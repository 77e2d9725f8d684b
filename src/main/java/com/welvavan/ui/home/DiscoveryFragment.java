/*
 * Shows the discovery news feed in a pull-to-refresh list paged by offset. requestPage marks a
 * request in flight and records its offset, then sends an HTTP request whose callbacks, run on
 * ExecutorProvider's executor, are posted to the main thread. onPage drops any reply whose offset
 * is not the latest, then replaces the list for offset 0 or appends, and stores the reply's next
 * offset and more flag. The scroll listener asks for the next page when the last row shows, only
 * while more remain and nothing is in flight.
 */
package com.welvavan.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.home.NewsGameInfo;
import com.welvavan.statistics.StatEvents;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.news.NewsWifiItemAdapter;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

/**
 * Discovery tab: the news feed, PAGE_SIZE items a page. Pulling down reloads the first page;
 * scrolling to the end asks for the next one while the server reports more.
 */
public class DiscoveryFragment extends BaseLoadingFragment {

    /**
     * Sent as the count query parameter of every request.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView listView;
    private NewsWifiItemAdapter adapter;

    /** Offset of the next page, as the last reply gave it. */
    private int nextStart;
    /**
     * Set from the reply's more; false until a page has come back, so no load-more fires before
     * the first page.
     */
    private boolean hasMore;
    /**
     * Set by every request and cleared only by the reply whose offset matches; while it is true
     * the scroll listener sends nothing.
     */
    private boolean requesting;
    /** Offset of the latest request; replies for any other offset are dropped. */
    private int pendingStart;

    /**
     * The data source calls back on an executor thread; replies are posted here so list and
     * adapter are only touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override
    protected void initTitleBar(TitleBar titleBar) {
        titleBar.setLeftLayout(R.layout.discovery_left_btn);
        ((TextView) titleBar.findViewById(R.id.header_title)).setText(R.string.home_tab_discover);
        // The theme button logs the click and then opens the theme center.
        titleBar.findViewById(R.id.btn_theme_dress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackEvent(StatEvents.CLICK_THEME_DRESS_PAGE);
                UiHelper.backToThemeCenter(getActivity());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        adapter = new NewsWifiItemAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh moves pendingStart to 0, so a next-page reply still in flight is
                // dropped when it comes.
                requestPage(0);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible: first 15, 5 visible, total 20 gives 20 >=
                // 20. totalItemCount > 0 keeps an empty list from triggering, and requesting stops
                // repeat calls from onScroll while one is in flight.
                if (hasMore && !requesting && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestPage(nextStart);
                }
            }
        });

        // The reply comes through a main-thread post, so it always runs after showLoading.
        showLoading();
        requestPage(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so a reply that lands after the view is gone stops before touching it.
        listView = null;
    }

    @Override
    protected void onReload() {
        super.onReload();
        // A reload asks for the first page again, which replaces whatever list there was.
        requestPage(0);
    }

    private void requestPage(final int start) {
        // Both fields are set before the request goes out, so the reply is checked against this
        // offset.
        requesting = true;
        pendingStart = start;
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.NewsDiscoveryListUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(PAGE_SIZE))
                .build();
        HttpDataSource<NewsGameInfo> dataSource = HttpDataSourceFactory.createDataSource(request, NewsGameInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<NewsGameInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<NewsGameInfo> dataSource) {
                // Success and failure both go through postPage, failure as null, so onPage decides
                // everything on the main thread.
                postPage(start, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<NewsGameInfo> dataSource) {
                postPage(start, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    private void postPage(final int start, final NewsGameInfo page) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onPage(start, page);
            }
        });
    }

    /**
     * A first page replaces the list, a later one is added to it. A failure before anything was
     * shown gives the failed view, later failures a notice.
     */
    private void onPage(int start, NewsGameInfo page) {
        // A reply for an older offset is dropped and leaves requesting as it is.
        if (start != pendingStart) {
            return;
        }
        // Cleared before the view check, so a reply that arrives without a view still ends the
        // in-flight state.
        requesting = false;
        if (listView == null) {
            return;
        }
        listView.onRefreshComplete();
        if (page != null && page.isSucc()) {
            // true only for offset 0: the first page replaces the list.
            adapter.setData(page.list, start == 0);
            // The next offset is taken from the reply, not counted from the rows received.
            nextStart = page.start;
            hasMore = page.more > 0;
            showContent();
        } else if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
            showLoadFailed();
        } else {
            UiHelper.showToast(getActivity(), "数据请求失败，请下拉刷新重试");
        }
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        // The theme setter is built over the inner ListView and given the adapter, besides the
        // root background and title colors.
        ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
        setter.setAdapter(adapter);
        builder.addSetter(setter)
                .setBackgroundColor(R.id.root_view, R.attr.backgroundDefault)
                .setTextColor((TextView) mTitleBar.findViewById(R.id.header_title), R.attr.textColorTitleBarWhite)
                .setCompoundDrawable((TextView) mTitleBar.findViewById(R.id.header_title),
                        R.attr.drawableTitleLogo, 1);
    }
}
