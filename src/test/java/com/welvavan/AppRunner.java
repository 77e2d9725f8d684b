package com.welvavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.gametools.ui.MainActivity.AppStart;
import com.welvavan.ui.home.ToolHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the app as a person would: the launcher intent, the splash, and screens fed by the stand-in. */
public final class AppRunner {
    private AppRunner() {
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), AppStart.class);
    }

    /** Starts AppStart with the launcher intent and follows the splash to the screen it starts. */
    public static Intent followSplash(Intent launch) {
        ActivityController<AppStart> splash = Robolectric.buildActivity(AppStart.class, launch).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        splash.pause().stop().destroy();
        return next;
    }

    /** The launcher's way to the home screen: AppStart, its splash, then ToolHomeActivity. */
    public static ActivityController<ToolHomeActivity> startHome() {
        Intent next = followSplash(launcherIntent());
        if (next == null) {
            throw new AssertionError("the splash started nothing");
        }
        return Robolectric.buildActivity(ToolHomeActivity.class, next).setup().visible();
    }

    /**
     * Runs the main looper until the condition holds: requests run on real threads against the
     * stand-in and post their results to the main looper. Gives up after the timeout.
     */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return Boolean.TRUE.equals(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
