package com.welvavan.framework;

/**
 * Fixed names used by the framework.
 */
public class FrameworkConfig {

    /**
     * The marker placed in the app's storage root so the media scanner skips its files.
     */
    public static String getMarkerFileName() {
        return ".nomedia";
    }
}
