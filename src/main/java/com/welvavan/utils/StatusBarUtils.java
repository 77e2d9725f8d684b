package com.welvavan.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.welvavan.bbs.R;
import com.simple.colorful.ThemeUtils;

/**
 * Status bar colouring.
 */
public class StatusBarUtils {

    /**
     * Gives the status bar the title bar colour of the current day/night theme (Android 5.0 and
     * later).
     */
    public static void initStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeUtils.getColor(activity, R.attr.backgroundTitleBar));
    }
}
