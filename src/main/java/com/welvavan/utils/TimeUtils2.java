package com.welvavan.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Helpers of the video controls: play times, screen brightness and the music volume.
 */
public class TimeUtils2 {

    /**
     * A time in milliseconds as mm:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Sets the system brightness mode; false when the app may not write settings.
     */
    public static boolean setBrightnessMode(Context context, int mode) {
        try {
            return Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * The system brightness, 0..255 (-1 when unknown).
     */
    public static int getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /**
     * Sets the system brightness, kept within 0..255.
     */
    public static void setSystemBrightness(Context context, int brightness) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    Math.max(0, Math.min(255, brightness)));
        } catch (SecurityException ignore) {
        }
    }

    /**
     * The activity window's brightness, 0..1, or a negative value while it follows the system.
     */
    public static float getWindowBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * Sets the activity window's brightness, kept within 0.01..1.
     */
    public static void setWindowBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Changes the music volume by fraction of its range (a negative fraction lowers it) and
     * returns the new volume as a fraction of the maximum.
     */
    public static float changeVolume(Context context, float fraction) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int volume = Math.max(0, Math.min(max, current + Math.round(fraction * max)));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        return max == 0 ? 0 : volume * 1f / max;
    }
}
