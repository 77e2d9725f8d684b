/*
 * setProgress stores the value and redraws. onTouchEvent turns the touch x into a 0 to 1 fraction,
 * sets it and tells the listener. onDraw paints a 2 px translucent track across the middle and a 4
 * px white mark at progress times width.
 */
package com.welvavan.video.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A thin bar with a mark at the play position (0 to 1 of its width); touching or dragging moves
 * the mark and tells the listener.
 */
public class VideoSeekBarView extends View {

    public interface Listener {
        void onProgressChanged(float progress);
    }

    public Listener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public VideoSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // For example, x 150 on a 600 px bar gives 0.25; dragging past either edge clamps to 0
            // or 1.
            setProgress(Math.max(0f, Math.min(1f, event.getX() / getWidth())));
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
        // Consuming every touch keeps the move events coming after the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x66FFFFFF);
        canvas.drawRect(0, getHeight() / 2f - 1, getWidth(), getHeight() / 2f + 1, paint);
        paint.setColor(0xFFFFFFFF);
        float x = progress * getWidth();
        canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
    }
}
