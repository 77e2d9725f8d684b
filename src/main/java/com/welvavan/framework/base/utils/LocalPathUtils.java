package com.welvavan.framework.base.utils;

/**
 * Local file paths of the app. The data root is the directory under which the app keeps its
 * downloaded data.
 */
public class LocalPathUtils {
    private static String dataRoot;

    public static void setDataRoot(String root) {
        dataRoot = root;
    }

    public static String getDataRoot() {
        return dataRoot;
    }
}
