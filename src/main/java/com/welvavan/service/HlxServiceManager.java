package com.welvavan.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's background service, HlxService, named by its class name.
 */
public class HlxServiceManager {

    public static final String SERVICE_CLASS = "com.welvavan.service.HlxService";

    public void startService(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SERVICE_CLASS);
        context.startService(intent);
    }
}
