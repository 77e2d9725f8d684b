package com.welvavan.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.framework.ApplicationHolder;

/**
 * The app's main key-value settings, kept in the SharedPreferences file "config". The other
 * stores (GlobalPreferences, PluginPreferences, CategoryPreferences) work the same way on their
 * own files. Every write is committed before the call returns, so a read that follows sees it.
 */
public class Preferences {

    /**
     * The SharedPreferences file of this store. The saved server hosts (last-game-host,
     * last-bbs-host, last-news-host, last-https-host, last-game-search-host) live here.
     */
    public static final String FILE_NAME = "config";

    private static final Preferences instance = new Preferences(FILE_NAME);

    private final String fileName;

    protected Preferences(String fileName) {
        this.fileName = fileName;
    }

    public static Preferences getInstance() {
        return instance;
    }

    protected SharedPreferences prefs() {
        return ApplicationHolder.getInstance().getAppContext()
                .getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key is not stored.
     */
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
