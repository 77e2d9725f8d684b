/*
 * Hosts a ScrollableLayout as the refreshable view of the pull-to-refresh base, and allows a pull
 * only while that layout is at its top.
 */
package com.welvavan.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.widget.scrollable.ScrollableLayout;

/**
 * Pull-to-refresh over a {@link ScrollableLayout}: ready to pull while the layout is scrolled to
 * its top.
 */
public class PullToRefreshScrollableLayout extends PullToRefreshBase<ScrollableLayout> {

    public PullToRefreshScrollableLayout(Context context) {
        super(context);
    }

    public PullToRefreshScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollableLayout createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollableLayout(context);
    }

    @Override
    protected boolean isReadyForPull() {
        // Only the layout's own scroll is checked, so a header scrolled back to 0 is enough
        // whatever the inner content shows.
        return getRefreshableView().getScrollY() == 0;
    }
}
