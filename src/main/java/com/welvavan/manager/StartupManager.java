package com.welvavan.manager;

import com.welvavan.pref.Preferences;

/**
 * Counts the app's starts: how many there have been and when the latest was, kept in the main
 * preferences under "launch_count" and "last_launch_time".
 */
public class StartupManager {

    public static void init() {
        Preferences prefs = Preferences.getInstance();
        prefs.putInt("launch_count", prefs.getInt("launch_count") + 1);
        prefs.putLong("last_launch_time", System.currentTimeMillis());
    }
}
