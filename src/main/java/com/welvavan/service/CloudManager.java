package com.welvavan.service;

import com.welvavan.data.AccountManager;
import com.welvavan.data.CloudIdInfo;
import com.welvavan.utils.AppPreferences;

/**
 * Keeps the push cloud id and whether the server has bound this device and the logged-in user to
 * it. The state is stored through AppPreferences.setCloudIdInfo and read back at creation. The
 * bind-pending flag lives in memory only.
 */
public class CloudManager {

    private static CloudManager instance;

    private final CloudIdInfo info;

    private boolean bindPending = false;

    public static synchronized CloudManager getInstance() {
        if (instance == null) {
            instance = new CloudManager();
        }
        return instance;
    }

    private CloudManager() {
        CloudIdInfo stored = AppPreferences.getInstance().getCloudIdInfo();
        info = stored != null ? stored : new CloudIdInfo();
    }

    /**
     * Null until the push client has handed an id over.
     */
    public synchronized String getCloudId() {
        return info.cloudId;
    }

    public synchronized void setCloudUserId(String cloudId) {
        info.cloudId = cloudId;
        save();
    }

    /**
     * True when the server has bound this device to cloudId.
     */
    public synchronized boolean isDeviceBound(String cloudId) {
        return cloudId != null && cloudId.equals(info.boundCloudId);
    }

    /**
     * Records that the server bound this device to cloudId, and ends a pending bind.
     */
    public synchronized void setDeviceBound(String cloudId) {
        info.boundCloudId = cloudId;
        bindPending = false;
        save();
    }

    /**
     * True when a user is logged in and the server has bound that user to this device.
     */
    public synchronized boolean isUserBound() {
        return AccountManager.getInstance().isLogin()
                && info.boundUserId == AccountManager.getInstance().getUserid();
    }

    /**
     * Records that the server bound user userId to this device.
     */
    public synchronized void setUserBound(long userId) {
        info.boundUserId = userId;
        save();
    }

    public synchronized boolean isBindPending() {
        return bindPending;
    }

    public synchronized void setBindPending(boolean pending) {
        bindPending = pending;
    }

    private void save() {
        AppPreferences.getInstance().setCloudIdInfo(info);
    }
}
