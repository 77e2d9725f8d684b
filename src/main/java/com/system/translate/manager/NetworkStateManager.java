/*
 * Answers whether the device is on Wi-Fi by asking the system connectivity service afresh on each
 * call, through one shared instance made when the class loads.
 */
package com.system.translate.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvavan.framework.ApplicationHolder;

/**
 * The device's network state.
 */
public class NetworkStateManager {
    private static final NetworkStateManager instance = new NetworkStateManager();

    public static NetworkStateManager getInstance() {
        return instance;
    }

    /**
     * Whether the active network is Wi-Fi.
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationHolder.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network the info is null, which counts as not on Wi-Fi; a
        // connected mobile network also gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
