/*
 * Tests the version check from settings against the stub server's versions list. checkFromSettings
 * waits for the home screen's start-up request to the check path, opens settings, taps the version
 * row and returns the latest dialog. The first test raises the stored versioncode to 300, so the
 * check finds an update, and follows the download to the installer intent. The second leaves the
 * store untouched and expects the up-to-date message.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.settings.SettingsActivity;
import com.welvavan.version.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The version check from settings: a newer version is downloaded and handed to the installer; none newer says so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VersionTest {

    /**
     * The exact request path the start-up check must hit; requests are matched as whole strings.
     */
    private static final String CHECK = "/tools/version/check/ANDROID/3.6";

    private static AlertDialog checkFromSettings(ToolHomeActivity home) {
        // Requires that the home screen's automatic check has already happened before the manual
        // one.
        assertTrue("the start-up check ran", AppRunner.waitFor(() -> TestApp.server().requests.contains(CHECK), 10000));
        // A condition that never holds turns waitFor into a fixed pause of about 300 ms.
        AppRunner.waitFor(() -> false, 300);
        SettingsActivity settings = SettingsTest.openSettings(home).get();
        settings.findViewById(R.id.tv_version).performClick();
        AppRunner.waitFor(() -> false, 100);
        // The cast assumes the version row shows an AlertDialog; any other latest dialog throws
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        // The store object is edited in place, and the old code is restored in finally so later
        // tests see the original list.
        JsonObject version = TestApp.server().store.getAsJsonArray("versions").get(0).getAsJsonObject();
        int current = version.get("versioncode").getAsInt();
        version.addProperty("versioncode", 300);
        try {
            // Clearing the log makes requests.contains(CHECK) reflect only this launch.
            TestApp.server().requests.clear();
            ToolHomeActivity home = AppRunner.startHome().get();
            // Waits for the start-up check to record a latest version before going to settings.
            assertTrue(AppRunner.waitFor(() -> VersionManager.getInstance().getLatestVersion() != null, 10000));
            AlertDialog dialog = checkFromSettings(home);
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                    .contains(version.get("message").getAsString()));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent[] install = new Intent[1];
            assertTrue("the installer is started", AppRunner.waitFor(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Other started activities are drained and ignored; only an intent with the APK
                // MIME type is kept.
                if (next != null && "application/vnd.android.package-archive".equals(next.getType())) {
                    install[0] = next;
                }
                return install[0] != null;
            }, 15000));
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            File apk = new File(install[0].getData().getPath());
            // The downloaded file's name carries the raised code 300, and it must be larger than
            // 256 KiB (262144 bytes).
            assertTrue(apk.getName().endsWith("-300.apk"));
            assertTrue(apk.length() > 256 * 1024);
        } finally {
            // Runs even when an assertion fails, so the shared store is always put back.
            version.addProperty("versioncode", current);
        }
    }

    @Test
    public void withNoNewerVersionTheLatestMessageShows() {
        // Clears the request log so the check path must be requested again by this launch.
        TestApp.server().requests.clear();
        ToolHomeActivity home = AppRunner.startHome().get();
        AlertDialog dialog = checkFromSettings(home);
        assertEquals("当前已是最新版本", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
