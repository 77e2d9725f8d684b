package com.welvavan.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with a fixed beginning and end around a changing middle: the text given in the layout
 * holds %s where the middle goes (e.g. "还可以输入%s个字").
 */
public class PreOrPostfixTextView extends TextView {
    private final String pattern;

    public PreOrPostfixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String text = getText().toString();
        pattern = text.contains("%s") ? text : text + "%s";
    }

    public void setMiddleText(String middle) {
        setText(String.format(pattern, middle));
    }
}
