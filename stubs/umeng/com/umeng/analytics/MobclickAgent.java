// Stand-in for the Umeng analytics SDK (com.umeng.analytics): logs each event instead of uploading it.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Custom events, with an optional label.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " label " + label);
    }
}
