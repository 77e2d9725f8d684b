package com.welvavan.ui.bbs;

import android.content.Context;

import com.welvavan.ui.itemadapter.topic.TopicWifiItemAdapter;

import java.util.ArrayList;

/**
 * The forum's selected topics (精选), with pictures; filled through setData.
 */
public class SelectionCategoryAdapter extends TopicWifiItemAdapter {

    public SelectionCategoryAdapter(Context context) {
        super(context, new ArrayList<Object>());
    }
}
