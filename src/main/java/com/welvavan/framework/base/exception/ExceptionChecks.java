package com.welvavan.framework.base.exception;

/**
 * Classifies download error codes. Codes 1–29 are network errors (no connection, time-out, bad
 * HTTP status): the download has to be retried. Codes 30–49 are file errors (storage missing or
 * full, file not writable). Codes 50–59 are transfers cut off part way, which can resume from
 * the bytes already saved. Codes from 60 up concern the downloaded content itself (for example
 * 64, an invalid file, and 63 and 71, a package needing a newer Android).
 */
public class ExceptionChecks {

    public static boolean isNetworkError(int code) {
        return code >= 1 && code < 30;
    }

    public static boolean isFileError(int code) {
        return code >= 30 && code < 50;
    }

    public static boolean isResumable(int code) {
        return code >= 50 && code < 60;
    }
}
