/*
 * Tests the download manager's upgrade list. Two packages at version 1.0 are registered with
 * Robolectric's package manager, the active network is forced to mobile, and the manager is opened
 * from the home screen's title bar. Both packages should be listed with their target versions and
 * notes. One is then hidden through its ignore action, and the other is downloaded after
 * confirming the mobile-data dialog. The static helpers hold no state of their own; everything
 * they set lives in Robolectric's shadows and in the StreamManager singleton.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvavan.bbs.R;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.resource.ResourceState;
import com.welvavan.ui.download.DownloadManagerActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;

/** Upgrades in the download manager: the installed-app check lists them; ignoring hides one; upgrading downloads one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UpgradeTest {

    /**
     * Registers an installed package with only a name and version. applicationInfo is filled as
     * well, so code that reads it from the PackageInfo gets a non-null object with the same
     * package name.
     */
    static void install(String packageName, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Makes the active network a connected one of this type (TYPE_MOBILE, TYPE_WIFI). */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected and available, with subtype 0. This replaces whatever active network an
        // earlier call set.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The download manager, opened from the home's title bar. */
    static DownloadManagerActivity openManager() {
        ToolHomeActivity home = AppRunner.startHome().get();
        home.findViewById(R.id.img_dm).performClick();
        // Taking the next started intent consumes it from the queue. The assertion checks it is
        // the download manager before that activity is built from it.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(DownloadManagerActivity.class, open).setup().visible().get();
    }

    static boolean finished(long appid) {
        // Orders are keyed by the app id as a string. A download counts as finished only when its
        // order reached SUCCESS and its file exists with a nonzero length, so a null order or an
        // empty file returns false.
        Order order = StreamManager.getInstance().getOrder(String.valueOf(appid));
        return order != null && order.getState() == ResourceState.State.SUCCESS && new File(order.getPath()).length() > 0;
    }

    static void click(Activity activity, String title, int id) {
        DownloadTest.rowByTitle(activity, title).findViewById(id).performClick();
    }

    @Test
    public void listsUpgradesIgnoresOneAndDownloadsAnother() {
        // Both packages are installed at versionCode 10 / "1.0". The list is expected to pair them
        // with "1.0->2.0" and "1.0->3.0".
        install("com.farm.story", 10, "1.0");
        install("com.star.voyage", 10, "1.0");
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadManagerActivity manager = openManager();
        assertTrue("listed", AppRunner.waitFor(() -> AppRunner.texts(manager).containsAll(Arrays.asList(
                "农场物语", "1.0->2.0", "新版特性：新增牧场玩法", "星际远航", "1.0->3.0", "新版特性：修复闪退")), 10000));

        // Tapping the row's container reveals its ignore button, which appears asynchronously,
        // hence the wait.
        click(manager, "星际远航", R.id.ll_upgrade_container);
        assertTrue(AppRunner.waitFor(() -> DownloadTest.rowByTitle(manager, "星际远航")
                .findViewById(R.id.rly_upgrade_ignore).isShown(), 5000));
        click(manager, "星际远航", R.id.rly_upgrade_ignore);
        // After ignoring, the title must be gone and the show-ignored label must be formatted with
        // a count of 1.
        assertTrue("ignored", AppRunner.waitFor(() -> !AppRunner.texts(manager).contains("星际远航")
                && AppRunner.texts(manager).contains(manager.getString(R.string.upgrade_showIgnore, 1)), 5000));

        click(manager, "农场物语", R.id.btn_download);
        // on a mobile network the upgrade asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Waits up to 30 s for order 1071 to reach SUCCESS with a non-empty file.
        assertTrue("downloaded", AppRunner.waitFor(() -> finished(1071), 30000));
    }
}
