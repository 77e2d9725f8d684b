package com.welvavan.module.area;

/**
 * A section header of a list; its type is the header text.
 */
public class TagInfo {
    private final String type;

    public TagInfo(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
