package com.welvavan.ui.itemadapter.topic;

import android.content.Context;

import java.util.ArrayList;

/**
 * Topic search results with pictures; starts empty and is filled through setData.
 */
public class TopicSearchWifiAdapter extends TopicWifiItemAdapter {

    public TopicSearchWifiAdapter(Context context) {
        super(context, new ArrayList<Object>());
    }
}
