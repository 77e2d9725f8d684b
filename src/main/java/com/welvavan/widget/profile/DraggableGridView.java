/*
 * Lays out its children as equal squares in rows of four, with a 5 dp gap around and between them.
 * A down on a movable cell schedules startDrag after the long-press timeout. Moving past the touch
 * slop first cancels it, so the gesture is then neither drag nor click. While dragging, the cell
 * follows the finger by translation only. On release it is reinserted at the cell under the
 * finger. touchedIndex, dragging and moved carry the gesture state and are reset on each down.
 */
package com.welvavan.widget.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A grid of square cells, four a row. A tap on a cell reports it to the item click listener; a
 * long press picks the cell up, and where it is let go it moves to, reported to the rearrange
 * listener. Cells with their own click listener (such as an add button) handle their own taps
 * and are not moved.
 */
public class DraggableGridView extends ViewGroup {
    private static final int COLUMNS = 4;

    public interface OnRearrangeListener {
        void onRearrange(int oldIndex, int newIndex);
    }

    private final int padding;
    private final int touchSlop;
    private OnRearrangeListener rearrangeListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private int touchedIndex = -1;
    private boolean dragging;
    private boolean moved;
    private float downX, downY;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            // The checks skip a gesture that has already moved. An up or cancel removes this
            // callback and sets touchedIndex back to -1.
            if (touchedIndex >= 0 && !moved) {
                dragging = true;
                getChildAt(touchedIndex).setAlpha(0.6f);
            }
        }
    };

    public DraggableGridView(Context context) {
        this(context, null);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = (int) (5 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        rearrangeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Drops a pending long press, for when the screen goes away.
     */
    public void removeCallbacks() {
        removeCallbacks(startDrag);
    }

    private int cellSize(int width) {
        // Width less five gaps, split four ways. At 400 px with 10 px gaps this gives (400 - 50) /
        // 4 = 87 px cells, and the remainder is dropped.
        return (width - padding * (COLUMNS + 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int spec = MeasureSpec.makeMeasureSpec(Math.max(cell, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        // Rows round up. 5 children give 2 rows, so the height asked is 2 * (87 + 10) + 10 = 204
        // px, bounded by the parent's spec.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, resolveSize(rows * (cell + padding) + padding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int left = padding + (i % COLUMNS) * (cell + padding);
            int top = padding + (i / COLUMNS) * (cell + padding);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    /** The cell under x, y that may be moved, or -1. */
    private int indexAt(float x, float y) {
        int cell = cellSize(getWidth()) + padding;
        if (cell <= 0) {
            return -1;
        }
        // The row comes from y and the column from x, each in steps of cell plus gap. The column
        // is capped at 3 so the right-edge gap maps to the last cell. With 97 px steps, (150, 200)
        // gives row 2, column 1, index 9.
        int index = (int) (y / cell) * COLUMNS + Math.min((int) (x / cell), COLUMNS - 1);
        // A cell with its own click listener gives -1, so it is neither picked up nor used as a
        // drop target.
        return index >= 0 && index < getChildCount() && !getChildAt(index).hasOnClickListeners() ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                dragging = false;
                touchedIndex = indexAt(downX, downY);
                if (touchedIndex < 0) {
                    // Refusing the down on a fixed or empty spot means this view gets no further
                    // events for that gesture.
                    return false;
                }
                postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    View child = getChildAt(touchedIndex);
                    child.setTranslationX(ev.getX() - downX);
                    child.setTranslationY(ev.getY() - downY);
                } else if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                    // A move past the slop before the timeout cancels the long press and also
                    // rules out a click on release.
                    removeCallbacks(startDrag);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (touchedIndex < 0) {
                    return false;
                }
                View child = getChildAt(touchedIndex);
                if (dragging) {
                    child.setAlpha(1f);
                    child.setTranslationX(0);
                    child.setTranslationY(0);
                    int target = indexAt(ev.getX(), ev.getY());
                    if (target >= 0 && target != touchedIndex) {
                        // Remove, then insert at target. Moving index 1 to 4 places the cell at 4
                        // and shifts the cells that were at 2 to 4 back by one.
                        removeViewAt(touchedIndex);
                        addView(child, target);
                        if (rearrangeListener != null) {
                            rearrangeListener.onRearrange(touchedIndex, target);
                        }
                    }
                } else if (!moved && ev.getActionMasked() == MotionEvent.ACTION_UP && itemClickListener != null) {
                    itemClickListener.onItemClick(null, child, touchedIndex, touchedIndex);
                }
                dragging = false;
                touchedIndex = -1;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
