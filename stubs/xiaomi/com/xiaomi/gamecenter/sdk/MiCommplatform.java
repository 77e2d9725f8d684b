// Stand-in for the outside Xiaomi game center SDK (com.xiaomi.gamecenter.sdk).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

/**
 * No Xiaomi account service exists here: nobody is ever signed in (and so nothing is ever paid).
 * A login attempt reports failure to its listener.
 */
public class MiCommplatform {
    /** The code a failed login reports. */
    public static final int MI_LOGIN_FAILED = -102;

    private static MiCommplatform instance;

    private final MiAppInfo appInfo;

    private MiCommplatform(MiAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public static synchronized void Init(Context context, MiAppInfo appInfo) {
        instance = new MiCommplatform(appInfo);
    }

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform(null);
        }
        return instance;
    }

    /** Reports, on the main thread, that signing in failed. */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(MI_LOGIN_FAILED, null);
            }
        });
    }
}
