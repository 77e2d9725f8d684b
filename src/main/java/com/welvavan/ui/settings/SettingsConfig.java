package com.welvavan.ui.settings;

import com.welvavan.pref.Preferences;

/**
 * App-wide switches read by the lists and detail screens.
 */
public class SettingsConfig {

    private static final String DOWNLOAD_ENABLED_KEY = "download_enabled";

    /**
     * Whether downloads run in this app, so screens draw download buttons with their live state.
     * On unless the "download_enabled" preference has been set to false.
     */
    public static boolean isDownloadEnabled() {
        return Preferences.getInstance().getBoolean(DOWNLOAD_ENABLED_KEY, true);
    }
}
