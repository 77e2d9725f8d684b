package com.welvavan.ui.base;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.pref.ThemeEvents;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;

/**
 * A screen that can also follow the dress-up theme (skin), on top of the day/night mode.
 */
public class HTBaseThemeActivity extends HTBaseActivity {

    /**
     * Image brightness of the current day/night theme (attribute valBrightness), read by the
     * image loader for every picture it shows.
     */
    public static int brightness;

    private boolean followSkin;

    private final CallbackHandler skinHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1)
        public void onSkinApplied(HlxTheme theme) {
            applyHlxTheme(themeBuilder, theme);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brightness = ThemeUtils.getAttrInt(this, R.attr.valBrightness);
    }

    /**
     * With followSkin, every dress-up theme applied from now on (ThemeEvents id 1) reaches
     * {@link #applyHlxTheme(ThemeBuilder, HlxTheme)}.
     */
    protected void setupTheme(boolean followSkin) {
        if (followSkin && !this.followSkin) {
            EventNotifyCenter.add(ThemeEvents.class, skinHandler);
        } else if (!followSkin && this.followSkin) {
            EventNotifyCenter.remove(skinHandler);
        }
        this.followSkin = followSkin;
    }

    /**
     * Called with the screen's theme builder when a dress-up theme has been applied.
     */
    protected void applyHlxTheme(ThemeBuilder builder, HlxTheme hlxTheme) {
    }

    @Override
    protected void onThemeChanged(int mode) {
        brightness = ThemeUtils.getAttrInt(this, R.attr.valBrightness);
        super.onThemeChanged(mode);
    }

    @Override
    protected void onDestroy() {
        EventNotifyCenter.remove(skinHandler);
        super.onDestroy();
    }
}
