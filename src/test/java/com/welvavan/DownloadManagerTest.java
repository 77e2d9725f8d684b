/*
 * Drives the download manager against the stub server. Games at indexes 1 and 2 of the store's
 * games array are started from the home list: the first runs to completion, and the second is
 * paused part way under a throttled downloadSpeed. The manager is then opened from the home title
 * bar, and the test checks both sections and the row buttons. It deletes the paused row through
 * its expanded panel and a confirm dialog, sends the finished one to the transfer screen, and
 * clears the records. downloadSpeed lives in the shared store, so it is reset after each test.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.ui.download.DownloadManagerActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

/** The download manager, from the home's title bar: in-progress and finished sections, row panel delete, clear records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DownloadManagerTest {

    /**
     * The test raises downloadSpeed part way and the store outlives the test, so the value goes
     * back to 0 under the store's lock afterwards.
     */
    @After
    public void unpace() {
        synchronized (TestApp.server().store) {
            TestApp.server().store.addProperty("downloadSpeed", 0);
        }
    }

    /**
     * Reads the appid of the store's games entry at this index; an absent index or field throws
     * instead of returning a default.
     */
    private static long appid(StubServer server, int index) {
        return server.store.getAsJsonArray("games").get(index).getAsJsonObject().get("appid").getAsLong();
    }

    private static String title(StubServer server, int index) {
        return server.store.getAsJsonArray("games").get(index).getAsJsonObject().get("apptitle").getAsString();
    }

    /**
     * Confirms the newest dialog by clicking its right-hand choice, and fails if no dialog has
     * been shown; both the delete and the clear-records steps need it.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.tv_right_choice).performClick();
    }

    @Test
    public void showsBothSectionsDeletesARowAndClearsTheFinished() {
        StubServer server = TestApp.server();
        long done = appid(server, 1);
        long paused = appid(server, 2);
        ToolHomeActivity home = AppRunner.startHome().get();
        assertTrue(AppRunner.waitFor(() -> DownloadTest.shows(home, done, R.string.download), 10000));
        DownloadTest.button(home, done).performClick();
        assertTrue("finished: " + StreamManager.getInstance().getOrder(String.valueOf(done)) + " "
                + (DownloadTest.button(home, done) == null ? null : DownloadTest.button(home, done).getText()),
                AppRunner.waitFor(() -> DownloadTest.shows(home, done, R.string.install), 20000));
        // The throttle (64 * 1024 = 65536) is set only after the first game has finished, so only
        // the second download is slow enough to be caught paused with a partial file.
        synchronized (server.store) {
            server.store.addProperty("downloadSpeed", 64 * 1024);
        }
        assertTrue(AppRunner.waitFor(() -> DownloadTest.shows(home, paused, R.string.download), 10000));
        DownloadTest.button(home, paused).performClick();
        assertTrue(AppRunner.waitFor(() -> DownloadTest.shows(home, paused, R.string.pause), 10000));
        DownloadTest.button(home, paused).performClick();
        assertTrue(AppRunner.waitFor(() -> DownloadTest.shows(home, paused, R.string.resume), 5000));
        // Both paths are captured while the orders exist, because after the delete and the clear
        // the order lookup returns null.
        File doneFile = new File(StreamManager.getInstance().getOrder(String.valueOf(done)).getPath());
        File pausedFile = new File(StreamManager.getInstance().getOrder(String.valueOf(paused)).getPath());

        // The click only records the started intent under Robolectric, so the manager activity is
        // built from that intent by hand.
        home.findViewById(R.id.img_dm).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), open.getComponent().getClassName());
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, open).setup().visible().get();
        // The two section headers and both titles must all be present, proving the paused game
        // sits with the in-progress rows and the finished one with the finished rows.
        assertTrue("both sections", AppRunner.waitFor(() -> AppRunner.texts(manager).containsAll(java.util.Arrays.asList(
                "进行中", "已完成", title(server, 1), title(server, 2))), 5000));
        View pausedRow = DownloadTest.rowByTitle(manager, title(server, 2));
        assertEquals(manager.getString(R.string.resume), ((Button) pausedRow.findViewById(R.id.btn_download)).getText().toString());
        View doneRow = DownloadTest.rowByTitle(manager, title(server, 1));
        assertEquals(manager.getString(R.string.install), ((Button) doneRow.findViewById(R.id.btn_download)).getText().toString());

        // Rows are looked up again on each poll instead of reusing pausedRow, so a row view
        // rebuilt by the list is still found.
        pausedRow.findViewById(R.id.ly_game).performClick();
        assertTrue("panel", AppRunner.waitFor(() -> DownloadTest.rowByTitle(manager, title(server, 2))
                .findViewById(R.id.ll_game_download_setting).isShown(), 5000));
        DownloadTest.rowByTitle(manager, title(server, 2)).findViewById(R.id.ll_download_game_delete).performClick();
        confirm();
        // Deletion must remove both the row and the partial file on disk before the wait succeeds.
        assertTrue("deleted with its file", AppRunner.waitFor(() -> !AppRunner.texts(manager).contains(title(server, 2))
                && !pausedFile.exists(), 5000));

        // a finished file can be sent to another device (the transfer screen is that device's side)
        DownloadTest.rowByTitle(manager, title(server, 1)).findViewById(R.id.ly_game).performClick();
        assertTrue(AppRunner.waitFor(() -> DownloadTest.rowByTitle(manager, title(server, 1))
                .findViewById(R.id.ll_game_transfer).isShown(), 5000));
        DownloadTest.rowByTitle(manager, title(server, 1)).findViewById(R.id.ll_game_transfer).performClick();
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(send.getComponent().getClassName().endsWith("download.TransferActivity"));
        assertTrue(send.getSerializableExtra("record") instanceof com.system.translate.dao.SelectRecode);

        // Clearing removes the finished row, the completed file and the order itself, which is
        // checked through the null lookup below.
        manager.findViewById(R.id.ll_clear_record).performClick();
        confirm();
        assertTrue("records cleared", AppRunner.waitFor(() -> !AppRunner.texts(manager).contains(title(server, 1)), 5000));
        assertFalse(doneFile.exists());
        assertEquals(null, StreamManager.getInstance().getOrder(String.valueOf(done)));
    }
}
