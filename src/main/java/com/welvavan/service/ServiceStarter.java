package com.welvavan.service;

import android.content.Context;

/**
 * Starts the app's background service; see {@link HlxServiceManager}.
 */
public class ServiceStarter {

    public static void startService(Context context) {
        new HlxServiceManager().startService(context);
    }
}
