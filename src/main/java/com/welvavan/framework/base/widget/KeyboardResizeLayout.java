package com.welvavan.framework.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that tells when the soft keyboard opens or closes. With the window in
 * adjustResize mode the layout shrinks when the keyboard opens; a height change of more than a
 * quarter of the screen height counts as the keyboard showing or hiding.
 */
public class KeyboardResizeLayout extends RelativeLayout {

    public interface KeyboardListener {
        void onKeyboardChanged(boolean shown);
    }

    private KeyboardListener keyboardListener;
    private boolean keyboardShown;

    public KeyboardResizeLayout(Context context) {
        super(context);
    }

    public KeyboardResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0) {
            return;
        }
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        boolean shown;
        if (oldh - h > threshold) {
            shown = true;
        } else if (h - oldh > threshold) {
            shown = false;
        } else {
            return;
        }
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardChanged(shown);
            }
        }
    }
}
