package com.welvavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.framework.ApplicationHolder;

/**
 * Plain flags kept in the app's "shared_prefs" preferences file.
 */
public class SharedPrefsHelper {
    private static SharedPrefsHelper instance;

    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ApplicationHolder.getInstance().getAppContext()
                .getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }
}
