package com.welvavan.controller.stream.order;

/**
 * Kinds of downloaded file, by file name extension: packages (APK_OR_RPK for .apk/.rpk, HPK for
 * the app's own pack), videos, emulator roms and disc images.
 */
public enum FileType {
    APK_OR_RPK, HPK, MP4, RMVB, GBA, GBC, NDS, NES, SFC, SMD, N64, NGP, MAME, MAME4Droid, ARCADE, ISO, CSO, ZIP;

    /**
     * The type of a file path, or null for an unknown extension.
     */
    public static FileType of(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        if (ext.equalsIgnoreCase("apk") || ext.equalsIgnoreCase("rpk")) {
            return APK_OR_RPK;
        }
        for (FileType type : values()) {
            if (type.name().equalsIgnoreCase(ext)) {
                return type;
            }
        }
        return null;
    }
}
