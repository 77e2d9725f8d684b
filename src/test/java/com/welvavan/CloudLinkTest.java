/*
 * Resolves a game offered only as a cloud-drive share and checks that it downloads. Using the
 * first panShares record, it waits for that app's row on the home screen to show the download
 * label and clicks it. Next it waits for the captcha panel, types the share's captcha and
 * confirms. The row must then reach the install label. The Order must point to a URL ending in the
 * share's file, and the saved file's length must equal the order's total. The server must also
 * have logged the getcaptcha path. The local waitFor also advances the main looper clock on each
 * poll.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/** A game offered only as a cloud-drive share: its row asks the (stand-in) drive for the link, with a captcha, then downloads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CloudLinkTest {

    /** The verify steps are posted 1 ms ahead, so the main looper's clock moves on while waiting. */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long timeoutMillis) {
        // Each poll first moves the main looper's fake clock 10 ms forward, so steps posted with a
        // delay run; AppRunner.waitFor then idles and checks the condition.
        return AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.call();
        }, timeoutMillis);
    }

    @Test
    public void shareLinkIsResolvedThroughTheCaptchaAndDownloaded() {
        StubServer server = TestApp.server();
        JsonObject share = server.store.getAsJsonArray("panShares").get(0).getAsJsonObject();
        long appid = share.get("appid").getAsLong();
        ToolHomeActivity home = AppRunner.startHome().get();
        assertTrue("the shared game's row", AppRunner.waitFor(() -> DownloadTest.shows(home, appid, R.string.download), 20000));

        DownloadTest.button(home, appid).performClick();
        View captcha = home.findViewById(R.id.rly_patch);
        // Uses the local waitFor because the verify steps after the click are delayed and would
        // not run with plain idling.
        assertTrue("the drive asks for a captcha", waitFor(captcha::isShown, 10000));
        ((EditText) home.findViewById(R.id.tv_patch)).setText(share.get("captcha").getAsString());
        home.findViewById(R.id.btn_patch).performClick();

        assertTrue("downloaded from the resolved link", waitFor(() -> DownloadTest.shows(home, appid, R.string.install), 20000));
        Order order = StreamManager.getInstance().getOrder(String.valueOf(appid));
        assertTrue(order.getUrl().endsWith(share.get("file").getAsString()));
        // A file length equal to the order's total shows the download finished rather than stopped
        // partway.
        assertEquals(order.getTotal(), new File(order.getPath()).length());
        assertTrue(server.requests.contains("/files/pan/api/getcaptcha"));
    }
}
