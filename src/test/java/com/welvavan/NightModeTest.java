/*
 * Checks that the me tab's night switch on the home screen moves ThemeUtils between day and night
 * modes. It also checks that the Settings screen, already open on top, repaints its backgrounds in
 * the matching colour resources. Colours are compared as actual ColorDrawable values against
 * colours resolved from R.color, and the @After puts the mode back to day so later tests start
 * there.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;

import com.simple.colorful.ThemeUtils;
import com.welvavan.bbs.R;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The me tab's night switch: it shows the mode, and the open screens redraw in the night colours and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NightModeTest {

    @After
    public void backToDay() {
        ThemeUtils.setThemeMode(ThemeUtils.MODE_DAY);
    }

    /**
     * Reads a view's plain background colour, which works only for views whose background is a
     * ColorDrawable.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void theMeTabSwitchRedrawsTheOpenScreensInNightColoursAndBack() {
        // Forces day mode first so the switch starts unchecked whatever an earlier test left.
        ThemeUtils.setThemeMode(ThemeUtils.MODE_DAY);
        ToolHomeActivity home = AppRunner.startHome().get();
        SettingsActivity settings = SettingsTest.openSettings(home).get();
        CheckBox night = home.findViewById(R.id.cb_mode);
        assertFalse("by day the night switch is off", night.isChecked());
        View child = settings.findViewById(R.id.ly_child);
        assertEquals(ContextCompat.getColor(settings, R.color.bg_default_day), background(child));

        night.performClick();
        // The condition never holds, so this just spends the 100 ms timeout before the new colours
        // are read.
        AppRunner.waitFor(() -> false, 100);
        assertFalse(ThemeUtils.isDayMode());
        assertTrue("by night the night switch is on", night.isChecked());
        // At night the content area takes the night default background and the root view the night
        // split colour.
        assertEquals(ContextCompat.getColor(settings, R.color.bg_default_night), background(child));
        assertEquals(ContextCompat.getColor(settings, R.color.split_dim_night),
                background(settings.findViewById(R.id.root_view)));

        night.performClick();
        AppRunner.waitFor(() -> false, 100);
        assertTrue(ThemeUtils.isDayMode());
        assertFalse(night.isChecked());
        assertEquals(ContextCompat.getColor(settings, R.color.bg_default_day), background(child));
    }
}
