/*
 * Claims touches that start within 20 dp of the left edge, reports the drag to SwipeListeners as a
 * fraction of the width, and finishes the activity if that fraction is past one third when the
 * finger lifts. attachToActivity must run before a drag can close anything, because activity stays
 * null until then. setEnableGesture(false) stops both the edge capture and the closing.
 */
package com.welvavan.widget.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content: a drag that starts at the left edge and goes past a third of the
 * width closes the activity. Listeners hear the edge touch, the drag and the threshold.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int edgeSize;
    private Activity activity;
    private boolean enabled = true;
    private boolean dragging;
    private boolean overThreshold;
    private float downX;

    public SwipeBackLayout(Context context) {
        super(context);
        // 20 dp converted to pixels: the width of the strip where a drag may start.
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Moves the activity's content into this layout.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The decor's first child moves under this layout, which then takes its place in the
        // decor. The content is removed first because a view can have only one parent.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down event inside the edge strip is claimed, which routes the rest of that
        // gesture to onTouchEvent.
        if (enabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() <= edgeSize) {
            downX = ev.getX();
            dragging = true;
            overThreshold = false;
            // Listeners are called on a copy, so one may add or remove listeners from onEdgeTouch.
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onEdgeTouch(EDGE_LEFT);
            }
            return enabled;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that did not start at the edge get the frame's normal handling.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Leftward travel counts as 0, and the width is floored at 1 so an unmeasured layout does
        // not divide by zero. Example: 400 px to the right on a 1080 px width gives about 0.37.
        float percent = Math.max(0, ev.getX() - downX) / Math.max(1, getWidth());
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            for (SwipeListener l : listeners) {
                l.onScrollStateChange(STATE_DRAGGING, percent);
            }
            // The threshold callback fires once per drag, even if the finger goes back below a
            // third.
            if (!overThreshold && percent > 1 / 3f) {
                overThreshold = true;
                for (SwipeListener l : listeners) {
                    l.onScrollOverThreshold();
                }
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            for (SwipeListener l : listeners) {
                l.onScrollStateChange(STATE_IDLE, percent);
            }
            // A lift or cancel past a third finishes the activity; enabled is checked again in
            // case the gesture was turned off during the drag.
            if (enabled && percent > 1 / 3f && activity != null) {
                activity.finish();
            }
        }
        return true;
    }
}
