package com.welvavan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's page container. It pages like a plain ViewPager; the home tabs move it with
 * setCurrentItem.
 */
public class InterceptViewPager extends ViewPager {

    public InterceptViewPager(Context context) {
        super(context);
    }

    public InterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
