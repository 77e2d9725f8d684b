package com.welvavan;

import com.welvavan.framework.FrameworkPaths;

import java.io.File;

/**
 * Folders of this app on shared storage, under <storage>/<app folder>, for example
 * /sdcard/tool.
 */
public class AppPaths {

    /**
     * The app's root folder, without a trailing separator.
     */
    public static String getRootDir() {
        return FrameworkPaths.getRootDir() + File.separator + FrameworkPaths.getAppFolder();
    }

    /**
     * Where downloaded installers go, with a trailing separator so a file name can be appended.
     */
    public static String getApkDir() {
        return getRootDir() + File.separator + "apk" + File.separator;
    }
}
