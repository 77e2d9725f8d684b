package com.welvavan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service, started by HlxServiceManager whenever the home screen starts.
 * Each start asks the check-push receivers to re-check the push binding: the cloud id, the bound
 * device and the bound user.
 */
public class HlxService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BroadcastRegistry.checkPush();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
