/*
 * Tests the reservation flow on the hub's reservation tab, checking both the button text and the
 * stub server's `bookings` store. A tap while logged out only starts the login screen. The test
 * then logs in directly through `AccountModule` and taps again, which opens the phone dialog.
 * `@After` logs out so later tests start logged out.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.game.ResourceGameActivity;
import com.welvavan.ui.game.ResourceSubscribeFragment;
import com.welvavan.ui.loginAndRegister.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Reserving a game not out yet: logged out the button asks for a login; logged in it takes an
 * optional phone number, the row shows 已预约, and a second tap cancels the reservation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GameReserveTest {

    /**
     * Climbs from the title label through its parents to the row root `rly_root`, then takes that
     * row's `btn_subscribe`. It is looked up again on every use, so a row rebuilt after a list
     * refresh is still found. It returns null while the title is not shown.
     */
    private static Button reserveButton(ResourceGameActivity hub, String title) {
        View row = GameHubTest.cell(GameHubTest.tab(hub, ResourceSubscribeFragment.class).getView(), title);
        while (row != null && row.getId() != R.id.rly_root) {
            row = (View) row.getParent();
        }
        return row == null ? null : (Button) row.findViewById(R.id.btn_subscribe);
    }

    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    @Test
    public void reserveWithAPhoneNumberThenCancel() {
        StubServer server = TestApp.server();
        ResourceGameActivity hub = GameHubTest.openHub();
        GameHubTest.cell(hub.findViewById(R.id.sliding_tab), "预约").performClick();
        assertTrue("reservation tab lists the game", AppRunner.waitFor(() -> reserveButton(hub, "云端城堡") != null, 10000));
        assertEquals("预约", reserveButton(hub, "云端城堡").getText().toString());

        reserveButton(hub, "云端城堡").performClick();
        // The login screen is only recorded, never built. Logging in through `AccountModule`
        // stands in for filling it.
        assertNotNull("logged out: log in first", LoginTest.nextStarted(LoginActivity.class));
        JsonObject user = LoginTest.user(1);
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));

        reserveButton(hub, "云端城堡").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the reservation dialog opens", dialog != null && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.ed_phone)).setText("138");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // "138" has only three digits, so confirming leaves the dialog open.
        assertTrue("too short a number is refused", dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.ed_phone)).setText("13800000001");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue("the row shows the reservation", AppRunner.waitFor(
                () -> "已预约".equals(reserveButton(hub, "云端城堡").getText().toString()), 10000));
        // Reads the first entry of `bookings`, which assumes the store held none before this test.
        // The cancel below is expected to bring the count back to 0.
        JsonObject booking = server.store.getAsJsonArray("bookings").get(0).getAsJsonObject();
        assertEquals("13800000001", booking.get("phone").getAsString());

        reserveButton(hub, "云端城堡").performClick();
        assertTrue("a second tap cancels it", AppRunner.waitFor(
                () -> "预约".equals(reserveButton(hub, "云端城堡").getText().toString()), 10000));
        assertEquals(0, server.store.getAsJsonArray("bookings").size());
    }
}
