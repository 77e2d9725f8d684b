/*
 * Topic rows for slow networks: the shorter constructors default isHitFlag to true and compact to
 * false, and the full one clears the inherited showImages flag once the parent has been set up.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;

import java.util.ArrayList;

/**
 * Topic rows for slow networks (2G): like {@link TopicWifiItemAdapter} without the pictures.
 */
public class Topic2GItemAdapter extends TopicWifiItemAdapter {

    public Topic2GItemAdapter(Context context, ArrayList<Object> data) {
        this(context, data, true, false);
    }

    public Topic2GItemAdapter(Context context, ArrayList<Object> data, boolean isHitFlag) {
        this(context, data, isHitFlag, false);
    }

    public Topic2GItemAdapter(Context context, ArrayList<Object> data, boolean isHitFlag, boolean compact) {
        super(context, data, isHitFlag, compact);
        // Set after super returns, and the shorter constructors all chain here, so every
        // construction path ends with pictures off.
        showImages = false;
    }
}
