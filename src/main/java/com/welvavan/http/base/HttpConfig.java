package com.welvavan.http.base;

import com.welvavan.gametools.BuildConfig;

/**
 * Settings shared by the game-host requests.
 */
public class HttpConfig {
    /**
     * The game host; ServerUrls sets it whenever it rebuilds the game URLs.
     */
    public static String HOST;

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
