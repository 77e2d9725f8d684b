package com.welvavan.ui.base;

/**
 * A screen that can cover its content with a loading view while it waits.
 */
public class HTBaseLoadingActivity extends HTBaseActivity {

    /**
     * In loading mode the loading view covers the screen's content; out of it the content shows.
     * Takes effect after setContentView.
     */
    protected void setLoadingMode(boolean loading) {
        if (loading) {
            contentLayout.showLoadingView();
        } else {
            contentLayout.showContentView();
        }
    }
}
