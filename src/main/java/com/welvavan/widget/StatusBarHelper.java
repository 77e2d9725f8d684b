package com.welvavan.widget;

import android.app.Activity;
import android.os.Build;

import com.simple.colorful.ThemeUtils;
import com.welvavan.bbs.R;

/**
 * Colours the status bar like the title bar, where the system allows it (Android 5.0 and later).
 */
public class StatusBarHelper {
    private StatusBarHelper() {
    }

    public static void setupStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.getColor(activity, R.attr.backgroundTitleBar));
        }
    }
}
