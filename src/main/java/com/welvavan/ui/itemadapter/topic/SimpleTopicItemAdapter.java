package com.welvavan.ui.itemadapter.topic;

import android.content.Context;

import java.util.ArrayList;

/**
 * Plain topic rows: the title without marks, the time and the comment count.
 */
public class SimpleTopicItemAdapter extends Topic2GItemAdapter {

    public SimpleTopicItemAdapter(Context context, ArrayList<Object> data) {
        super(context, data, false, true);
    }
}
