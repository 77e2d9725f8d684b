/*
 * Registers a fake video player with the shadow package manager and opens a `.3gp` file through
 * `UiHelper.openVideoPlayer`. It then builds the started `PlayVideoActivity` and picks the player
 * from its chooser dialog. Finally it checks that the player's intent keeps the file path and the
 * `video/3gp` type, and that the screen finishes.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.welvavan.ui.game.PlayVideoActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Playing a video file: the apps that can play it are listed, and the chosen one gets the file and its type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GameVideoPlayerTest {

    @Test
    public void theChosenPlayerGetsTheFileWithItsType() {
        ToolHomeActivity home = AppRunner.startHome().get();
        String path = "file:///sdcard/DCIM/clip.3gp";
        // The registered intent carries the action, data, type and category the player lookup is
        // expected to ask for. A query with a different intent would not list this player.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(path), "video/3gp")
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "com.example.player.PlayerActivity";
        // `nonLocalizedLabel` is the label the chooser shows for item 0, as checked below.
        player.nonLocalizedLabel = "示例播放器";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(view, player);

        UiHelper.openVideoPlayer(home, path);
        Intent intent = LoginTest.nextStarted(PlayVideoActivity.class);
        assertNotNull(intent);
        PlayVideoActivity screen = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("示例播放器", chooser.getListView().getAdapter().getItem(0).toString());
        shadowOf(chooser).clickOnItem(0);

        // The player is started from `PlayVideoActivity`, so the intent is read from that
        // activity's shadow and not from the application's queue.
        Intent played = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.example.player.PlayerActivity", played.getComponent().getClassName());
        assertEquals(path, played.getDataString());
        assertEquals("the type follows the file, not always mp4", "video/3gp", played.getType());
        assertTrue(screen.isFinishing());
    }
}
