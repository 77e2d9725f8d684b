package com.welvavan.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.bbs.R;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.http.base.BaseResponse;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.pref.ThemeEvents;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;

/**
 * A fragment with its own title bar and a loading state.
 * <p>
 * The title bar is built after the subclass's onCreate (which reads its arguments) and before its
 * onCreateView, and handed to {@link #initTitleBar(TitleBar)} then, so the subclass's fields for
 * its buttons are set before its views are made. When the fragment's view holds a view with id
 * title_bar, the built title bar takes its place (with its size and background); without one the
 * fragment shows no title bar.
 * <p>
 * Loading states: 0 loading, 1 failed, 2 content. The first BaseLoadingLayout in the fragment's
 * view shows them while loading mode is on; show* turn it on. A tap on the failed view calls
 * {@link #onReload()}.
 * <p>
 * On a day/night switch the setters given in {@link #applyTheme(ThemeBuilder)} are applied,
 * then {@link #onUpdateTitleBarTheme()} and {@link #onThemeChanged(int)} run; a dress-up theme
 * being applied also runs onUpdateTitleBarTheme.
 */
public class BaseLoadingFragment extends BaseFragment implements BaseResponse.Callback {

    protected TitleBar mTitleBar;

    private BaseLoadingLayout loadingLayout;
    private int loadingState = BaseLoadingLayout.STATE_LOADING;
    private boolean loadingMode;
    private ThemeBuilder themeBuilder;

    private final ThemeUtils.OnThemeChangedListener themeListener = new ThemeUtils.OnThemeChangedListener() {
        @Override
        public void onThemeChanged(int mode) {
            if (themeBuilder != null) {
                themeBuilder.apply();
            }
            onUpdateTitleBarTheme();
            BaseLoadingFragment.this.onThemeChanged(mode);
        }
    };

    private final CallbackHandler skinHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1)
        public void onSkinApplied(HlxTheme theme) {
            onUpdateTitleBarTheme();
        }
    };

    /** The fragment manager asks for the inflater between onCreate and onCreateView. */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        if (mTitleBar == null) {
            mTitleBar = new TitleBar(getActivity());
            mTitleBar.setId(R.id.title_bar);
            initTitleBar(mTitleBar);
            onUpdateTitleBarTheme();
            ThemeUtils.addOnThemeChangedListener(themeListener);
            EventNotifyCenter.add(ThemeEvents.class, skinHandler);
        }
        return super.onGetLayoutInflater(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        placeTitleBar(view);

        loadingLayout = findLoadingLayout(view);
        if (loadingLayout != null) {
            loadingLayout.setReloadListener(new BaseLoadingLayout.ReloadListener() {
                @Override
                public void onReload(View v) {
                    BaseLoadingFragment.this.onReload();
                }
            });
            applyLoadingState();
        }

        themeBuilder = new ThemeBuilder(view);
        applyTheme(themeBuilder);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingLayout = null;
        themeBuilder = null;
    }

    @Override
    public void onDestroy() {
        ThemeUtils.removeOnThemeChangedListener(themeListener);
        EventNotifyCenter.remove(skinHandler);
        super.onDestroy();
    }

    /**
     * Fills the title bar. Called once, after onCreate and before onCreateView.
     */
    protected void initTitleBar(TitleBar titleBar) {
    }

    /**
     * Repaints what the theme setters cannot, such as skin icons on the title bar. Called after
     * initTitleBar and on every day/night switch or dress-up theme.
     */
    protected void onUpdateTitleBarTheme() {
    }

    @Override
    public void onRequestStart(BaseResponse response) {
    }

    @Override
    public void onRequestFail(BaseResponse response) {
    }

    @Override
    public void onRequestComplete(BaseResponse response) {
    }

    /**
     * Collects the views and theme attributes to repaint on a day/night switch. Subclasses add
     * theirs after calling super.
     */
    protected void applyTheme(ThemeBuilder builder) {
        builder.setBackgroundColor(mTitleBar, R.attr.backgroundTitleBar);
    }

    /**
     * Called after a day/night switch has been applied; mode is ThemeUtils.MODE_DAY or MODE_NIGHT.
     */
    protected void onThemeChanged(int mode) {
    }

    /**
     * The user asked to load again from the failed view. Shows the loading view; subclasses send
     * their requests after calling super.
     */
    protected void onReload() {
        showLoading();
    }

    protected void showLoading() {
        setLoadingState(BaseLoadingLayout.STATE_LOADING);
    }

    protected void showLoadFailed() {
        setLoadingState(BaseLoadingLayout.STATE_FAILED);
    }

    protected void showContent() {
        setLoadingState(BaseLoadingLayout.STATE_CONTENT);
    }

    /**
     * 0 loading, 1 failed, 2 content. Starts at 0.
     */
    protected int getLoadingState() {
        return loadingState;
    }

    /**
     * In loading mode the loading layout shows the current state; out of it the content shows.
     */
    protected void setLoadingMode(boolean loading) {
        loadingMode = loading;
        applyLoadingState();
    }

    private void setLoadingState(int state) {
        loadingState = state;
        loadingMode = true;
        applyLoadingState();
    }

    private void applyLoadingState() {
        if (loadingLayout == null) {
            return;
        }
        if (!loadingMode || loadingState == BaseLoadingLayout.STATE_CONTENT) {
            loadingLayout.showContentView();
        } else if (loadingState == BaseLoadingLayout.STATE_LOADING) {
            loadingLayout.showLoadingView();
        } else {
            loadingLayout.showErrorView();
        }
    }

    private void placeTitleBar(View root) {
        View slot = root.findViewById(R.id.title_bar);
        if (slot == null || slot == mTitleBar) {
            return;
        }
        ViewGroup parent = (ViewGroup) slot.getParent();
        int index = parent.indexOfChild(slot);
        if (mTitleBar.getParent() != null) {
            ((ViewGroup) mTitleBar.getParent()).removeView(mTitleBar);
        }
        mTitleBar.setBackgroundDrawable(slot.getBackground());
        parent.removeViewAt(index);
        parent.addView(mTitleBar, index, slot.getLayoutParams());
    }

    private static BaseLoadingLayout findLoadingLayout(View view) {
        if (view instanceof BaseLoadingLayout) {
            return (BaseLoadingLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BaseLoadingLayout found = findLoadingLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
