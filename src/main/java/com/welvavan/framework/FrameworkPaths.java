package com.welvavan.framework;

import android.os.Environment;

/**
 * Storage locations of the framework: the shared storage root and the app's own folder in it
 * (for example "tool", giving <root>/tool).
 */
public class FrameworkPaths {

    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The folder set in the framework's {@link ImageOptions}.
     */
    public static String getAppFolder() {
        return ApplicationHolder.getInstance().getImageOptions().getFolder();
    }
}
