/*
 * Checks the account security screen against the stub server. It logs in locally with the first
 * stored session, sets checkstatus 2 on that session's user, opens the screen through UiHelper,
 * and waits for the check-again label and for the preference to hold 2. It then taps the login
 * row, sees the progress view appear and then go, and checks that the screen stays open and that
 * neither the bind request nor the openid check reached the server. The finally block logs out and
 * removes the property again.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.SessionInfo;
import com.welvavan.ui.loginAndRegister.AccountSafeActivity;
import com.welvavan.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Account security: the stand-in's verification state, and a QQ verification the user cancels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AccountSafeTest {

    @Test
    public void showsTheStandInsStateAndHandlesTheCancelledQqSignIn() {
        StubServer server = TestApp.server();
        // The session and its user are looked up by userID in the server's store, so the test
        // follows whatever data the store holds; the loop keeps the last match.
        JsonObject stored = server.store.getAsJsonArray("sessions").get(0).getAsJsonObject();
        long userId = stored.get("userID").getAsLong();
        JsonObject user = null;
        for (com.google.gson.JsonElement e : server.store.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("userID").getAsLong() == userId) {
                user = e.getAsJsonObject();
            }
        }
        // The value is set on the server's copy of the user, so it is what the screen receives
        // when it loads the state.
        user.addProperty("checkstatus", 2);
        // The session is built by hand from the stored key and user id rather than through a login
        // request.
        SessionInfo session = new SessionInfo();
        session.key = stored.get("key").getAsString();
        session.user = new LoginUserInfo();
        session.user.userID = userId;
        AccountManager.getInstance().login(session);
        try {
            UiHelper.openAccountSecurity(RuntimeEnvironment.getApplication());
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AccountSafeActivity.class.getName(), intent.getComponent().getClassName());
            AccountSafeActivity screen = Robolectric.buildActivity(AccountSafeActivity.class, intent).setup().visible().get();

            String again = screen.getString(R.string.account_qq_check_again);
            TextView state = screen.findViewById(R.id.tv_check_status);
            // The state arrives asynchronously, so the label is polled with a limit of 10000.
            assertTrue("the state from the stand-in shows",
                    AppRunner.waitFor(() -> again.equals(state.getText().toString()), 10000));
            // The check status is also kept in the preferences, per account and user id.
            assertEquals(2, AppPreferences.getInstance().getCheckStatus(AppPreferences.getInstance().getAccount(), userId));

            View progress = screen.findViewById(R.id.framework_progress);
            screen.findViewById(R.id.rly_login).performClick();
            // The progress must show right after the click, before any answer comes back.
            assertEquals("QQ verification starts", View.VISIBLE, progress.getVisibility());
            assertTrue("the cancel answer hides the progress",
                    AppRunner.waitFor(() -> progress.getVisibility() == View.GONE, 10000));
            assertFalse(screen.isFinishing());
            // After the cancel, neither follow-up request is sent.
            assertFalse(server.requests.contains("/floor/account/bind/qq/ANDROID/2.1"));
            assertFalse(server.requests.contains("/floor/openid/check/ANDROID/2.1"));
        } finally {
            AccountManager.getInstance().logout();
            user.remove("checkstatus");
        }
    }
}
