package com.welvavan.utils;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.exception.ExceptionChecks;

/**
 * Text for a download error code, following the ranges of {@link ExceptionChecks}.
 */
public class DownloadErrorUtils {

    /**
     * The string resource that tells the user what went wrong: network errors, file errors,
     * interrupted transfers, an invalid file (64) or a package needing a newer Android (63, 71).
     */
    public static int getErrorStringRes(int error) {
        if (ExceptionChecks.isNetworkError(error)) {
            return R.string.download_network_connecting_failure;
        }
        if (ExceptionChecks.isFileError(error)) {
            return R.string.download_err_delete_and_restart;
        }
        if (ExceptionChecks.isResumable(error)) {
            return R.string.download_interrupt;
        }
        if (error == 63 || error == 71) {
            return R.string.download_err_minsdk_not_satisfy;
        }
        if (error == 64) {
            return R.string.download_err_invalid_file;
        }
        return R.string.download_err_delete_and_restart;
    }
}
