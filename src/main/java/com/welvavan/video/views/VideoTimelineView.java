/*
 * Callers add frames with addFrame, and onDraw lays them left to right in cells as wide as the
 * view is high. getFramesToLoad gives the count to fetch, which is meaningful once onLayoutReady
 * has fired. A touch picks a handle on down, moves it on move and reports the final value on up or
 * cancel. addFrame, destroy and onDraw share the frames list under the view's lock.
 */
package com.welvavan.video.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A video's frames in a row of square cells, with a left and a right handle (0 to 1 of the width)
 * that choose a range. Dragging a handle reports each move and, on release, the change; the
 * listener also hears when the view is laid out, so it knows how many frames fit.
 */
public class VideoTimelineView extends View {

    public interface Listener {
        void onLeftChanged(float progress);

        void onRightChanged(float progress);

        void onLeftMoved(float progress);

        void onRightMoved(float progress);

        void onLayoutReady();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Bitmap> frames = new ArrayList<>();
    private Listener listener;
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private long duration;
    /** 1 while the left handle is dragged, 2 for the right one. */
    private int dragging;
    /**
     * Makes onLayoutReady fire only once, on the first layout with a nonzero size.
     */
    private boolean layoutReady;

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setLeftProgress(float progress) {
        leftProgress = progress;
        postInvalidate();
    }

    public void setRightProgress(float progress) {
        rightProgress = progress;
        postInvalidate();
    }

    /** The video's length in microseconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFrameHeight() {
        return getHeight();
    }

    public int getFrameWidth() {
        return getHeight();
    }

    /** How many cells fit across. */
    public int getFramesToLoad() {
        int cell = getFrameWidth();
        // Rounds up so a partly visible last cell still gets a frame: width 1000 and height 120
        // give (1000 + 119) / 120 = 9. Before layout the height is 0, so this returns 0.
        return cell <= 0 ? 0 : (getWidth() + cell - 1) / cell;
    }

    public synchronized void addFrame(Bitmap frame) {
        frames.add(frame);
        invalidate();
    }

    /** Lets go of the frames shown so far. */
    public synchronized void destroy() {
        for (Bitmap frame : frames) {
            // The bitmaps are recycled here, and onDraw skips any recycled bitmap it meets.
            frame.recycle();
        }
        frames.clear();
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!layoutReady && getWidth() > 0 && getHeight() > 0) {
            layoutReady = true;
            if (listener != null) {
                listener.onLayoutReady();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch x as a fraction of the width, clamped to 0 to 1.
        float progress = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 24 dp as a fraction of the width: density 3 on 1080 px gives 72 / 1080, about
                // 0.067.
                float slop = 24 * getResources().getDisplayMetrics().density / getWidth();
                // The left handle wins when both are in reach, unless the touch lies right of the
                // right handle. With both handles at 0.5, a touch at 0.48 grabs the left one and a
                // touch at 0.52 grabs the right.
                if (Math.abs(progress - leftProgress) <= slop && progress <= rightProgress) {
                    dragging = 1;
                } else if (Math.abs(progress - rightProgress) <= slop) {
                    dragging = 2;
                } else {
                    dragging = 0;
                }
                // Returning false on a miss means this gesture sends no more events to the view.
                return dragging != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    // Clamping keeps the left handle from passing the right one, and the next
                    // branch does the same for the right handle.
                    setLeftProgress(Math.min(progress, rightProgress));
                    listener.onLeftMoved(leftProgress);
                } else if (dragging == 2) {
                    setRightProgress(Math.max(progress, leftProgress));
                    listener.onRightMoved(rightProgress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the handle that was dragged reports its final value, once per release.
                if (dragging == 1) {
                    listener.onLeftChanged(leftProgress);
                } else if (dragging == 2) {
                    listener.onRightChanged(rightProgress);
                }
                dragging = 0;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Cells are square, so frame i starts at i times the height.
        int cell = getFrameWidth();
        for (int i = 0; i < frames.size(); i++) {
            if (!frames.get(i).isRecycled()) {
                canvas.drawBitmap(frames.get(i), i * cell, 0, null);
            }
        }
        float left = leftProgress * getWidth();
        float right = rightProgress * getWidth();
        // Shades the parts outside the range in translucent black, then draws 6 px white bars just
        // inside each handle.
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(left, 0, left + 6, getHeight(), paint);
        canvas.drawRect(right - 6, 0, right, getHeight(), paint);
    }
}
