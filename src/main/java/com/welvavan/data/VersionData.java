package com.welvavan.data;

/**
 * The version check answer: the newest version, how to update and where to get it.
 */
public class VersionData {
    public int versionCode;
    /**
     * 1 asks the user to update.
     */
    public int updateType;
    public String message;
    /**
     * Download address of the new package.
     */
    public String address;

    public int getVersionCode() {
        return versionCode;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getMessage() {
        return message;
    }

    public String getAddress() {
        return address;
    }
}
