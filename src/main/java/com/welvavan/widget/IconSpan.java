package com.welvavan.widget;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * Shows a drawable resource in place of the text it spans, sitting on the text's baseline.
 */
public class IconSpan extends ImageSpan {

    public IconSpan(Context context, int drawableRes) {
        super(context, drawableRes, ALIGN_BASELINE);
    }
}
