/*
 * Copies the app's resource ids for the title bar layouts, views, colours and styleable attributes
 * into constants that the framework's own widgets read. This lets those widgets refer to ResIds
 * instead of the app's R. The nested class names match R's so that references read the same. The
 * values are taken from com.welvavan.bbs.R when this class is initialised.
 */
package com.welvavan.framework;

import com.welvavan.bbs.R;

/**
 * The resources of the framework's own widgets (the title bars), taken from the app's R.
 */
public final class ResIds {

    public static final class layout {
        public static final int layout_title_bar_base = R.layout.layout_title_bar_base;
        public static final int layout_simple_title_left = R.layout.layout_simple_title_left;
        public static final int layout_simple_title_center = R.layout.layout_simple_title_center;
        public static final int layout_simple_title_right = R.layout.layout_simple_title_right;
    }

    public static final class id {
        public static final int title_left = R.id.title_left;
        public static final int title_center = R.id.title_center;
        public static final int title_right = R.id.title_right;
        public static final int simple_title_left = R.id.simple_title_left;
        public static final int simple_title_center_text = R.id.simple_title_center_text;
        public static final int simple_title_center_image = R.id.simple_title_center_image;
        public static final int simple_title_right = R.id.simple_title_right;
    }

    public static final class color {
        public static final int title_default_color = R.color.title_default_color;
        public static final int white = R.color.white;
    }

    public static final class styleable {
        /**
         * The attribute array to pass to obtainStyledAttributes. The title_bar_style_* ints below
         * are indexes into the TypedArray that call returns, not resource ids.
         */
        public static final int[] title_bar_style = R.styleable.title_bar_style;
        public static final int title_bar_style_bg = R.styleable.title_bar_style_bg;
        public static final int title_bar_style_left = R.styleable.title_bar_style_left;
        public static final int title_bar_style_right = R.styleable.title_bar_style_right;
        public static final int title_bar_style_center = R.styleable.title_bar_style_center;
    }
}
