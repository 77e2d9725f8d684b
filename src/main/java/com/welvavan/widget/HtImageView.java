package com.welvavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's plain image view, used for badges and marks over pictures.
 */
public class HtImageView extends ImageView {

    public HtImageView(Context context) {
        super(context);
    }

    public HtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
