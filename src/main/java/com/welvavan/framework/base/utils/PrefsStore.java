package com.welvavan.framework.base.utils;

import android.content.SharedPreferences;

/**
 * Base of small stores kept in one SharedPreferences file. Writes are applied asynchronously.
 */
public class PrefsStore {
    private final SharedPreferences pref;

    protected PrefsStore(SharedPreferences pref) {
        this.pref = pref;
    }

    public void putString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /**
     * The stored text, or null when none is stored.
     */
    public String getString(String key) {
        return pref.getString(key, null);
    }

    public void remove(String key) {
        pref.edit().remove(key).apply();
    }
}
