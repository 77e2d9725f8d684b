package com.welvavan.framework.base.utils;

import android.content.Context;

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
}
