package com.welvavan.widget.horizontalscroller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells whether a drag moves the content up (back toward the top: the finger moves down) or down, once it passes the touch
 * slop. The touch itself is not consumed.
 */
public abstract class ScrollTouchListener implements View.OnTouchListener {
    private final int touchSlop;
    private float lastY;

    public ScrollTouchListener(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0) {
                        onScrollUp();
                    } else {
                        onScrollDown();
                    }
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
