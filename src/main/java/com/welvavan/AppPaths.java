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

    /**
     * Where pictures saved from the app go; the media scan shows them in the gallery.
     */
    public static String getImageSaveDir() {
        return getRootDir() + File.separator + "image";
    }

    /**
     * getImageSaveDir with a trailing separator, so a file name can be appended.
     */
    public static String getImageSavePath() {
        return getImageSaveDir() + File.separator;
    }

    /**
     * Where pictures are compressed before they are uploaded.
     */
    public static String getTempImageDir() {
        return getRootDir() + File.separator + "temp";
    }

    /**
     * A new file for a cropped picture, in the app's crop folder (made when missing).
     */
    public static String getCropImagePath() {
        File dir = new File(getRootDir(), "crop");
        dir.mkdirs();
        return new File(dir, "crop_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
