package com.welvavan.ui.itemadapter.topic;

import android.content.Context;

import java.util.ArrayList;

/**
 * Topic search results with pictures; starts empty and is filled through setData.
 */
public class TopicSearchWifiAdapter extends TopicWifiItemAdapter {

    private String keyword;

    public TopicSearchWifiAdapter(Context context) {
        super(context, new ArrayList<Object>());
    }

    /**
     * The word the shown results were searched for.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Drops the results and the keyword.
     */
    public void clear() {
        keyword = null;
        setData(null, true);
    }
}
