package com.welvavan.utils;

/**
 * Business kinds of a resource, as GameInfo.businessType carries them; 0 is a plain game.
 */
public enum UtilsEnumBiz {
    MOVIE(1),
    ONLINE(2);

    private final int index;

    UtilsEnumBiz(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
