package com.welvavan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

/**
 * Colours of the category labels in game lists. Each category name keeps one colour of a small
 * palette, so the same category looks the same everywhere.
 */
public class CategoryColors {

    private static final int[] PALETTE = {
            0xFF1AAC5B, // green
            0xFF2C9AE8, // blue
            0xFFF5A623, // orange
            0xFFE8544E, // red
            0xFF9B6BD6, // purple
            0xFF1CB5B0, // teal
    };

    public static int getTextColor(String categoryName, Context context) {
        return colorOf(categoryName);
    }

    /**
     * An outlined rounded box in the category's colour.
     */
    public static Drawable getBackground(String categoryName, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(Math.max(1, Math.round(density)), colorOf(categoryName));
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics()));
        return drawable;
    }

    private static int colorOf(String categoryName) {
        int hash = categoryName == null ? 0 : categoryName.hashCode();
        return PALETTE[(hash & 0x7fffffff) % PALETTE.length];
    }
}
