/*
 * Tests AuthActivity started by another app with the caller's game name as an extra, along two
 * paths. A logged-in user stays on ViewPager page 0, which shows the nick, and confirms there. A
 * logged-out user is moved to page 1 and logs in with account and password. Both paths must finish
 * with RESULT_OK and an openid equal to the user id as a string. Both must also return a token
 * that the server's tmpkeys array holds for that same user id. The @After method logs out, so one
 * test's login does not carry into the next.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.loginAndRegister.AuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Another app starts AuthActivity and gets back the user's openid and a token the stand-in issued. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AuthTest {

    @After
    public void logOut() {
        // AccountManager is reached through getInstance, so its login state is shared process-wide
        // and is reset here after each test.
        AccountManager.getInstance().logout();
    }

    /** The intent a game starts the screen with: the component by name and the game's name. */
    private static AuthActivity startAsCaller() {
        // An explicit intent by package and class name, as an outside caller builds it; the game
        // name sent under NAME_KEY is what the first page's prompt text must contain.
        Intent caller = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(),
                AuthActivity.class.getName()).putExtra(AuthActivity.NAME_KEY, "像素赛车手");
        return Robolectric.buildActivity(AuthActivity.class, caller).setup().get();
    }

    /** The result the caller receives: the openid is the user id, the token a key the stand-in keeps for that user. */
    private static void assertResultFor(AuthActivity auth, long userId) {
        // The result is set only after a request completes, so the test polls until the activity
        // is finishing before reading it.
        assertTrue("the screen finishes with a result", AppRunner.waitFor(auth::isFinishing, 10000));
        ShadowActivity shadow = shadowOf(auth);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(String.valueOf(userId), result.getStringExtra("openid"));
        String token = result.getStringExtra("token");
        boolean issued = false;
        // A token counts as issued only when one tmpkeys record matches both tmp_key and userID;
        // the |= keeps the flag true once a match is seen.
        for (JsonElement e : TestApp.server().store.getAsJsonArray("tmpkeys")) {
            JsonObject k = e.getAsJsonObject();
            issued |= k.get("tmp_key").getAsString().equals(token) && k.get("userID").getAsLong() == userId;
        }
        assertTrue("token issued for the user", issued);
    }

    @Test
    public void loggedInUserAuthorisesOnTheFirstStep() {
        // The server's user record 2 supplies account, password and nick for this test.
        JsonObject user = LoginTest.user(2);
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        // Login completes asynchronously, so AuthActivity must not be started until isLogin is
        // true; otherwise it would take the logged-out path.
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));

        AuthActivity auth = startAsCaller();
        String nick = user.get("nick").getAsString();
        // The nick appearing shows that the first page has loaded the logged-in user's details.
        assertTrue("first step shows the user", AppRunner.waitFor(() -> AppRunner.texts(auth).contains(nick), 10000));
        assertTrue(AppRunner.texts(auth).contains("您将授权以下用户登录游戏 像素赛车手"));
        assertEquals(0, ((ViewPager) auth.findViewById(R.id.pager)).getCurrentItem());
        auth.findViewById(R.id.tv_auth).performClick();
        assertResultFor(auth, 2);
    }

    @Test
    public void withoutLoginTheUserLogsInOnTheSecondStep() {
        // Logs out explicitly so this test does not depend on which test ran before it.
        AccountManager.getInstance().logout();
        AuthActivity auth = startAsCaller();
        // Also waits for edit_account to exist, because the setText calls below would otherwise
        // get a null view.
        assertTrue("second step", AppRunner.waitFor(() ->
                ((ViewPager) auth.findViewById(R.id.pager)).getCurrentItem() == 1
                        && auth.findViewById(R.id.edit_account) != null, 10000));
        JsonObject user = LoginTest.user(3);
        ((EditText) auth.findViewById(R.id.edit_account)).setText(user.get("account").getAsString());
        ((EditText) auth.findViewById(R.id.edit_passwd)).setText(user.get("password").getAsString());
        auth.findViewById(R.id.tv_login).performClick();
        assertResultFor(auth, 3);
        // Logging in on this screen also sets the app-wide account, not just the result sent back
        // to the caller.
        assertEquals(3, AccountManager.getInstance().getUserid());
    }
}
