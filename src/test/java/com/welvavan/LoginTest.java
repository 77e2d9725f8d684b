/*
 * Tests log-in from the me tab. It covers the log-in screen's toasts for an empty account, an
 * empty password and a wrong password, then a successful log-in that finishes the screen and puts
 * the nick on the me tab. It also checks that the session survives checkAccount and a fresh home
 * activity, and that logout clears it. Started screens are pulled from the application shadow's
 * queue and built with their intents, and the home controller is paused and resumed around them.
 * The static helpers are shared with other tests for finding started screens and users in the stub
 * server's store.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.loginAndRegister.LoginActivity;
import com.welvavan.utils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Log-in from the me tab's link: the code's messages, the user on the me tab, a kept session, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LoginTest {

    @After
    public void logOut() {
        // Runs after every test, passing or failing, because AccountManager is a singleton whose
        // login would otherwise carry into the next test.
        AccountManager.getInstance().logout();
    }

    /** The next started screen of the given class, skipping others. */
    static Intent nextStarted(Class<?> screen) {
        Intent next;
        // Drains the started-activity queue until a match; intents for other screens are consumed
        // and lost, and null is returned once the queue is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as implicit ones, are skipped rather than
            // dereferenced.
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    static JsonObject user(long userId) {
        // Linear search by userID; it throws AssertionError rather than returning null, so a
        // missing seed user fails with a clear message.
        for (com.google.gson.JsonElement e : TestApp.server().store.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("userID").getAsLong() == userId) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + userId);
    }

    /** Puts a user kept by a test back in the stand-in's store, in place of the one with its id. */
    static void putBack(JsonObject saved) {
        com.google.gson.JsonArray users = TestApp.server().store.getAsJsonArray("users");
        // Replaces every entry with the saved user's id, not just the first; nothing is added when
        // no id matches.
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getAsJsonObject().get("userID").getAsLong() == saved.get("userID").getAsLong()) {
                users.set(i, saved);
            }
        }
    }

    private static boolean loginLinkShown(ToolHomeActivity home) {
        View link = home.findViewById(R.id.tv_login);
        // findViewById can return null before the me tab's layout exists, hence the null check.
        return link != null && link.isShown();
    }

    @Test
    public void logInShowsTheUserOnTheMeTabAndTheSessionLastsUntilLogout() {
        JsonObject user = user(1);
        String nick = user.get("nick").getAsString();
        ActivityController<ToolHomeActivity> homeController = AppRunner.startHome();
        ToolHomeActivity home = homeController.get();
        home.findViewById(R.id.me_place_holder).performClick();
        assertTrue(AppRunner.waitFor(() -> loginLinkShown(home), 10000));

        home.findViewById(R.id.tv_login).performClick();
        Intent intent = nextStarted(LoginActivity.class);
        assertNotNull("the login link opens the log-in screen", intent);
        // Home is paused as it would be when another screen comes to the front.
        homeController.pause();
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity login = loginController.get();
        EditText account = login.findViewById(R.id.edit_account);
        EditText password = login.findViewById(R.id.edit_passwd);

        // The three clicks check the validation order: the account first, then the password once
        // an account is filled, then the rejection of a wrong password, which arrives
        // asynchronously and so is polled.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("账号不合法", ShadowToast.getTextOfLatestToast());
        account.setText(user.get("account").getAsString());
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        password.setText("wrong-password");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue("wrong password", AppRunner.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A rejected password must leave the account logged out.
        assertFalse(AccountManager.getInstance().isLogin());

        password.setText(user.get("password").getAsString());
        login.findViewById(R.id.tv_login).performClick();
        assertTrue("log-in closes the screen", AppRunner.waitFor(login::isFinishing, 10000));
        // The logged-in id must be 1, the user whose account and password were typed.
        assertEquals(1, AccountManager.getInstance().getUserid());
        // The log-in screen is torn down fully before home resumes, so home's resume runs with the
        // user logged in.
        loginController.pause().stop().destroy();
        homeController.resume();
        assertTrue("me tab shows the user", AppRunner.waitFor(() -> AppRunner.texts(home).contains(nick), 10000));
        assertFalse(loginLinkShown(home));

        // The session is read back from the preferences, and a new start of the app shows the user.
        String key = AccountManager.getInstance().getToken();
        AccountManager.getInstance().checkAccount();
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals(key, AppPreferences.getInstance().getSession().key);
        homeController.pause().stop().destroy();
        ToolHomeActivity again = AppRunner.startHome().get();
        again.findViewById(R.id.me_place_holder).performClick();
        assertTrue("still logged in after a restart", AppRunner.waitFor(() -> AppRunner.texts(again).contains(nick), 10000));

        AccountManager.getInstance().logout();
        // clearUserInfo is called along with logout, and the me tab is then polled until the login
        // link shows again.
        BroadcastRegistry.clearUserInfo();
        assertTrue("logout shows the login link", AppRunner.waitFor(() -> loginLinkShown(again), 10000));
        AccountManager.getInstance().checkAccount();
        assertFalse(AccountManager.getInstance().isLogin());
        // After logout and a reread, the preferences hold no session at all.
        assertEquals(null, AppPreferences.getInstance().getSession());
    }
}
