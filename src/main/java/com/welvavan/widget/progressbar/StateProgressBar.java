package com.welvavan.widget.progressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal download progress bar. A stopped bar (paused, failed, waiting) draws its progress in
 * grey; a running one in the bar's own colour.
 */
public class StateProgressBar extends ProgressBar {

    private boolean stopped;

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        setProgressTintList(stopped ? ColorStateList.valueOf(Color.GRAY) : null);
    }

    public boolean isStopped() {
        return stopped;
    }
}
