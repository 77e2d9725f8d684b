package com.welvavan.utils;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.welvavan.bbs.R;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.theme.TabTheme;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.pref.Preferences;
import com.simple.colorful.ThemeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The dress-up theme (skin). Each theme lives in its own folder, {@link PathHelper#getThemePath()}
 * /&lt;id&gt;/, holding theme.json (the HlxTheme, with tab pictures named relative to the
 * folder), tab_background.png and root_run.png. Its downloaded package is
 * &lt;theme path&gt;/&lt;id&gt;.zip. The id of the theme in use is kept in the preferences; id 0
 * is the default look.
 */
public class SkinUtils {

    private static final String TAG = "SkinUtils";

    private static final String DRESS_UP_ID_KEY = "theme_dress_up_id";

    private static volatile HlxTheme currentTheme;

    /**
     * Whether a dress-up theme other than the default is in use.
     */
    public static boolean isThemeEnabled() {
        return getThemeDressUpId() != 0;
    }

    /**
     * Id of the theme in use, 0 for none.
     */
    public static int getThemeDressUpId() {
        return Preferences.getInstance().getInt(DRESS_UP_ID_KEY, 0);
    }

    /**
     * Back to the default look.
     */
    public static void clearThemeDressUp() {
        currentTheme = null;
        Preferences.getInstance().putInt(DRESS_UP_ID_KEY, 0);
    }

    /**
     * The theme applied last in this run, null before any.
     */
    public static HlxTheme getCurrentTheme() {
        return currentTheme;
    }

    /**
     * The default look: id 0, no pictures.
     */
    public static HlxTheme getDefaultTheme() {
        HlxTheme theme = new HlxTheme();
        theme.id = 0;
        return theme;
    }

    /**
     * Makes theme the one in use, now and at the next start.
     */
    public static void applyTheme(HlxTheme theme) {
        currentTheme = theme;
        Preferences.getInstance().putInt(DRESS_UP_ID_KEY, theme.id);
    }

    /**
     * The installed theme of that id, the default theme for 0, null when it is not installed.
     */
    public static HlxTheme findThemeById(int id) {
        if (id == 0) {
            return getDefaultTheme();
        }
        File dir = getThemeDir(id);
        File file = new File(dir, "theme.json");
        if (!file.isFile()) {
            return null;
        }
        HlxTheme theme;
        try {
            theme = JsonParser.fromJson(readText(file), HlxTheme.class);
        } catch (Exception e) {
            Logger.e(TAG, "theme %d unreadable: %s", id, e);
            return null;
        }
        if (theme == null) {
            return null;
        }
        theme.id = id;
        if (theme.tabList != null) {
            for (TabTheme tab : theme.tabList) {
                tab.image_normal = resolve(dir, tab.image_normal);
                tab.image_pressed = resolve(dir, tab.image_pressed);
            }
        }
        return theme;
    }

    /**
     * Whether the package of that theme has been downloaded to this device.
     */
    public static boolean isThemeLocal(int id) {
        return getPackageFile(id).isFile();
    }

    /**
     * Installs the theme from its downloaded package on a background thread, then posts
     * ModuleEvents 1280 with (tag, id, the installed HlxTheme or null when it failed).
     */
    public static void downloadTheme(final String tag, final int id) {
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HlxTheme theme = null;
                try {
                    unzip(getPackageFile(id), getThemeDir(id));
                    theme = findThemeById(id);
                } catch (IOException e) {
                    Logger.e(TAG, "theme %d install failed: %s", id, e);
                }
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1280, tag, id, theme);
            }
        });
    }

    /**
     * Picture of the bottom tab bar background.
     */
    public static String getTabBackgroundPath(HlxTheme theme) {
        return new File(getThemeDir(theme.id), "tab_background.png").getAbsolutePath();
    }

    /**
     * Picture of the title bar background.
     */
    public static String getTitleBarImagePath(HlxTheme theme) {
        return new File(getThemeDir(theme.id), "title_bar.png").getAbsolutePath();
    }

    /**
     * Picture of the root-run button.
     */
    public static String getRootRunPath(HlxTheme theme) {
        return new File(getThemeDir(theme.id), "root_run.png").getAbsolutePath();
    }

    /**
     * Gives a theme picture the image brightness of the current day/night mode (valBrightness).
     */
    public static void applyDrawable(Context context, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        int brightness = ThemeUtils.getAttrInt(context, R.attr.valBrightness);
        if (brightness == 0) {
            drawable.mutate().clearColorFilter();
            return;
        }
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        drawable.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Shows the icon resource in view in the title bar colour of the skin.
     */
    public static void applySkinIcon(Context context, ImageView view, int iconRes) {
        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        applySkinDrawable(context, icon);
        view.setImageDrawable(icon);
    }

    /**
     * Tints drawable in the title bar text colour, which stands out on the skin's title picture.
     */
    public static void applySkinDrawable(Context context, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        drawable.mutate().setColorFilter(ThemeUtils.getColor(context, R.attr.textColorTitleBarWhite),
                PorterDuff.Mode.SRC_IN);
    }

    private static File getThemeDir(int id) {
        return new File(PathHelper.getThemePath(), String.valueOf(id));
    }

    private static File getPackageFile(int id) {
        return new File(PathHelper.getThemePath(), id + ".zip");
    }

    /**
     * A picture name relative to the theme folder becomes a path in it; addresses and absolute
     * paths stay.
     */
    private static String resolve(File dir, String image) {
        if (image == null || image.contains("://") || image.startsWith("/")) {
            return image;
        }
        return new File(dir, image).getAbsolutePath();
    }

    private static String readText(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    private static void unzip(File zip, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the theme folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
