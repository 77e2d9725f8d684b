package com.welvavan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.welvavan.logger.HLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Wraps the message handler of the app's ActivityThread so that a BadTokenException thrown while
 * it handles a system message (a window shown for an activity that is already gone) is logged
 * instead of ending the process. Constructing it installs the hook; any reflection failure is
 * thrown to the caller.
 */
public class ActivityThreadHook {
    private static final String TAG = "ActivityThreadHook";
    private static boolean hookInstalled;

    public ActivityThreadHook(Context context) throws Exception {
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        Method current = activityThreadClass.getDeclaredMethod("currentActivityThread");
        current.setAccessible(true);
        Object activityThread = current.invoke(null);
        Field hField = activityThreadClass.getDeclaredField("mH");
        hField.setAccessible(true);
        final Handler h = (Handler) hField.get(activityThread);
        Field callbackField = Handler.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        callbackField.set(h, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    h.handleMessage(msg);
                } catch (WindowManager.BadTokenException e) {
                    HLog.error(TAG, "activity thread message " + msg.what + " failed", e);
                }
                return true;
            }
        });
        hookInstalled = true;
    }

    public static boolean isHookInstalled() {
        return hookInstalled;
    }
}
