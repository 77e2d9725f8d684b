/*
 * Lets a header view stretch while the user drags down from the top of the scroll, then restores
 * its set height when the finger lifts or the gesture is cancelled. onTouchEvent tracks the drag
 * through startY and resizes the header through setZoomViewHeight. Scroll changes are passed on to
 * an optional listener. setZoomView must be called before any zooming happens; until then every
 * touch goes straight to the scroll view.
 */
package com.welvavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view whose zoom view (a header at its top) grows while the user pulls down at the top,
 * and springs back to its height on release. It also tells a listener about each scroll.
 */
public class ZoomScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(View v, int l, int t, int oldl, int oldt);
    }

    private View zoomView;
    private int zoomHeight;
    private boolean zoomEnabled = true;
    /**
     * Finger y where the pull began; -1 means no pull is being tracked.
     */
    private float startY = -1;
    private OnScrollListener onScrollListener;

    public ZoomScrollView(Context context) {
        super(context);
    }

    public ZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view that grows, and its normal height in pixels.
     */
    public void setZoomView(View view, int height) {
        zoomView = view;
        zoomHeight = height;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomEnabled && zoomView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // A pull only starts from a move made while the content is scrolled fully to
                    // the top. Once set, startY holds until the finger lifts or the gesture is
                    // cancelled.
                    if (startY < 0 && getScrollY() == 0) {
                        startY = ev.getY();
                    }
                    // Half the finger travel is applied. For example, starting at y 100 and moving
                    // to 160 grows the header by 30 pixels.
                    float pulled = startY < 0 ? 0 : (ev.getY() - startY) / 2;
                    if (pulled > 0) {
                        setZoomViewHeight(zoomHeight + (int) pulled);
                        // Consuming the move stops the scroll view from also scrolling. A drag
                        // above the start point falls through to normal scrolling.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    setZoomViewHeight(zoomHeight);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setZoomViewHeight(int height) {
        // Skipped when there are no layout params. Also skipped when the height is unchanged, so
        // repeated moves don't request a layout for nothing.
        if (zoomView.getLayoutParams() != null && zoomView.getLayoutParams().height != height) {
            zoomView.getLayoutParams().height = height;
            zoomView.requestLayout();
        }
    }
}
