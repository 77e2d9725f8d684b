package com.welvavan.ui.base;

import android.os.Bundle;
import android.view.View;

import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.pref.ThemeEvents;

/**
 * A fragment that follows the day/night mode and the dress-up theme. Once its view exists it
 * collects the setters given in {@link #applyTheme(ThemeBuilder)}, applied again on every
 * day/night switch; a dress-up theme being applied calls {@link #onThemeIdChanged(int)}.
 */
public class BaseThemeFragment extends BaseFragment {

    private ThemeBuilder themeBuilder;

    private final ThemeUtils.OnThemeChangedListener themeListener = new ThemeUtils.OnThemeChangedListener() {
        @Override
        public void onThemeChanged(int mode) {
            if (themeBuilder != null) {
                themeBuilder.apply();
            }
        }
    };

    private final CallbackHandler skinHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1)
        public void onSkinApplied(HlxTheme theme) {
            onThemeIdChanged(theme.id);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.addOnThemeChangedListener(themeListener);
        EventNotifyCenter.add(ThemeEvents.class, skinHandler);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        themeBuilder = new ThemeBuilder(view);
        applyTheme(themeBuilder);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        themeBuilder = null;
    }

    @Override
    public void onDestroy() {
        ThemeUtils.removeOnThemeChangedListener(themeListener);
        EventNotifyCenter.remove(skinHandler);
        super.onDestroy();
    }

    /**
     * Collects the views and theme attributes to repaint on a day/night switch. Subclasses add
     * theirs after calling super.
     */
    protected void applyTheme(ThemeBuilder builder) {
    }

    /**
     * Called when the dress-up theme of that id has been applied.
     */
    protected void onThemeIdChanged(int themeId) {
    }
}
