package com.welvavan.framework.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Conversions between dp and px, and the screen size, from the context's display metrics.
 */
public class DisplayUtils {

    /**
     * dp to px, rounded to the nearest pixel. At density 2, 4 dp gives 8 px.
     */
    public static int dipToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, float dp) {
        return dipToPx(context, dp);
    }

    /**
     * px to dp, rounded to the nearest dp. At density 2, 30 px gives 15 dp.
     */
    public static int pxToDip(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
