// Stand-in for the outside Tencent X5 web core SDK (com.tencent.smtt.sdk); web pages use android.webkit.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * No X5 core exists here: pages are shown by the system web view (android.webkit), so the X5 core
 * never counts as initialised and callers take their system web view path.
 */
public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** isX5Core is false: the system web view is used. */
        void onViewInitFinished(boolean isX5Core);
    }

    public static boolean isTbsCoreInited() {
        return false;
    }

    /** Reports on the main thread that the (system) web core is ready. */
    public static void preInit(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
