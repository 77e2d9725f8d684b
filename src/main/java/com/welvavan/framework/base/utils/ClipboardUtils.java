package com.welvavan.framework.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.welvavan.framework.ApplicationHolder;

/**
 * Device facts sent with requests and feedback.
 */
public class ClipboardUtils {

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(ApplicationHolder.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The Android release, for example "14".
     */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Puts text on the system clipboard.
     */
    public static void copyText(String text) {
        ClipboardManager manager = (ClipboardManager) ApplicationHolder.getInstance().getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
