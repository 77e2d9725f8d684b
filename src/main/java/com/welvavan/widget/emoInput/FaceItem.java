package com.welvavan.widget.emoInput;

/**
 * One face of the emoji panel: the code put into the text, e.g. [微笑], or [删除] for delete.
 */
public class FaceItem {
    public String text;

    public FaceItem(String text) {
        this.text = text;
    }
}
