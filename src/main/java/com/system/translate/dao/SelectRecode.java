package com.system.translate.dao;

import java.io.Serializable;

/**
 * A file picked for sending to another device: its name, size, path, type code (1 app, 4 video,
 * 6 disc image, 13-23 emulator roms), the app's package and the screen it was picked from.
 */
public class SelectRecode implements Serializable {
    private String fileName;
    private long fileSize;
    private String storagePath;
    private int fileType;
    private String apkPkgName;
    private int fromFilePosition;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setApkPkgName(String apkPkgName) {
        this.apkPkgName = apkPkgName;
    }

    public void setFromFilePosition(int fromFilePosition) {
        this.fromFilePosition = fromFilePosition;
    }
}
