package com.welvavan.widget.emoInput;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.simple.colorful.ThemeUtils;

/**
 * The emoji panel in the day or night colours; refreshTheme repaints it after a switch.
 */
public class ThemedFacePanelView extends FacePanelView {

    public ThemedFacePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshTheme();
    }

    public void refreshTheme() {
        setBackgroundColor(ThemeUtils.getColor(getContext(), com.welvavan.bbs.R.attr.backgroundDefault));
        faceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void styleFace(TextView view) {
        view.setTextColor(ThemeUtils.getColor(getContext(), android.R.attr.textColorPrimary));
    }
}
