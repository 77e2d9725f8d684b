package com.welvavan.utils;

import com.welvavan.framework.base.utils.CollectionUtils;

/**
 * The text shown for a failed server answer.
 */
public class ErrorMessageUtils {

    /**
     * The server's own message when it sent one; otherwise a general text with the code.
     */
    public static String getErrorMessage(int code, String msg) {
        if (!CollectionUtils.isEmpty(msg)) {
            return msg;
        }
        return "操作失败，请重试（" + code + "）";
    }
}
