package com.welvavan.framework.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.welvavan.framework.ApplicationHolder;

/**
 * Facts about the device and its Android version.
 */
public class DeviceUtils {

    /**
     * True on devices that the system marks as low on RAM.
     */
    public static boolean isLowMemoryDevice() {
        ActivityManager am = (ActivityManager) ApplicationHolder.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        return am.isLowRamDevice();
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Android 6.0 and later grant dangerous permissions at run time.
     */
    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The X5 web core ships only ARM native code, so it can run only on an ARM device.
     */
    public static boolean isX5Supported() {
        return Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].startsWith("arm");
    }

    /**
     * True on Android 4.2 (API 17) and later.
     */
    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
