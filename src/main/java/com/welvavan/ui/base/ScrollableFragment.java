package com.welvavan.ui.base;

import com.welvavan.framework.base.widget.pager.PagerFragment;

/**
 * A page under a ScrollableLayout: it tells whether its content can still scroll, and goes on with
 * a fling that the layout could not use up.
 */
public abstract class ScrollableFragment extends PagerFragment {

    /** As View.canScrollVertically: negative direction up, positive down. */
    public abstract boolean canScrollVertically(int direction);

    /** Scrolls the content on by h pixels over duration ms. */
    public abstract void onFlingOver(int h, long duration);
}
