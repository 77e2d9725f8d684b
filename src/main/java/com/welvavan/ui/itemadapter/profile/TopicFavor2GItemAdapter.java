/*
 * Favourite-topic list drawn without pictures: showImages is cleared once the parent constructor
 * has run, and checking and edit mode come unchanged from the parent.
 */
package com.welvavan.ui.itemadapter.profile;

import android.content.Context;

import java.util.ArrayList;

/**
 * Favourite topics without pictures (slow networks).
 */
public class TopicFavor2GItemAdapter extends TopicFavorAbsItemAdapter {

    public TopicFavor2GItemAdapter(Context context, ArrayList<Object> data, boolean isCheckable) {
        super(context, data, isCheckable);
        showImages = false;
    }
}
