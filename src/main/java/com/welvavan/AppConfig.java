package com.welvavan;

import android.content.Context;

import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.pref.Preferences;
import com.welvavan.widget.Constants;

/**
 * Build-wide settings worked out once at start. HTApplication calls init before anything reads
 * appType.
 */
public class AppConfig {

    private static final String SHORTCUT_ADDED_KEY = "shortcut_added";

    /**
     * Constants.AppType value of this build: FLOOR for the floor product, TOOL for every other
     * product. It is TOOL until init runs.
     */
    public static int appType = Constants.AppType.TOOL.Value();

    /**
     * Where ring statistics go: Umeng when true, Tencent MTA when false.
     */
    public static boolean isUploadUMData = false;

    /**
     * Reads the product from the manifest's product_name meta-data, the same value that
     * HTApplication.setProductName takes later.
     */
    public static void init(Context context) {
        String product = AndroidApkPackage.getMetaData(context, "product_name");
        appType = "floor".equals(product) ? Constants.AppType.FLOOR.Value() : Constants.AppType.TOOL.Value();
    }

    /**
     * Test and set: the first call returns false and records the shortcut as added, so the home
     * screen adds it once; every later call returns true.
     */
    public static boolean isShortcutAdded() {
        if (Preferences.getInstance().getBoolean(SHORTCUT_ADDED_KEY, false)) {
            return true;
        }
        Preferences.getInstance().putBoolean(SHORTCUT_ADDED_KEY, true);
        return false;
    }
}
