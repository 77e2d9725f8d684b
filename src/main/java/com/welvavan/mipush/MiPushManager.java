package com.welvavan.mipush;

import android.content.Context;

import com.welvavan.logger.Logger;

/**
 * Stand-in for the Xiaomi push client. init and register only keep their values and log; they
 * register with no push server and send nothing over the network, so no cloud id or message ever
 * arrives.
 */
public class MiPushManager {

    private static final String TAG = "MiPushManager";

    private static final MiPushManager instance = new MiPushManager();

    private Context context;
    private String appId;
    private String appKey;

    public static MiPushManager getInstance() {
        return instance;
    }

    private MiPushManager() {
    }

    public void init(Context context, String appId, String appKey) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        Logger.i(TAG, "xiaomi push stand-in, app %s, nothing registered", appId);
    }

    /**
     * Registers again with the given app key.
     */
    public static void register(String appKey) {
        instance.appKey = appKey;
        Logger.i(TAG, "xiaomi push stand-in, register, nothing sent");
    }
}
