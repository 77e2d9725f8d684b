package com.welvavan.ui.base;

import android.view.View;

/**
 * A screen that can cover its content with a loading view while it waits, or with a failed view
 * that the user taps to load again.
 */
public class HTBaseLoadingActivity extends HTBaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        contentLayout.setReloadListener(new BaseLoadingLayout.ReloadListener() {
            @Override
            public void onReload(View v) {
                HTBaseLoadingActivity.this.onReload();
            }
        });
    }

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

    /**
     * The user asked to load again from the failed view. Shows the loading view; subclasses send
     * their requests after calling super.
     */
    protected void onReload() {
        showLoading();
    }

    protected void showLoading() {
        contentLayout.showLoadingView();
    }

    protected void showLoadFailed() {
        contentLayout.showErrorView();
    }

    protected void showContent() {
        contentLayout.showContentView();
    }

    /**
     * 0 loading, 1 failed, 2 content (BaseLoadingLayout's states).
     */
    protected int getLoadingState() {
        return contentLayout.getCurrentState();
    }
}
