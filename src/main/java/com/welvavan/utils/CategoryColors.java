package com.welvavan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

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

    /**
     * A filled rounded label in color, with corners of radiusDp.
     */
    public static Drawable createLabelDrawable(Context context, int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                context.getResources().getDisplayMetrics()));
        return drawable;
    }

    /**
     * A rounded button background in color, with corners of radiusDp and, when strokeDp is above 0,
     * a darker border that wide.
     */
    public static Drawable createButtonBackground(Context context, int color, int strokeDp, int radiusDp) {
        GradientDrawable drawable = (GradientDrawable) createLabelDrawable(context, color, radiusDp);
        if (strokeDp > 0) {
            drawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeDp,
                    context.getResources().getDisplayMetrics()), android.graphics.Color.rgb(
                    android.graphics.Color.red(color) * 3 / 4, android.graphics.Color.green(color) * 3 / 4,
                    android.graphics.Color.blue(color) * 3 / 4));
        }
        return drawable;
    }

    /**
     * Recolours a progress bar's layers (background, secondary progress, progress) as rounded
     * shapes of radiusDp: the background outlined in strokeColor. Null when the drawable lacks those
     * layers.
     */
    public static android.graphics.drawable.LayerDrawable applyProgressColors(Context context,
            android.graphics.drawable.LayerDrawable layers, int strokeColor, int secondaryColor, int progressColor,
            int radiusDp) {
        if (layers == null || layers.findDrawableByLayerId(android.R.id.progress) == null) {
            return null;
        }
        GradientDrawable background = (GradientDrawable) createLabelDrawable(context, 0, radiusDp);
        background.setStroke(1, strokeColor);
        layers.setDrawableByLayerId(android.R.id.background, background);
        layers.setDrawableByLayerId(android.R.id.secondaryProgress, new android.graphics.drawable.ClipDrawable(
                createLabelDrawable(context, secondaryColor, radiusDp), android.view.Gravity.LEFT,
                android.graphics.drawable.ClipDrawable.HORIZONTAL));
        layers.setDrawableByLayerId(android.R.id.progress, new android.graphics.drawable.ClipDrawable(
                createLabelDrawable(context, progressColor, radiusDp), android.view.Gravity.LEFT,
                android.graphics.drawable.ClipDrawable.HORIZONTAL));
        return layers;
    }

    /**
     * Puts the label drawable behind the text.
     */
    public static void setLabelBackground(TextView view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }
}
