// Stand-in for the outside theme library com.simple.colorful (day/night themes).
package com.simple.colorful.setter;

import android.view.View;
import android.widget.TextView;

import com.simple.colorful.ThemeUtils;

/** Sets a text view's hint colour. */
public class HintColorSetter extends ViewSetter {

    public HintColorSetter(TextView view, int attr) {
        super(view, attr);
    }

    @Override
    protected void setValue(View target) {
        ((TextView) target).setHintTextColor(ThemeUtils.getColorStateList(target.getContext(), attr));
    }
}
