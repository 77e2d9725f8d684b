package com.welvavan.widget.swipemenulistview;

/**
 * Fills the swipe menu of each row of a SwipeMenuListView.
 */
public interface MenuCreator {
    void create(SwipeMenu menu);
}
