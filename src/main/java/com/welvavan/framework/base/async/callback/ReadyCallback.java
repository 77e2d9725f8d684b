package com.welvavan.framework.base.async.callback;

/**
 * Called once the application has finished starting.
 */
public interface ReadyCallback {
    void onReady();
}
