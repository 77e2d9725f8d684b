package com.welvavan.widget.scrollable;

/**
 * Where a {@link ScrollableLayout} settles after a drag: after a fling (isScrollingBottom when the
 * finger moved down, revealing the header; ddY the drag's distance) or when the drag stops
 * (idle). senseDistance is the layout's max scroll.
 */
public interface CloseUpAlgorithm {
    int getFlingFinalY(ScrollableLayout view, boolean isScrollingBottom, int crtY, int ddY, int senseDistance);

    int getIdleFinalY(ScrollableLayout view, int crtY, int senseDistance);
}
