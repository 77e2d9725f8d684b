/*
 * Shows one ring section as a list that loads PAGE_SIZE rings per request and appends more as the
 * user scrolls. typeId from the intent picks the title, the statistics tag and the URL. request
 * fetches a page on a background executor, and show moves the result to the UI thread: the first
 * page replaces the list or shows the load-failed view, and later pages are appended or reported
 * to LoadMoreHelper as failed. lastPage holds the last successful page, whose start and more
 * fields drive the next request. Download and controller events registered in onCreate and removed
 * in onDestroy update the adapter's rows.
 */
package com.welvavan.ui.area.ring;

import android.os.Bundle;
import android.widget.ListView;

import com.welvavan.bbs.R;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.framework.DownloadEvents;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ProgressInfo;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.statistics.RingStatistics;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.LoadMoreHelper;

import java.util.List;

/**
 * The full, paged list of one ring section (extra "type_id": 0 recommended, 1 hot, 2 new).
 */
public class RingCategoryActivity extends HTBaseLoadingActivity {

    private static final int PAGE_SIZE = 20;
    /**
     * TITLES and TAGS are indexed by typeId, so the extra has to be 0, 1 or 2.
     */
    private static final String[] TITLES = {"好铃声", "热门铃声", "最新铃声"};
    private static final String[] TAGS = {RingStatistics.RingPage.pageRecommend, RingStatistics.RingPage.pageHot,
            RingStatistics.RingPage.pageNew};

    /** A page of rings. */
    private static class RingPage extends SimpleBaseInfo {
        List<RingInfo> ringlist;
        /**
         * The offset comes back from the server and is sent as start of the next request, so
         * paging follows the server rather than a count of rows.
         */
        int start;
        /**
         * hasMore reads this: above 0 means the server has further rings.
         */
        int more;
    }

    private int typeId;
    private RingListItemAdapter adapter;
    private LoadMoreHelper loadMoreHelper;
    /**
     * Null until the first successful page arrives.
     */
    private RingPage lastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeId = getIntent().getIntExtra("type_id", 0);
        setContentView(R.layout.activity_ring_category);
        setTitleText(TITLES[typeId]);
        ListView listView = (ListView) findViewById(R.id.listview_ring);
        adapter = new RingListItemAdapter(this, TAGS[typeId]);
        loadMoreHelper = new LoadMoreHelper(listView);
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // lastPage is null only before any page has succeeded, and then the request starts
                // again from 0.
                request(lastPage == null ? 0 : lastPage.start);
            }

            @Override
            public boolean hasMore() {
                return lastPage != null && lastPage.more > 0;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
        listView.setAdapter(adapter);
        EventNotifyCenter.add(DownloadEvents.class, downloadCallback);
        EventNotifyCenter.add(ControllerEvents.class, controllerCallback);
        showLoading();
        // The first page goes out with the loading view already showing, so a failure replaces it
        // with the failed view.
        request(0);
    }

    @Override
    protected void onReload() {
        super.onReload();
        request(0);
    }

    @Override
    protected void onDestroy() {
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(controllerCallback);
        adapter.dismissPopup();
        super.onDestroy();
    }

    private void request(final int start) {
        // 1 maps to the hot list, 2 to the new list, and any other value to the recommended list.
        String url = typeId == 1 ? ServerUrls.RingHotListUrl
                : typeId == 2 ? ServerUrls.RingNewsListUrl : ServerUrls.RingListUrl;
        HttpDataSourceFactory.createDataSource(HttpRequestFactory.getInstance().setPath(url)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(PAGE_SIZE)).build(), RingPage.class)
                .subscribe(new DataSourceSubscriber<RingPage>() {
                    @Override
                    protected void onSuccess(DataSourceResult<RingPage> result) {
                        // getResult may still be null here; show treats null as a failure.
                        show(start, result.getResult());
                    }

                    @Override
                    protected void onFailure(DataSourceResult<RingPage> result) {
                        show(start, null);
                    }
                }, ExecutorProvider.getExecutor());
    }

    private void show(final int start, final RingPage page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A response can arrive after the activity started finishing; its views are then
                // left alone.
                if (isFinishing()) {
                    return;
                }
                if (page == null || !page.isSucc()) {
                    // start 0 means the first load or a reload, so a failure covers the screen; a
                    // later page only marks the load-more footer as failed.
                    if (start == 0) {
                        showLoadFailed();
                    } else {
                        loadMoreHelper.onLoadFailed();
                    }
                    return;
                }
                lastPage = page;
                showContent();
                // The first page replaces the rows and later pages are appended, e.g. rows 0–19
                // stay and the page sent with start 20 follows them.
                adapter.setRingInfos(page.ringlist, start == 0);
                loadMoreHelper.onLoadComplete();
            }
        });
    }

    private CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String file, ProgressInfo info) {
            // Progress is matched to a row by the download URL.
            adapter.onDownloadProgress(url, info);
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String file) {
            adapter.onDownloadComplete(url);
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String file, Object error) {
            adapter.onDownloadFailed(url);
        }
    };

    private CallbackHandler controllerCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onQueued(Object order) {
            adapter.onDownloadStateChanged(null);
        }
    };
}
