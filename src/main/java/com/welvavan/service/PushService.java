package com.welvavan.service;

import android.content.Context;

/**
 * The app's side of push delivery. Stand-in: the push clients here (HuaweiPushManager,
 * MiPushManager) are stand-ins that receive nothing, so init only keeps the context and there is
 * nothing to start.
 */
public class PushService {

    private static final PushService instance = new PushService();

    private Context context;

    public static PushService getInstance() {
        return instance;
    }

    private PushService() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
