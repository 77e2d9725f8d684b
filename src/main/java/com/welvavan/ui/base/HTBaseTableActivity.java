package com.welvavan.ui.base;

import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welvavan.data.TableList;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.utils.LoadMoreHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with one paged list. The subclass gives the list and its adapter (over getDataList) to
 * initTable, sends the first page in reload and the next in loadMore, and sets this screen as
 * its request's callback: a reply's TableList replaces the rows after reload, or is added to them
 * after loadMore, and its more says whether the end of the list asks for another page.
 */
public abstract class HTBaseTableActivity extends HTBaseLoadingActivity
        implements HttpCallback, AdapterView.OnItemClickListener {

    private final List<Object> dataList = new ArrayList<>();
    private BaseAdapter adapter;
    private LoadMoreHelper loadMoreHelper;
    private boolean loadingMore;
    private boolean hasMore;

    /** Sends the request for the first page. */
    public abstract void reload();

    /** Sends the request for the next page. */
    public abstract void loadMore();

    /** The rows the adapter shows; the replies fill it. */
    protected List getDataList() {
        return dataList;
    }

    protected void initTable(int listId, BaseAdapter adapter) {
        this.adapter = adapter;
        ListView listView = (ListView) findViewById(listId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadMoreHelper = new LoadMoreHelper(listView);
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadingMore = true;
                loadMore();
            }

            @Override
            public boolean hasMore() {
                return hasMore;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
    }

    @Override
    protected void onReload() {
        super.onReload();
        reload();
    }

    @Override
    public void onSuccess(HttpResponse response) {
        if (response.getStatus() != 1) {
            onFailure(response);
            return;
        }
        TableList page = (TableList) response.getData();
        if (!loadingMore) {
            dataList.clear();
        }
        loadingMore = false;
        dataList.addAll(page);
        hasMore = page.more > 0;
        adapter.notifyDataSetChanged();
        loadMoreHelper.onLoadComplete();
        showContent();
    }

    @Override
    public void onFailure(HttpResponse response) {
        loadMoreHelper.onLoadFailed();
        // A failed next page keeps the rows shown; a failed first page shows the failed view.
        if (!loadingMore) {
            showLoadFailed();
        }
        loadingMore = false;
    }
}
