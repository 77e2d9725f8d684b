/*
 * Walks a game whose download link is a zip through download, unpacking and installation, then
 * checks that its button in the home list turns into open. The game is picked from the stub
 * server's store, and DownloadTest helpers poll that row's button text. The order held by
 * StreamManager is checked for file size and unzip progress. The install step is read from the
 * ACTION_VIEW intent the unpacking starts. The package manager shadow then registers the package
 * and a launcher activity, and the home screen goes through a stop and restart so it rechecks the
 * installed state.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

/** A data-pack game from the home list: downloaded, unpacked, its APK installed; once installed, open launches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class InstallTest {

    /** Waits for the next started screen with that action, skipping others: the unpacking thread starts the installer. */
    static Intent nextStarted(String action) {
        // One-element array because the lambda cannot assign a local; it carries the matching
        // intent out of the poll.
        Intent[] intent = new Intent[1];
        assertTrue(action + " started", AppRunner.waitFor(() -> {
            // Each poll takes one started intent off the queue, so intents with other actions are
            // dropped, not revisited.
            intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent[0] != null && action.equals(intent[0].getAction());
        }, 5000));
        return intent[0];
    }

    @Test
    public void dataPackIsUnpackedAndInstalledAndThenOpens() {
        StubServer server = TestApp.server();
        JsonObject game = null;
        // The loop keeps the last game whose localurl is an object with a url ending in ".zip"; if
        // none matches, game stays null and reading appid throws.
        for (JsonElement e : server.store.getAsJsonArray("games")) {
            JsonElement link = e.getAsJsonObject().get("localurl");
            if (link.isJsonObject() && link.getAsJsonObject().get("url").getAsString().endsWith(".zip")) {
                game = e.getAsJsonObject();
            }
        }
        long appid = game.get("appid").getAsLong();
        String pack = game.get("packname").getAsString();
        ActivityController<ToolHomeActivity> controller = AppRunner.startHome();
        ToolHomeActivity home = controller.get();
        assertTrue("the data pack's row, further down the list",
                AppRunner.waitFor(() -> DownloadTest.shows(home, appid, R.string.download), 20000));

        DownloadTest.button(home, appid).performClick();
        assertTrue("downloaded", AppRunner.waitFor(() -> DownloadTest.shows(home, appid, R.string.install), 20000));
        Order order = StreamManager.getInstance().getOrder(String.valueOf(appid));
        // A finished download is one whose file on disk is exactly as long as the order's total.
        assertEquals(order.getTotal(), new File(order.getPath()).length());

        DownloadTest.button(home, appid).performClick();
        // Requiring a positive unzip total keeps the check from passing before unpacking begins,
        // when progress and total could both be zero and so be equal.
        assertTrue("unpacked", AppRunner.waitFor(() -> order.getUnzipTotal() > 0
                && order.getUnzipProgress() == order.getUnzipTotal()
                && DownloadTest.shows(home, appid, R.string.install), 10000));
        Intent install = nextStarted(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(pack + ".apk", apk.getName());
        assertTrue(apk.length() > 0);
        // The data file must sit beside the APK under Android/obb/<package>/main.obb.
        assertTrue("data unpacked", new File(apk.getParentFile(), "Android/obb/" + pack + "/main.obb").isFile());

        // the package installer runs, then the user comes back
        controller.pause().stop();
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        // The installed versionCode is taken from the store so it matches the listed version.
        info.versionCode = game.get("versionCode").getAsInt();
        shadowOf(home.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pack, pack + ".MainActivity");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN/LAUNCHER filter makes the activity resolvable as the package's launcher entry;
        // the final check expects the launch intent to name this component.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, filter);
        controller.restart().resume();

        assertTrue("installed game offers open", AppRunner.waitFor(() -> DownloadTest.shows(home, appid, R.string.open), 5000));
        DownloadTest.button(home, appid).performClick();
        Intent launch = nextStarted(Intent.ACTION_MAIN);
        assertEquals(main, launch.getComponent());
    }
}
