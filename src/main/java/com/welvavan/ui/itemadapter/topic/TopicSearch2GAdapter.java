package com.welvavan.ui.itemadapter.topic;

import android.content.Context;

import java.util.ArrayList;

/**
 * Topic search results without pictures; starts empty and is filled through setData.
 */
public class TopicSearch2GAdapter extends Topic2GItemAdapter {

    public TopicSearch2GAdapter(Context context) {
        super(context, new ArrayList<Object>());
    }
}
