// Stand-in for the outside library com.handmark.pulltorefresh (pull-to-refresh lists).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a header and the refreshable view. Pulling down while the view is at
 * its top, farther than the header's trigger distance, starts a refresh: the header shows
 * "正在刷新…" and the listener is told, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView headerView;
    private final T refreshableView;
    private final int touchSlop;
    private final int triggerDistance;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private boolean pullEnabled = true;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at the very top. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Whether a pull may start a refresh. */
    public final void setPullToRefreshEnabled(boolean enabled) {
        pullEnabled = enabled;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing header and tells the listener, as a pull does. */
    public final void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerView.setText("正在刷新…");
        headerView.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** Hides the header; the next pull can refresh again. */
    public final void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullEnabled && !refreshing && isReadyForPull() && event.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float distance = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                headerView.setVisibility(distance > 0 ? VISIBLE : GONE);
                headerView.setText(distance >= triggerDistance ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (distance >= triggerDistance) {
                    setRefreshing();
                } else {
                    headerView.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                headerView.setVisibility(refreshing ? VISIBLE : GONE);
                return true;
            default:
                return true;
        }
    }
}
