/*
 * Drives the download manager through an upgrade reserved on a mobile network. A game is installed
 * at an old version, its row is found by title, and the version dialog's second entry is picked.
 * The new row must then show the waiting-for-Wi-Fi state, and no stream order with id 1074 may
 * exist yet. After the network type switches to Wi-Fi and a connectivity broadcast is sent, the
 * download with the same id must finish and no game may stay waiting.
 */
package com.welvavan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.module.game.GameManager;
import com.welvavan.ui.download.DownloadManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Wait for Wi-Fi: an upgrade picked among versions on a mobile network waits, and downloads when Wi-Fi comes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WifiWaitTest {

    /**
     * Depth-first search returning the first ListView in child order, or null when the tree holds
     * none; it reaches the dialog's choice list without knowing its id.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void reservedUpgradeStartsWhenWifiComes() {
        UpgradeTest.install("com.castle.war", 10, "1.0");
        UpgradeTest.network(ConnectivityManager.TYPE_MOBILE);
        DownloadManagerActivity manager = UpgradeTest.openManager();
        // The manager loads its rows off the test thread, so the row is polled for up to 10
        // seconds rather than read at once.
        assertTrue(AppRunner.waitFor(() -> DownloadTest.rowByTitle(manager, "城堡战争") != null, 10000));

        UpgradeTest.click(manager, "城堡战争", R.id.btn_download);
        Dialog versions = ShadowDialog.getLatestDialog();
        ListView choices = list(versions.getWindow().getDecorView());
        // Position 1 is the second entry of the version list; no row view is passed because only
        // the position and id matter to the item-click handling.
        choices.performItemClick(null, 1, 1);
        // Both the row's existence and its state text are checked inside the poll, because the row
        // may appear before its state label switches to waiting.
        assertTrue("waiting", AppRunner.waitFor(() -> DownloadTest.rowByTitle(manager, "城堡战争官方版") != null
                && ((TextView) DownloadTest.rowByTitle(manager, "城堡战争官方版").findViewById(R.id.DownlistItemState))
                .getText().toString().equals(manager.getString(R.string.download_waiting_wifi)), 5000));
        // A missing order shows the reserved download has not started while the network is still
        // mobile.
        assertNull(StreamManager.getInstance().getOrder("1074"));

        UpgradeTest.network(ConnectivityManager.TYPE_WIFI);
        // After the type switch, the connectivity broadcast is sent explicitly so that receivers
        // registered for CONNECTIVITY_ACTION see the change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("downloaded on Wi-Fi", AppRunner.waitFor(() -> UpgradeTest.finished(1074), 30000));
        assertFalse(GameManager.getInstance().getWaitingCount() > 0);
    }
}
