// Stand-in for the outside theme library com.simple.colorful (day/night themes).
package com.simple.colorful;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the day/night mode, saved in SharedPreferences, and resolves theme attributes of a
 * context's current theme into colours, drawables and resource ids.
 */
public final class ThemeUtils {
    public static final int MODE_DAY = 0;
    public static final int MODE_NIGHT = 1;

    private static final String PREFS_NAME = "colorful_theme";
    private static final String KEY_MODE = "theme_mode";

    private static Context appContext;
    private static int mode = -1;
    private static final List<OnThemeChangedListener> listeners =
            new CopyOnWriteArrayList<OnThemeChangedListener>();

    /** Told after the day/night mode has been switched. */
    public interface OnThemeChangedListener {
        void onThemeChanged(int mode);
    }

    private ThemeUtils() {
    }

    public static boolean isDayMode() {
        return getThemeMode() == MODE_DAY;
    }

    /** MODE_DAY or MODE_NIGHT; day until a saved mode can be read. */
    public static int getThemeMode() {
        if (mode < 0) {
            Context context = context();
            if (context == null) {
                return MODE_DAY;
            }
            mode = prefs(context).getInt(KEY_MODE, MODE_DAY);
        }
        return mode;
    }

    /** Saves the new mode and tells the listeners when it differs from the current one. */
    public static void setThemeMode(int newMode) {
        if (newMode == getThemeMode()) {
            return;
        }
        mode = newMode;
        Context context = context();
        if (context != null) {
            prefs(context).edit().putInt(KEY_MODE, newMode).apply();
        }
        for (OnThemeChangedListener listener : listeners) {
            listener.onThemeChanged(newMode);
        }
    }

    /** Switches day to night and night to day. */
    public static void toggleThemeMode() {
        setThemeMode(isDayMode() ? MODE_NIGHT : MODE_DAY);
    }

    public static void addOnThemeChangedListener(OnThemeChangedListener listener) {
        listeners.add(listener);
    }

    public static void removeOnThemeChangedListener(OnThemeChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Dialog style of the current mode: the app's style named AppDialog by day and
     * AppDialog_Night by night, or 0 (the context theme's dialog style) when the app has none.
     */
    public static int getDialogTheme() {
        Context context = context();
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(isDayMode() ? "AppDialog" : "AppDialog_Night",
                "style", context.getPackageName());
    }

    public static int getColor(Context context, int attr) {
        TypedValue value = resolve(context, attr);
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId).getDefaultColor();
        }
        return 0;
    }

    public static ColorStateList getColorStateList(Context context, int attr) {
        TypedValue value = resolve(context, attr);
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId);
        }
        return ColorStateList.valueOf(value.data);
    }

    /** The drawable the attribute names; a plain colour gives a ColorDrawable. */
    public static Drawable getAttrDrawable(Context context, int attr) {
        TypedValue value = resolve(context, attr);
        if (value.resourceId != 0) {
            return ContextCompat.getDrawable(context, value.resourceId);
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return new ColorDrawable(value.data);
        }
        return null;
    }

    /** The resource id the attribute points to, or 0. */
    public static int getAttrResId(Context context, int attr) {
        return resolve(context, attr).resourceId;
    }

    /** The attribute's integer value, such as a brightness. */
    public static int getAttrInt(Context context, int attr) {
        return resolve(context, attr).data;
    }

    private static TypedValue resolve(Context context, int attr) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The application, taken from the first context seen or from the running process. */
    private static Context context() {
        if (appContext == null) {
            try {
                appContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return appContext;
    }
}
