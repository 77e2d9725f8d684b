/*
 * Full-screen loading screen that holds a launch until main-process startup has set
 * HTApplication.multiDexReady. It then starts the activity named in its extras under TARGET_KEY,
 * passes along all the extras, and finishes. The extras are saved across recreation, and a handler
 * re-checks readiness once per second.
 */
package com.welvavan;

import com.welvavan.bbs.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.welvavan.logger.HLog;
import com.welvavan.ui.base.HTBaseLoadingActivity;

/**
 * Callers start it with the real target's class name under TARGET_KEY plus any extras the target
 * needs.
 */
public class WaitingActivity extends HTBaseLoadingActivity {

    public static final String TARGET_KEY = "TAEGET";

    private static final String BUNDLE_KEY = "BUNDLE";

    private Handler mHandler;

    private Bundle mBundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_waiting);
        setLoadingMode(true);
        titleBar.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);

        // On recreation the saved bundle is used instead of the intent, so the target and its
        // extras survive.
        if (savedInstanceState == null) {
            mBundle = getIntent().getExtras();
        } else {
            mBundle = savedInstanceState.getBundle(BUNDLE_KEY);
        }

        HLog.i(this, "waiting activity bundle " + mBundle);
        // Message 1 either launches the target or re-posts itself 1000 ms later, so readiness is
        // polled until it turns true.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HLog.debug(WaitingActivity.this, "waiting handler dex available "
                        + HTApplication.isMultiDexReady());
                if (HTApplication.isMultiDexReady()) {
                    launchTargetActivity();
                } else {
                    sendEmptyMessageDelayed(1, 1000);
                }
            }
        };
        mHandler.sendEmptyMessage(1);
    }

    /**
     * setClassName targets this package. The whole bundle, including TARGET_KEY, is copied into
     * the new intent, and finish keeps this screen out of the back stack.
     */
    private void launchTargetActivity() {
        String className = mBundle.getString(TARGET_KEY);
        Intent intent = new Intent();
        intent.setClassName(WaitingActivity.this, className);
        intent.putExtras(mBundle);
        HLog.debug(this, "waiting act recv install multidex succ " +
                className + ", bundle " + mBundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(BUNDLE_KEY, mBundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued retry so the polling loop stops with the activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
