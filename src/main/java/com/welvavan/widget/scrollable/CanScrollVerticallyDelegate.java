package com.welvavan.widget.scrollable;

/**
 * Tells a {@link ScrollableLayout} whether its scrolling content (the current page's list) can
 * still scroll in the direction (negative up, positive down), as View.canScrollVertically does.
 */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
