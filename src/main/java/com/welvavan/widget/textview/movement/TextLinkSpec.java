package com.welvavan.widget.textview.movement;

/**
 * A piece of text that TextLinkBinder marks as a link wherever it appears in the target's text.
 */
public class TextLinkSpec {

    private CharSequence text;

    public TextLinkSpec setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public CharSequence getText() {
        return text;
    }
}
