/*
 * Favourite-topic list that keeps all inherited behaviour, including the parent's default
 * showImages value, and only adds a public constructor to the abstract base.
 */
package com.welvavan.ui.itemadapter.profile;

import android.content.Context;

import java.util.ArrayList;

/**
 * Favourite topics with their pictures (wifi).
 */
public class TopicFavorWifiItemAdapter extends TopicFavorAbsItemAdapter {

    public TopicFavorWifiItemAdapter(Context context, ArrayList<Object> data, boolean isCheckable) {
        super(context, data, isCheckable);
    }
}
