package com.welvavan.framework.base.widget.pager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A fragment pager adapter whose pages are {@link PagerFragment}s. As with FragmentPagerAdapter,
 * the selected page is the one whose user-visible hint is true.
 */
public abstract class PagerSelectedAdapter extends FragmentPagerAdapter {

    public PagerSelectedAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public abstract PagerFragment getItem(int position);
}
