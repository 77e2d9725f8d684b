package com.welvavan.widget.textview.spannable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SpEditText inside a scrolling page that scrolls its own long text: while the finger is on it
 * the page does not take the drag.
 */
public class ScrollSpEditText extends SpEditText {

    public ScrollSpEditText(Context context) {
        super(context);
    }

    public ScrollSpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
