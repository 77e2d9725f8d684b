package com.welvavan.widget.dialog;

/**
 * One entry of a {@link DialogMenu}: the text shown and a tag that tells the listener which entry
 * was chosen.
 */
public class DialogMenuItem {
    private final String title;
    private final Object tag;

    public DialogMenuItem(String title, Object tag) {
        this.title = title;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }
}
