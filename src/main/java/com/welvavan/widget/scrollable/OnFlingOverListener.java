package com.welvavan.widget.scrollable;

/**
 * A fling that scrolled a {@link ScrollableLayout} to its max scroll with distance h left over,
 * which the scrolling content goes on with for the given duration (ms).
 */
public interface OnFlingOverListener {
    void onFlingOver(int h, long duration);
}
