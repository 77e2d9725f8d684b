/*
 * Takes one seeded game with a gameShell through the parallel space. It marks the shell's package
 * as installed in the shadow package manager, then presses the same home-screen button three times
 * as its label moves from download to install to open. After the install it checks ParallelCore
 * and the local record in ResDbManager. After the open it finds the ParallelGameLauncherActivity
 * intent among the started activities and sets that activity up.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.db.ResDbManager;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.parallel.ParallelGameLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A game of the parallel space: downloaded from its row, installed into the virtual-app engine, then opened from there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ParallelSpaceTest {

    @Test
    public void virtualAppIsInstalledIntoTheSpaceAndOpenedFromIt() {
        StubServer server = TestApp.server();
        JsonObject game = null;
        // The loop doesn't break, so the last game whose gameShell is a JSON object is the one
        // used.
        for (JsonElement e : server.store.getAsJsonArray("games")) {
            if (e.getAsJsonObject().get("gameShell").isJsonObject()) {
                game = e.getAsJsonObject();
            }
        }
        long appid = game.get("appid").getAsLong();
        String pack = game.get("packname").getAsString();
        PackageInfo shell = new PackageInfo();
        shell.packageName = game.getAsJsonObject("gameShell").get("packname").getAsString();
        // Installing a PackageInfo with the shell's package name makes the shell appear installed
        // on the device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(shell);

        ToolHomeActivity home = AppRunner.startHome().get();
        assertTrue(AppRunner.waitFor(() -> DownloadTest.shows(home, appid, R.string.download), 20000));
        DownloadTest.button(home, appid).performClick();
        assertTrue("downloaded", AppRunner.waitFor(() -> DownloadTest.shows(home, appid, R.string.install), 20000));

        DownloadTest.button(home, appid).performClick();
        // After the install click the label must read open, ParallelCore must know the package,
        // and the record's reserve2 must equal 1.
        assertTrue("installed into the space", AppRunner.waitFor(() -> DownloadTest.shows(home, appid, R.string.open), 10000));
        assertTrue(ParallelCore.getInstance().isAppInstalled(pack));
        assertEquals(1, ResDbManager.getInstance().queryByAppId(appid).reserve2);

        DownloadTest.button(home, appid).performClick();
        Intent launch;
        // Started activities are taken off in order until the launcher's intent turns up; any
        // earlier starts are skipped.
        do {
            launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (launch != null && !ParallelGameLauncherActivity.class.getName().equals(launch.getComponent().getClassName()));
        assertEquals(pack, launch.getStringExtra("packageName"));
        Robolectric.buildActivity(ParallelGameLauncherActivity.class, launch).setup();
        // Passes when no toast was shown or when the latest toast is not the launch-failure
        // message.
        assertTrue("the space starts the game", ShadowToast.getLatestToast() == null
                || !"启动失败，请重新安装该游戏".equals(ShadowToast.getTextOfLatestToast()));
    }
}
