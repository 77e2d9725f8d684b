package com.welvavan.framework.base.exception;

/**
 * The error codes a download can end with (ResourceState.getError; 0 none): file errors, such as a
 * full or unwritable storage, and interruptions, such as a dropped connection.
 */
public class ErrorCodes {
    public static final int FILE_NOT_WRITABLE = 30;
    public static final int STORAGE_FULL = 31;
    public static final int INTERRUPTED = 50;

    public static boolean isFileError(int error) {
        return error == FILE_NOT_WRITABLE || error == STORAGE_FULL;
    }

    public static boolean isInterruptError(int error) {
        return error == INTERRUPTED;
    }
}
