/*
 * Shows short toasts through the application context held by ApplicationHolder, so callers need no
 * Context of their own.
 */
package com.welvavan.framework.base.utils;

import android.widget.Toast;

import com.welvavan.framework.ApplicationHolder;

/**
 * Short toasts on the application context.
 */
public class ToastUtils {
    private ToastUtils() {
    }

    public static void showToast(String msg) {
        Toast.makeText(ApplicationHolder.getInstance().getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
