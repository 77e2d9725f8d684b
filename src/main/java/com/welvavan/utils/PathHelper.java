package com.welvavan.utils;

import android.content.Context;

import com.welvavan.framework.ApplicationHolder;

import java.io.File;

/**
 * Folders of the app's own data, under its files folder on external storage (or its internal
 * files folder when there is no external storage).
 */
public class PathHelper {

    /**
     * The folder for downloaded data, created when missing.
     */
    public static String getDataPath() {
        Context context = ApplicationHolder.getInstance().getAppContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "data");
        ApplicationHolder.getInstance().createDirectory(dir);
        return dir.getAbsolutePath();
    }

    /**
     * The folder of the dress-up themes: one folder per theme id, created when missing.
     */
    public static String getThemePath() {
        File dir = new File(getDataPath(), "theme");
        ApplicationHolder.getInstance().createDirectory(dir);
        return dir.getAbsolutePath();
    }
}
