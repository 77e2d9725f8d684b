package com.welvavan.framework.base.utils;

import android.content.Context;

import com.welvavan.framework.ApplicationHolder;

import java.io.File;

/**
 * App storage locations.
 */
public class PathUtils {

    /**
     * The app's private files directory in internal storage.
     */
    public static File getInternalDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * The folder of recorded and edited videos, "video" in the app's private files directory.
     */
    public static String getVideoDir() {
        return new File(ApplicationHolder.getInstance().getAppContext().getFilesDir(), "video").getPath();
    }
}
