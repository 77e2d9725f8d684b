/*
 * Checks the three dialogs the home screen can show at start, and what each one saves when closed.
 * Each test starts the home through `AppRunner`. When it changes the server store, it restores the
 * change in a `finally` block so the other tests see the original data. `shown` finds a dialog by
 * its type and message among all dialogs shown so far.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.AppSettings;
import com.welvavan.version.VersionDialog;
import com.welvavan.widget.dialog.standard.ChoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** The dialogs the home screen shows at start: disclaimer, new version and notification guide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class HomeDialogsTest {

    /**
     * Scans every dialog shown so far and returns the first one that is still showing, is of that
     * type, and has a `tv_msg` containing `text`. A null `text` matches any dialog of the type,
     * and a dialog without `tv_msg` can only match then.
     */
    private static Dialog shown(Class<? extends Dialog> type, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.tv_msg);
            if (type.isInstance(dialog) && dialog.isShowing()
                    && (text == null || (message != null && message.getText().toString().contains(text)))) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void disclaimerShowsUntilConfirmed() {
        AppRunner.startHome();
        // Runs the main looper's tasks due within the next 2 seconds, so a disclaimer that is
        // posted with a delay gets shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog relief = shown(Dialog.class, "免责");
        assertNotNull("the disclaimer shows at start", relief);
        relief.findViewById(R.id.tv_confirm).performClick();
        assertFalse(relief.isShowing());
        assertTrue(AppPreferences.getInstance().isRelief());
    }

    @Test
    public void newerVersionOnTheStandInShowsTheVersionDialogAndIgnoreIsKept() {
        JsonObject version = TestApp.server().store.getAsJsonArray("versions").get(0).getAsJsonObject();
        int current = version.get("versioncode").getAsInt();
        // The version code is changed in place in the store and put back in `finally`, even if an
        // assertion fails.
        version.addProperty("versioncode", 300);
        try {
            ToolHomeActivity home = AppRunner.startHome().get();
            // The dialog is found as a `VersionDialog` fragment in the home's fragment manager.
            // The shown `AlertDialog` is then taken as the latest dialog.
            assertTrue(AppRunner.waitFor(() -> home.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof VersionDialog), 10000));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            // Idling the main looper runs work posted by the neutral button, so the saved setting
            // is written before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(300, AppSettings.getInstance().getLong("ignore_current_version", 0));
        } finally {
            version.addProperty("versioncode", current);
        }
    }

    @Test
    public void notificationGuideShowsWhenNotificationsAreOffAndLaterIsKept() {
        StubServer server = TestApp.server();
        JsonObject guide = server.store.getAsJsonObject("config").getAsJsonObject("notifyGuide");
        // The whole guide object is copied so every field can be put back afterwards, not only
        // `homeSwitch`.
        JsonObject saved = guide.deepCopy();
        guide.addProperty("homeSwitch", 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications reported off and `homeSwitch` set to 1, the home is expected to show
        // the guide as a `ChoiceDialog`.
        shadowOf(manager).setNotificationsEnabled(false);
        try {
            AppRunner.startHome();
            assertTrue(AppRunner.waitFor(() -> shown(ChoiceDialog.class, null) != null, 10000));
            ChoiceDialog dialog = (ChoiceDialog) shown(ChoiceDialog.class, null);
            dialog.findViewById(R.id.tv_left_choice).performClick();
            assertFalse(dialog.isShowing());
            // Choosing the left option must store a positive `open_notify_guide` value.
            assertTrue(AppSettings.getInstance().getLong("open_notify_guide", 0) > 0);
        } finally {
            // The entries are replaced on the same object the config holds, not on a new one, so
            // anything holding `guide` sees the restored fields.
            guide.entrySet().clear();
            saved.entrySet().forEach(e -> guide.add(e.getKey(), e.getValue()));
        }
    }
}
