package com.welvavan.controller;

import com.welvavan.pref.Preferences;

/**
 * Entry to the app's settings at start.
 */
public class SettingsController {

    /**
     * Fixes the storage paths on first start, so later starts keep the same folders.
     */
    public static void initSettings() {
        StorageSettings.getInstance().initDefaults();
    }

    /**
     * The store that app-wide settings such as the previous version code are kept in.
     */
    public static Preferences getPreferences() {
        return Preferences.getInstance();
    }
}
