package com.welvavan.ui.itemadapter.news;

import android.widget.BaseAdapter;

import com.welvavan.module.news.News;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the news list adapters: holds the news items the rows show, in list order.
 */
public abstract class NewsListAdapter extends BaseAdapter {

    protected List<News> newsList = new ArrayList<>();

    /**
     * With refresh the items are replaced, otherwise they are added to the end. A null list adds
     * nothing.
     */
    public void setData(List<News> list, boolean refresh) {
        if (refresh) {
            newsList.clear();
        }
        if (list != null) {
            newsList.addAll(list);
        }
        notifyDataSetChanged();
    }
}
