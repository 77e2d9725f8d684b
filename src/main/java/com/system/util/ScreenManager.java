package com.system.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvavan.framework.ApplicationHolder;
import com.welvavan.logger.Logger;

/**
 * Follows the screen turning on and off, so work such as automatic updates can wait for a locked
 * screen.
 */
public class ScreenManager {
    private static final String TAG = "ScreenManager";
    private static ScreenManager instance;

    private boolean screenOn = true;

    public static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /** Starts listening for the screen-on and screen-off broadcasts. */
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        ApplicationHolder.getInstance().getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                Logger.i(TAG, "screen on " + screenOn);
            }
        }, filter);
    }
}
