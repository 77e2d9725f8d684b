package com.welvavan.widget.scrollable;

/**
 * A {@link ScrollableLayout} scrolled from oldY to y, of at most maxY.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
