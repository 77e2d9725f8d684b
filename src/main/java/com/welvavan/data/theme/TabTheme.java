package com.welvavan.data.theme;

/**
 * Pictures of one bottom tab in a theme.
 */
public class TabTheme {
    public String image_normal;
    public String image_pressed;
}
