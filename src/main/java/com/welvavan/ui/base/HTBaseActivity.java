package com.welvavan.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.widget.swipebacklayout.SwipeBackLayout;
import com.welvavan.widget.textview.FilterCheckedTextView;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;

/**
 * Base of the app's screens. The screen's layout goes under a title bar (back button, title, an
 * extra note, two right-hand image buttons) with a progress notice above both. The screen follows
 * the day/night mode: it starts in the mode's theme, and on a switch it takes the new theme,
 * applies the setters it gave in {@link #applyTheme(ThemeBuilder)} and calls
 * {@link #onThemeChanged(int)}.
 */
public class HTBaseActivity extends BaseActivity {

    protected TitleBar titleBar;
    /** The title bar's header: back button, title and extra note. */
    protected View headerView;
    /** The back button at the left of the header. */
    protected View headerLeftView;
    /** The note after the title. */
    protected View headerExtraView;
    /** The title bar's right-hand action image button; hidden until a screen shows it. */
    protected View headerActionView;
    /** The title bar's right-hand menu image button; hidden until a screen shows it. */
    protected View headerMenuView;
    /** A filter shown in the title's place by setHeaderFilterVisible, such as the publish modes. */
    protected FilterCheckedTextView headerFilterView;
    /** A text button at the right of the title bar, such as 提交; hidden until a screen shows it. */
    protected Button titleRightButton;
    /** Set by screens opened from a notification. */
    protected boolean fromNotification;
    /** Made by the first getSwipeBackLayout call. */
    private SwipeBackLayout swipeBackLayout;

    /** The content container; it also shows HTBaseLoadingActivity's loading view. */
    BaseLoadingLayout contentLayout;

    private TextView headerTitleText;
    private View progressView;
    private TextView progressText;
    /** Built in onPostCreate from the setters the screen gives in applyTheme. */
    ThemeBuilder themeBuilder;

    private final ThemeUtils.OnThemeChangedListener themeListener = new ThemeUtils.OnThemeChangedListener() {
        @Override
        public void onThemeChanged(int mode) {
            setTheme(getModeTheme());
            if (themeBuilder != null) {
                themeBuilder.apply();
            }
            HTBaseActivity.this.onThemeChanged(mode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getModeTheme());
        // Added before the fragments are restored, so the activity takes the new theme before
        // its fragments repaint.
        ThemeUtils.addOnThemeChangedListener(themeListener);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View frame = inflater.inflate(R.layout.layout_framework, null);
        contentLayout = (BaseLoadingLayout) frame.findViewById(R.id.framework_content);
        inflater.inflate(layoutResID, contentLayout, true);
        super.setContentView(frame);

        titleBar = (TitleBar) frame.findViewById(R.id.title_bar);
        titleBar.setLeftLayout(R.layout.layout_header_left);
        titleBar.setRightLayout(R.layout.layout_header_right);
        headerView = titleBar.getLeftView();
        headerLeftView = headerView.findViewById(R.id.sys_header_back);
        headerLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitleText = (TextView) headerView.findViewById(R.id.header_title);
        headerExtraView = headerView.findViewById(R.id.header_extra);
        headerFilterView = (FilterCheckedTextView) headerView.findViewById(R.id.header_filter);
        headerTitleText.setText(getTitle());
        ViewGroup headerRight = (ViewGroup) titleBar.getRightView();
        headerActionView = headerRight.findViewById(R.id.header_flright_second_img);
        headerMenuView = headerRight.findViewById(R.id.sys_header_flright_img);
        titleRightButton = new Button(this);
        titleRightButton.setBackgroundColor(Color.TRANSPARENT);
        titleRightButton.setVisibility(View.GONE);
        headerRight.addView(titleRightButton);

        progressView = frame.findViewById(R.id.framework_progress);
        progressText = (TextView) frame.findViewById(R.id.framework_progress_text);
    }

    /**
     * The screen's views exist now, so the theme setters are collected here.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        themeBuilder = new ThemeBuilder(this);
        applyTheme(themeBuilder);
    }

    @Override
    protected void onDestroy() {
        ThemeUtils.removeOnThemeChangedListener(themeListener);
        super.onDestroy();
    }

    /**
     * Wraps the screen so a drag from the left edge closes it.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this);
            swipeBackLayout.attachToActivity(this);
        }
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    public void setTitleText(CharSequence text) {
        headerTitleText.setText(text);
    }

    /** Shows the filter instead of the title, or the title again. */
    public void setHeaderFilterVisible(boolean visible) {
        headerFilterView.setVisibility(visible ? View.VISIBLE : View.GONE);
        headerTitleText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void showTitleBar(boolean show) {
        titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the progress notice over the screen.
     */
    public void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressText(CharSequence text) {
        progressText.setText(text);
    }

    /**
     * Collects the views and theme attributes to repaint on a day/night switch. Subclasses add
     * theirs after calling super.
     */
    protected void applyTheme(ThemeBuilder builder) {
        if (titleBar != null) {
            builder.setBackgroundColor(R.id.framework_frame, R.attr.backgroundDefault)
                    .setBackgroundColor(titleBar, R.attr.backgroundTitleBar)
                    .setBackgroundDrawable(headerLeftView, R.attr.backgroundTitleBarButton)
                    .setTextColor(headerTitleText, R.attr.textColorTitleBarWhite)
                    .setTextColor(headerExtraView, R.attr.textColorTitleBarWhite)
                    .setTextColor(titleRightButton, R.attr.textColorTitleBarWhite);
        }
    }

    /**
     * Called after a day/night switch has been applied; mode is ThemeUtils.MODE_DAY or MODE_NIGHT.
     */
    protected void onThemeChanged(int mode) {
    }

    /**
     * A see-through day theme for screens that show what lies behind them, or 0 for the app
     * theme.
     */
    protected int getTransparentTheme() {
        return 0;
    }

    /**
     * The night counterpart of {@link #getTransparentTheme()}, or 0 for the app's night theme.
     */
    protected int getTransparentNightTheme() {
        return 0;
    }

    private int getModeTheme() {
        if (ThemeUtils.isDayMode()) {
            int theme = getTransparentTheme();
            return theme != 0 ? theme : R.style.AppTheme;
        }
        int theme = getTransparentNightTheme();
        return theme != 0 ? theme : R.style.AppTheme_Night;
    }
}
