package com.welvavan.ui.itemadapter.topic;

import android.content.Context;

import java.util.ArrayList;

/**
 * Topic search results without pictures; starts empty and is filled through setData.
 */
public class TopicSearch2GAdapter extends Topic2GItemAdapter {

    private String keyword;

    public TopicSearch2GAdapter(Context context) {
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
