package com.welvavan.framework.base.widget.dialog;

/**
 * One choice of a dialog's list: its text and what tapping it does.
 */
public class ButtonItem {

    public interface OnItemClickListener {
        void onClick();
    }

    private final String text;
    private final OnItemClickListener listener;

    public ButtonItem(String text, OnItemClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public String getText() {
        return text;
    }

    public OnItemClickListener getListener() {
        return listener;
    }
}
