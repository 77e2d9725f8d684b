package com.welvavan.ui.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.welvavan.framework.ApplicationHolder;

/**
 * Root of the app's activities. It keeps, for crash reports and the application, which screen is
 * in front and which one was destroyed last.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The activity resumed last; stays set while the app is in the background.
     */
    public static Activity currentActivity;

    /**
     * Simple name of the activity destroyed last, or null before any was destroyed.
     */
    public static String destroyState;

    private static boolean foreground;

    /**
     * True once the application has set up its framework in this process. HTApplication does so
     * only in the main process, so screens started in any other process are not ready.
     */
    public static boolean isAppReady() {
        return ApplicationHolder.getInstance().getImageOptions() != null;
    }

    /**
     * True while one of the app's screens is in front.
     */
    public static boolean isForeground() {
        return foreground;
    }

    protected void setForeground(boolean inFront) {
        foreground = inFront;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        setForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setForeground(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyState = getClass().getSimpleName();
    }
}
