package com.welvavan.widget.viewpager;

import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.ui.base.ScrollableFragment;

/**
 * Pages of ScrollableFragments under a ScrollableLayout; it keeps the pages it made, so the
 * layout can ask the current page whether it can scroll.
 */
public abstract class ScrollablePageAdapter extends PagerSelectedAdapter {
    private final SparseArray<Object> pages = new SparseArray<>();

    public ScrollablePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        pages.remove(position);
    }

    /** The page made for the position, or null. */
    public Object getPosFragment(int position) {
        return pages.get(position);
    }

    public boolean canScrollVertically(int position, int direction) {
        Object page = pages.get(position);
        return page instanceof ScrollableFragment && ((ScrollableFragment) page).canScrollVertically(direction);
    }
}
