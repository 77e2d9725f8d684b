package com.welvavan.widget.menudrawer;

/**
 * The screen edge a {@link MenuDrawer}'s menu comes from.
 */
public enum Position {
    RIGHT
}
