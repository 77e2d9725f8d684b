package com.welvavan.core;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class ContextHolder {
    private static final ContextHolder instance = new ContextHolder();

    private Context appContext;

    private ContextHolder() {
    }

    public static ContextHolder getInstance() {
        return instance;
    }

    /**
     * Keeps the application context of the given context, never an activity.
     */
    public void setAppContext(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getAppContext() {
        return appContext;
    }
}
