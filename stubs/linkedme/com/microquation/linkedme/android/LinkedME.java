// Stand-in for the outside LinkedME deep-link SDK (com.microquation.linkedme).
package com.microquation.linkedme.android;

import android.content.Context;

/**
 * Holds the application context and the immediate-jump setting. No deep-link service is reached,
 * so no link ever arrives.
 */
public class LinkedME {
    private static LinkedME instance;

    private final Context context;
    private boolean immediate = true;

    private LinkedME(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LinkedME getInstance(Context context) {
        if (instance == null) {
            instance = new LinkedME(context);
        }
        return instance;
    }

    /** The instance created by getInstance(Context), or null before that. */
    public static synchronized LinkedME getInstance() {
        return instance;
    }

    /** Whether a received link opens its page at once; false leaves the jump to the app. */
    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }
}
