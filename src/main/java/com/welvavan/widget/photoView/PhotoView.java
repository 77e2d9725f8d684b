/*
 * Zooms by setting the view's own scaleX and scaleY around its pivot. Every touch is fed to a
 * pinch detector and then a tap detector. Both route zoom changes through setScale, which keeps
 * scale between 1 and maximumScale. The view always consumes the touch.
 */
package com.welvavan.widget.photoView;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.welvavan.framework.base.image.PipelineView;

/**
 * An image view that zooms: pinch between 1x and the maximum scale, double tap to toggle between
 * them. A single tap goes to the tap listener.
 */
public class PhotoView extends PipelineView {
    private float maximumScale = 3.0f;
    private float scale = 1.0f;
    private PhotoViewListeners.ViewTapListener viewTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch multiplies the current scale by the step's factor. At 2.0, a factor of 1.2
                // asks for 2.4, and any request past maximumScale stops at it.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x returns to 1x. At exactly 1x it jumps straight to
                // maximumScale, which is 3 by default.
                setScale(scale > 1.0f ? 1.0f : maximumScale);
                return true;
            }
        });
    }

    /**
     * Takes effect on the next zoom change; the current scale is not clamped again here.
     */
    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    /**
     * Back to 1x.
     */
    public void resetZoom() {
        setScale(1.0f);
    }

    private void setScale(float value) {
        // Clamps before applying, so a request for 0.5 gives 1 and 5 gives maximumScale.
        scale = Math.max(1.0f, Math.min(maximumScale, value));
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setOnViewTapListener(PhotoViewListeners.ViewTapListener listener) {
        viewTapListener = listener;
    }

    /**
     * Moves the picture down by offset pixels, so more of its top shows.
     */
    public void setVerticalOffset(float offset) {
        scrollTo(0, -Math.round(offset));
    }

    public boolean isAnimated() {
        return getDrawable() instanceof Animatable;
    }

    public void playAnimation() {
        if (isAnimated()) {
            ((Animatable) getDrawable()).start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
