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

    /**
     * Deletes the directory with everything in it; a missing directory is nothing to delete.
     */
    public static void deleteDirectory(java.io.File dir) throws java.io.IOException {
        java.io.File[] children = dir.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else if (!child.delete()) {
                    throw new java.io.IOException("cannot delete " + child);
                }
            }
        }
        if (dir.exists() && !dir.delete()) {
            throw new java.io.IOException("cannot delete " + dir);
        }
    }

    /**
     * Copies the file at from to the path to, making to's folder when missing.
     */
    public static void copyFile(String from, String to) throws java.io.IOException {
        java.io.File target = new java.io.File(to);
        target.getParentFile().mkdirs();
        java.io.InputStream in = new java.io.FileInputStream(from);
        try {
            java.io.OutputStream out = new java.io.FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * True when path names an existing file; false for null or empty.
     */
    public static boolean exists(String path) {
        return !CollectionUtils.isEmpty(path) && new java.io.File(path).exists();
    }

    /**
     * The size of the file at path in bytes; 0 when it does not exist.
     */
    public static long getFileSize(String path) {
        return new java.io.File(path).length();
    }
}
