package com.welvavan.utils;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.bbs.R;

/**
 * Paging for a list: set it as the list's scroll listener. When the last row comes into view,
 * it asks {@link LoadMoreListener#hasMore()} and, if so, calls
 * {@link LoadMoreListener#onLoadMore()} and shows a loading row at the end of the list. The
 * owner ends each load with {@link #onLoadComplete()} or {@link #onLoadFailed()}; no new load
 * starts before that, and after a failure only a tap on the end row starts one.
 */
public class LoadMoreHelper implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {
        /**
         * Requests the next page.
         */
        void onLoadMore();

        /**
         * Whether there is a next page to request.
         */
        boolean hasMore();
    }

    private final ListView listView;
    private final TextView footer;
    private LoadMoreListener listener;
    /** Also told of every scroll the list reports. */
    private AbsListView.OnScrollListener scrollListener;
    private boolean loading;
    /** The last load failed: only a tap on the end row retries. */
    private boolean failed;
    private boolean footerShown;

    public LoadMoreHelper(ListView listView) {
        this.listView = listView;
        footer = new TextView(listView.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                listView.getResources().getDisplayMetrics());
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the failed row reacts: a tap retries the page.
                if (failed) {
                    startLoad();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * The current load has ended; the next scroll to the end may start another.
     */
    public void onLoadComplete() {
        loading = false;
        failed = false;
        if (footerShown) {
            listView.removeFooterView(footer);
            footerShown = false;
        }
    }

    /**
     * The current load failed; the end row, when shown, says so and retries when tapped.
     */
    public void onLoadFailed() {
        loading = false;
        failed = footerShown;
        footer.setText(R.string.loading_failed_please_retry);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (loading || failed || listener == null || totalItemCount == 0 || visibleItemCount == 0) {
            return;
        }
        if (firstVisibleItem + visibleItemCount >= totalItemCount && listener.hasMore()) {
            startLoad();
        }
    }

    private void startLoad() {
        loading = true;
        failed = false;
        footer.setText(R.string.loading);
        if (!footerShown) {
            listView.addFooterView(footer);
            footerShown = true;
        }
        listener.onLoadMore();
    }
}
