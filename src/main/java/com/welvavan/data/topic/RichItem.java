package com.welvavan.data.topic;

/**
 * One block of a rich topic body: a text, or a picture given by its address.
 */
public class RichItem {
    private String text;
    private String imageInfo;

    public RichItem(String text, String imageInfo) {
        this.text = text;
        this.imageInfo = imageInfo;
    }

    public String getText() {
        return text;
    }

    /**
     * The picture's address (or local file) for a picture block; null for a text block.
     */
    public String getImageInfo() {
        return imageInfo;
    }
}
