/*
 * Draws the playback state from duration, position and bufferedPosition, which the player sets
 * through VideoControls, and turns touches into seeks. While a drag is in progress, scrubbing
 * makes setCurrentPosition ignore the player, so the thumb stays under the finger.
 */
package com.welvavan.widget.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A time bar: the track, the buffered part, the played part and a thumb. When enabled the user
 * drags it: the listeners hear onSeekStarted on touch down, and on release onSeekChanged (with
 * canceled false, or true when the touch was cancelled) and then onSeekStopped.
 */
public class DefaultTimeBar extends View implements VideoControls {
    private final List<VideoControlsListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Positions and duration share one unit; a duration of 0 or less disables touch and leaves
     * only the empty track drawn.
     */
    private long duration;
    private long position;
    private long bufferedPosition;
    private boolean scrubbing;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addListener(VideoControlsListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(VideoControlsListener listener) {
        listeners.remove(listener);
    }

    /**
     * The bar looks the same whether playing or not.
     */
    @Override
    public void setPlayState(int playState) {
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    /**
     * Ignored while the user drags the thumb.
     */
    @Override
    public void setCurrentPosition(long currentPosition) {
        if (!scrubbing) {
            position = currentPosition;
            invalidate();
        }
    }

    @Override
    public void setSecondaryProgress(long secondaryProgress) {
        setBufferedPosition(secondaryProgress);
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    /**
     * The bar shows no cue points.
     */
    @Override
    public void setCuePoints(@Nullable long[] cuePointsUs, @Nullable boolean[] playedCuePoints, int cuePointCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        // Every event, moves included, puts the thumb under the finger; only down, up and cancel
        // reach the listeners.
        position = positionAt(event.getX());
        invalidate();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                // Listeners are walked over a copy, so one may add or remove listeners from inside
                // a callback.
                for (VideoControlsListener l : new ArrayList<>(listeners)) {
                    l.onSeekStarted(this, position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrubbing = false;
                boolean canceled = event.getAction() == MotionEvent.ACTION_CANCEL;
                for (VideoControlsListener l : new ArrayList<>(listeners)) {
                    // Each listener gets onSeekChanged and then onSeekStopped before the next one
                    // is called.
                    l.onSeekChanged(this, position, canceled);
                    l.onSeekStopped(this, position);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Maps an x inside the padding to a fraction of duration, clamped to 0..1. Example: a width of
     * 400 with padding 20 on each side leaves 360; x 200 gives (200 - 20) / 360 = 0.5, so with a
     * duration of 60000 the position is 30000. A bar with no width gives 0.
     */
    private long positionAt(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float fraction = width <= 0 ? 0 : (x - getPaddingLeft()) / width;
        return (long) (Math.max(0f, Math.min(1f, fraction)) * duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        // The bar is a sixth of the view's height but at least 2 px, and the thumb radius is twice
        // that; for example, a height of 48 gives a bar of 8 and a thumb of 16.
        float h = Math.max(2f, getHeight() / 6f);
        paint.setColor(0x55FFFFFF);
        canvas.drawRect(left, cy - h / 2, right, cy + h / 2, paint);
        if (duration > 0) {
            // Both fractions are capped at 1, so a buffered or played value past the duration
            // stops at the right edge.
            float buffered = left + (right - left) * Math.min(1f, bufferedPosition * 1f / duration);
            float played = left + (right - left) * Math.min(1f, position * 1f / duration);
            paint.setColor(0xAAFFFFFF);
            canvas.drawRect(left, cy - h / 2, buffered, cy + h / 2, paint);
            paint.setColor(0xFF1AAC5B);
            canvas.drawRect(left, cy - h / 2, played, cy + h / 2, paint);
            if (isEnabled()) {
                // The thumb takes the played part's colour, still set in the paint, and is drawn
                // only when the bar is enabled.
                canvas.drawCircle(played, cy, h * 2, paint);
            }
        }
    }
}
