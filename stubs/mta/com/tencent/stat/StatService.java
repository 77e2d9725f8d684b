// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat): logs each event instead of uploading it.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

/**
 * Custom events, plain or with key-value properties.
 */
public class StatService {

    private static final String TAG = "StatService";

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        Log.i(TAG, "event " + eventId);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.i(TAG, "event " + eventId + " " + properties);
    }
}
