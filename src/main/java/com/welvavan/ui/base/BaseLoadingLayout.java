package com.welvavan.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welvavan.bbs.R;

/**
 * Wraps a screen's content and covers it with a loading view or a load-failed view. States: 0
 * loading, 1 failed, 2 content. It starts showing its content. A tap on the failed view goes to
 * the {@link ReloadListener}.
 */
public class BaseLoadingLayout extends FrameLayout {

    public static final int STATE_LOADING = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_CONTENT = 2;

    public interface ReloadListener {
        void onReload(View v);
    }

    private final View loadingView;
    private final View failedView;
    private ReloadListener reloadListener;
    private int currentState = STATE_CONTENT;
    /** Taps on the failed view so far. */
    private int retryCount;

    public BaseLoadingLayout(Context context) {
        this(context, null);
    }

    public BaseLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(R.layout.layout_loading_state, this, false);
        failedView = inflater.inflate(R.layout.layout_load_failed_state, this, false);
        failedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryCount++;
                if (reloadListener != null) {
                    reloadListener.onReload(v);
                }
            }
        });
        addView(loadingView);
        addView(failedView);
        applyState();
    }

    public void setReloadListener(ReloadListener listener) {
        this.reloadListener = listener;
    }

    /**
     * How often the user has tapped the failed view to load again.
     */
    public int getRetryCount() {
        return retryCount;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void showLoadingView() {
        currentState = STATE_LOADING;
        applyState();
    }

    public void showErrorView() {
        currentState = STATE_FAILED;
        applyState();
    }

    public void showContentView() {
        currentState = STATE_CONTENT;
        applyState();
    }

    private void applyState() {
        loadingView.setVisibility(currentState == STATE_LOADING ? VISIBLE : GONE);
        failedView.setVisibility(currentState == STATE_FAILED ? VISIBLE : GONE);
        // Content added after the state views would lie over them, so the shown one goes on top.
        if (currentState == STATE_LOADING) {
            bringChildToFront(loadingView);
        } else if (currentState == STATE_FAILED) {
            bringChildToFront(failedView);
        }
    }
}
