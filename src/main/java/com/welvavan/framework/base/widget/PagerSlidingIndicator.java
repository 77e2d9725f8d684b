package com.welvavan.framework.base.widget;

/**
 * The hooks of a sliding tab strip (widget.viewpager.PagerSlidingTabStrip): the selected tab's
 * text size, and taps on a tab.
 */
public final class PagerSlidingIndicator {
    private PagerSlidingIndicator() {
    }

    /** The selected tab's text size, in pixels. */
    public interface SelectedTextSizeProvider {
        int getSelectedTextSize();
    }

    /** A tap on the tab at pos, also when it is already selected. */
    public interface OnTabClickListener {
        void onTabClick(int pos);
    }
}
