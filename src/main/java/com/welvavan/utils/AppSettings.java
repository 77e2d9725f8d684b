/*
 * A lazily created singleton over the private preferences file "app_settings". It offers long and
 * string reads with caller-supplied defaults, and writes that are applied asynchronously.
 */
package com.welvavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.framework.ApplicationHolder;

/**
 * Small app settings kept across runs (times of shown tips, versions the user ignored …), in the
 * preferences file "app_settings".
 */
public class AppSettings {

    private static final String FILE_NAME = "app_settings";

    private static AppSettings instance;

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so concurrent first calls create only one instance. The instance is built on
     * the application context from ApplicationHolder.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(ApplicationHolder.getInstance().getAppContext());
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        // apply writes to disk in the background. A read made right after it already sees the new
        // value from memory.
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
