package com.welvavan.ui.settings;

/**
 * Settings read by the download screens.
 */
public class SettingsPrefs {

    /**
     * Whether downloads go through the stream engine (StreamManager), which every download of this
     * build does.
     */
    public static boolean isStreamEnabled() {
        return true;
    }
}
