package com.welvavan.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's background service. The service is named by class name, as UiHelper names
 * screens, so this compiles before the service is in the build; until the manifest declares it,
 * Android finds nothing to start and the call has no effect.
 */
public class HlxServiceManager {

    public static final String SERVICE_CLASS = "com.welvavan.service.HlxService";

    public void startService(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SERVICE_CLASS);
        context.startService(intent);
    }
}
