/*
 * Picks the string resource for a download error code: a full storage and an unwritable file each
 * get their own message, and every other code gets the delete-and-restart text.
 */
package com.welvavan.utils;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.exception.ErrorCodes;

/**
 * The message shown for a download error code.
 */
public class ErrorStrings {

    public static int getMessageRes(int error) {
        if (error == ErrorCodes.STORAGE_FULL) {
            return R.string.download_err_storage_full;
        }
        if (error == ErrorCodes.FILE_NOT_WRITABLE) {
            return R.string.download_err_file_not_writable;
        }
        return R.string.download_err_delete_and_restart;
    }
}
