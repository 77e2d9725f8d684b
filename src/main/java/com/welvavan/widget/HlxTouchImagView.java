package com.welvavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welvavan.framework.base.image.PipelineView;

/**
 * An image that reports touches to its callback: a press asks for the next (pressed) image, the
 * release or cancel asks for the previous (normal) one. Without a callback it is a plain image.
 */
public class HlxTouchImagView extends PipelineView {

    public interface TouchCallback {
        void onPrevImage();

        void onNextImage();
    }

    private TouchCallback callback;

    public HlxTouchImagView(Context context) {
        super(context);
    }

    public HlxTouchImagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callback != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    callback.onNextImage();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    callback.onPrevImage();
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
