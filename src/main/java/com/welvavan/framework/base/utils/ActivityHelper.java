package com.welvavan.framework.base.utils;

import android.app.Activity;

/**
 * Names activity instances, so an event can tell which screen sent it.
 */
public class ActivityHelper {

    public static String getActivityKey(Activity activity) {
        return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }
}
