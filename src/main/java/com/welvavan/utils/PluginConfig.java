package com.welvavan.utils;

import com.welvavan.AppPaths;
import com.welvavan.HTApplication;

/**
 * The parallel-space plugin app that games of the parallel space need: its icon and where its
 * APK is kept for installing.
 */
public class PluginConfig {

    public static int getIconRes() {
        return HTApplication.appIconRes;
    }

    public static String getApkPath() {
        return AppPaths.getApkDir() + "parallel_plugin.apk";
    }
}
