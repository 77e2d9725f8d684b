package com.welvavan.hwpush;

import android.content.Context;

import com.welvavan.logger.Logger;

/**
 * Stand-in for the Huawei push client. init only keeps the context and logs; it registers with
 * no push server and sends nothing over the network, so no push token or message ever arrives.
 */
public class HuaweiPushManager {

    private static final String TAG = "HuaweiPushManager";

    private static final HuaweiPushManager instance = new HuaweiPushManager();

    private Context context;

    public static HuaweiPushManager getInstance() {
        return instance;
    }

    private HuaweiPushManager() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Logger.i(TAG, "huawei push stand-in, nothing registered");
    }
}
