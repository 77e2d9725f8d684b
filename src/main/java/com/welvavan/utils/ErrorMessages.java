package com.welvavan.utils;

import com.welvavan.framework.ApplicationHolder;

/**
 * Messages shown for download error codes.
 */
public class ErrorMessages {

    /**
     * The text of {@link DownloadErrorUtils#getErrorStringRes(int)} for the error.
     */
    public static String getMessage(int error) {
        return ApplicationHolder.getInstance().getAppContext()
                .getString(DownloadErrorUtils.getErrorStringRes(error));
    }
}
