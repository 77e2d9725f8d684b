package com.welvavan.utils;

import java.io.File;

/**
 * File paths for new files.
 */
public class FileHelper {

    /**
     * The path of a new file named name plus extension (".mp4" when null) in folder, which is
     * made if missing; "" when the folder cannot be made.
     */
    public static String createFilePath(String folder, String extension, String name) {
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "";
        }
        return new File(dir, name + (extension == null ? ".mp4" : extension)).getPath();
    }
}
