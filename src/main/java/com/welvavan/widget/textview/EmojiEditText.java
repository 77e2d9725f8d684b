package com.welvavan.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input for user-written text (comments, replies). Emoji are kept as Unicode and drawn by the
 * system font.
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
