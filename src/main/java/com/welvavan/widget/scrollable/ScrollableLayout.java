/*
 * Scrolls itself through scrollTo, clamped to the range 0 to maxScrollY, while the last child,
 * measured to fill the layout less the draggable view, hosts the scrolling content. Touch handling
 * decides for each gesture whether the layout or the content takes a vertical drag:
 * onInterceptTouchEvent claims the drag after touch slop, onTouchEvent follows the finger with
 * scrollBy, and settle runs when the finger lifts. A fast lift is projected with a Scroller, any
 * distance past maxScrollY goes to the fling-over listener, and the resting place is reached
 * through animateScroll. The scroll listeners hear each change of position.
 */
package com.welvavan.widget.scrollable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical layout whose children above the last one (a header) scroll away before the last
 * child (the pages, sized to the layout's height less the draggable view, e.g. the tabs) scrolls
 * its own content. The max scroll is the children's height beyond the layout's (with
 * setAutoMaxScroll). Dragging scrolls the layout while the header is not fully scrolled away, or
 * back while the content is at its top (CanScrollVerticallyDelegate); when the finger lifts, the
 * CloseUpAlgorithm picks where it settles.
 */
public class ScrollableLayout extends LinearLayout {
    /**
     * Distance in pixels a finger must travel before a drag is claimed from the children.
     */
    private final int touchSlop;
    /**
     * Slowest lift velocity, in pixels per second, that settle treats as a fling.
     */
    private final int minFlingVelocity;
    /**
     * Used only to project where a fling would stop; its animation is aborted and never drawn.
     */
    private final Scroller scroller;
    private final List<OnScrollChangedListener> scrollListeners = new ArrayList<>();

    private View draggableView;
    private boolean autoMaxScroll;
    /**
     * Upper bound for scrollTo. onMeasure sets it only while autoMaxScroll is on; otherwise it
     * stays 0 and the layout cannot scroll.
     */
    private int maxScrollY;
    private CloseUpAlgorithm closeUpAlgorithm;
    private SimpleCloseUpIdleAnimationTime idleAnimationTime;
    private CanScrollVerticallyDelegate canScrollDelegate;
    private OnFlingOverListener flingOverListener;

    private VelocityTracker velocityTracker;
    /**
     * The running settle animation, cancelled when a new touch goes down.
     */
    private ValueAnimator settleAnimator;
    private float downY;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);
    }

    public void setDraggableView(View view) {
        draggableView = view;
    }

    public void setAutoMaxScroll(boolean auto) {
        autoMaxScroll = auto;
        // Requests a layout so that onMeasure recomputes maxScrollY.
        requestLayout();
    }

    public void setFriction(float friction) {
        scroller.setFriction(friction);
    }

    public void setCloseUpAlgorithm(CloseUpAlgorithm algorithm) {
        closeUpAlgorithm = algorithm;
    }

    public void setCloseUpIdleAnimationTime(SimpleCloseUpIdleAnimationTime time) {
        idleAnimationTime = time;
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        canScrollDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        flingOverListener = listener;
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListeners.add(listener);
    }

    public int getMaxScrollY() {
        return maxScrollY;
    }

    /** An animation (not yet started) that scrolls to toY. */
    public ValueAnimator animateScroll(int toY) {
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), toY);
        // 250 ms unless a SimpleCloseUpIdleAnimationTime is set; this duration covers fling
        // settles too.
        animator.setDuration(idleAnimationTime == null ? 250 : idleAnimationTime.getDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // scrollTo clamps each step, so a target outside 0 to maxScrollY stops at the
                // edge.
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Measuring with an unspecified height lets the header children take their full natural
        // heights, which the layout then scrolls through.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int count = getChildCount();
        int total = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == count - 1) {
                // The last child fills what the draggable view leaves. A 1000 px layout with 100
                // px tabs gives 900 px pages; with a 400 px header the total is 400 + 100 + 900 =
                // 1400, so maxScrollY becomes 400, the header's height.
                int pagesHeight = height - (draggableView == null ? 0 : draggableView.getMeasuredHeight());
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, pagesHeight), MeasureSpec.EXACTLY));
            }
            total += child.getMeasuredHeight();
        }
        if (autoMaxScroll) {
            // Clamped at 0 when the children are shorter than the layout.
            maxScrollY = Math.max(0, total - height);
        }
        // The layout takes the given height, not the children's total, so the rest is reached by
        // scrolling.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public void scrollTo(int x, int y) {
        int oldY = getScrollY();
        // x is ignored and y is clamped; the scrollBy calls from touch handling also end up here.
        int newY = Math.max(0, Math.min(y, maxScrollY));
        super.scrollTo(0, newY);
        // Listeners hear only real moves, so a drag that is clamped at an edge stays silent.
        if (newY != oldY) {
            for (OnScrollChangedListener listener : scrollListeners) {
                listener.onScrollChanged(newY, oldY, maxScrollY);
            }
        }
    }

    /** Whether a drag by dy (positive: finger down) scrolls this layout rather than the content. */
    private boolean takesDrag(float dy) {
        // A finger moving up scrolls the header away until maxScrollY. A finger moving down brings
        // it back only while the layout is scrolled and the content cannot scroll further up, or
        // when no delegate is set.
        if (dy < 0) {
            return getScrollY() < maxScrollY;
        }
        return getScrollY() > 0 && (canScrollDelegate == null || !canScrollDelegate.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a settle in progress, so the finger takes over from where the
                // layout is.
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                    settleAnimator = null;
                }
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so slop is judged on the whole move.
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop && takesDrag(dy)) {
                    dragging = true;
                    // lastY is reset so the first scrollBy moves by the finger's travel after the
                    // claim, not by the slop already passed.
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            // Obtained lazily and recycled on lift, so there is one tracker per gesture.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child takes the down event; returning true keeps the gesture, so
                // later moves arrive here.
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up makes lastY minus y positive, which scrolls the header away.
                scrollBy(0, (int) (lastY - event.getY()));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Both the velocity and dragY are positive when the finger moved down; dragY is
                // the whole drag measured from the down point.
                settle((int) velocityTracker.getYVelocity(), (int) (event.getY() - downY));
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settle(int velocityY, int dragY) {
        int y = getScrollY();
        // Example: at y 300 with maxScrollY 400, a fast upward lift whose projection ends at 1000
        // passes 600 px and the fling's duration to the fling-over listener, then animates toward
        // 1000, which scrollTo clamps to 400 unless the algorithm picks another target.
        if (Math.abs(velocityY) >= minFlingVelocity) {
            // The velocity is negated because a finger moving down reduces the scroll; the open
            // bounds let the projection pass maxScrollY.
            scroller.fling(0, y, 0, -velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            int finalY = scroller.getFinalY();
            scroller.abortAnimation();
            if (finalY > maxScrollY && flingOverListener != null) {
                flingOverListener.onFlingOver(finalY - maxScrollY, scroller.getDuration());
            }
            // isScrollingBottom is true when the finger moved down.
            int target = closeUpAlgorithm == null ? finalY
                    : closeUpAlgorithm.getFlingFinalY(this, velocityY > 0, y, dragY, maxScrollY);
            settleAnimator = animateScroll(target);
            settleAnimator.start();
        } else if (closeUpAlgorithm != null) {
            settleAnimator = animateScroll(closeUpAlgorithm.getIdleFinalY(this, y, maxScrollY));
            settleAnimator.start();
        }
    }
}
