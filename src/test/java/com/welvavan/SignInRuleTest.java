/*
 * Tests make-up sign-in from a board: the sign-in dialog's button, the SignInRuleActivity text and
 * its rules web page, and the confirm that spends credits. The store lists that sign-in changes
 * are copied before each test and put back after it. saveStore and restoreStore do this under the
 * store lock, and other tests reuse them for their own keys. signed checks the server's signindays
 * list directly, so the test can compare days before and after the make-up.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.ui.bbs.SignInRuleActivity;
import com.welvavan.ui.bbs.TopicListActivity;
import com.welvavan.widget.dialog.standard.ChoiceDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Scanner;

import stubserver.StubServer;

/** Make-up sign-in from a board's sign-in dialog: missed days and cost from the stand-in, the rules page, and confirming spends credits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SignInRuleTest {
    /** The store lists the make-up sign-in changes, put back after the test. */
    private static final String[] TOUCHED = {"signindays", "signins", "users"};

    /**
     * Holds the deep copies taken before each test. JUnit makes a new instance for each test, so
     * each test has its own copy.
     */
    private final JsonObject saved = new JsonObject();

    @Before
    public void save() {
        saveStore(saved, TOUCHED);
    }

    @After
    public void logOut() {
        AccountManager.getInstance().logout();
        // Restores the store after logging out, even when the test failed.
        restoreStore(saved);
    }

    /** Copies the store's lists under keys into saved. */
    static void saveStore(JsonObject saved, String... keys) {
        // Throws if a key is missing from the store, because get returns null and deepCopy is then
        // called on it.
        StubServer server = TestApp.server();
        synchronized (server.store) {
            for (String key : keys) {
                saved.add(key, server.store.get(key).deepCopy());
            }
        }
    }

    /** Puts the lists in saved back into the store. */
    static void restoreStore(JsonObject saved) {
        StubServer server = TestApp.server();
        synchronized (server.store) {
            for (String key : saved.keySet()) {
                // Replaces each list with its saved deep copy, so changes made to the live list
                // while the test ran are dropped.
                server.store.add(key, saved.get(key));
            }
        }
    }

    /**
     * True if signindays has an entry for userId whose day field equals day. Entries without a day
     * field are skipped.
     */
    private static boolean signed(StubServer server, long userId, long day) {
        synchronized (server.store) {
            for (JsonElement e : server.store.getAsJsonArray("signindays")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("userID").getAsLong() == userId && d.has("day") && d.get("day").getAsLong() == day) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void signInDialogOpensTheMakeUpAndConfirmSpendsCredits() throws Exception {
        StubServer server = TestApp.server();
        TopicListActivity board = BoardActionsTest.openBoard();
        int credits = LoginTest.user(1).get("credits").getAsInt();
        // Days are epoch days. If today is 20000, the missed days checked are 19998 and 19997.
        long today = LocalDate.now().toEpochDay();
        // The store's user 1 signed yesterday and four and five days ago: days 2 and 3 are missed.
        assertFalse(signed(server, 1, today - 2));

        // Signing in on the board shows the streak dialog, whose 补签 opens the make-up screen.
        View signIn = board.findViewById(R.id.btn_signin);
        assertTrue(signIn.isShown());
        signIn.performClick();
        // A one-element array lets the waitFor lambda hand the button back, since it cannot assign
        // a local variable.
        Button[] makeUp = new Button[1];
        assertTrue("the streak dialog offers the make-up", AppRunner.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d == null || !d.isShowing()) {
                return false;
            }
            // The neutral button appears only when the dialog offers the make-up, so this button
            // stands for its presence.
            if (d.getButton(DialogInterface.BUTTON_NEUTRAL).isShown()) {
                makeUp[0] = d.getButton(DialogInterface.BUTTON_NEUTRAL);
                return true;
            }
            // The missed days came after the streak: close the dialog and tap 签到 again, as a user would.
            d.dismiss();
            signIn.performClick();
            return false;
        }, 10000));
        assertEquals("补签", makeUp[0].getText().toString());
        makeUp[0].performClick();
        // Runs the main-looper tasks queued by the click, so the activity start has happened
        // before its intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = LoginTest.nextStarted(SignInRuleActivity.class);
        assertNotNull("补签 opens the make-up screen", intent);
        SignInRuleActivity screen = Robolectric.buildActivity(SignInRuleActivity.class, intent).setup().visible().get();
        TextView up = screen.findViewById(R.id.tv_user_sign_in_message_up);
        TextView down = screen.findViewById(R.id.tv_user_sign_in_message_down);
        View button = screen.findViewById(R.id.tv_supplement_sign_in);
        assertTrue("missed days and cost", AppRunner.waitFor(
                () -> up.getText().toString().equals("漏签 2 天，可使用 20 葫芦进行补签。"), 10000));
        assertTrue(down.getText().toString().startsWith("补签后将升为连续签到 "));
        assertEquals(View.VISIBLE, button.getVisibility());

        // The rules page is the stand-in's HTML page.
        WebView web = screen.findViewById(R.id.webview);
        assertTrue("rules page loaded", AppRunner.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        String url = shadowOf(web).getLastLoadedUrl();
        // The rules page must come from the stub server on its own port, at the rule page path.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/floor/sgin/rule/page"));
        // Fetches the same URL directly to check that the server sends HTML that contains the
        // make-up word.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(connection.getContentType().startsWith("text/html"));
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("补签"));
        }

        // Confirming the make-up sign-in spends 20 credits and signs the missed days.
        button.performClick();
        ChoiceDialog dialog = null;
        // Goes through all shown dialogs and keeps the last showing ChoiceDialog, skipping the
        // earlier streak AlertDialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ChoiceDialog && d.isShowing()) {
                dialog = (ChoiceDialog) d;
            }
        }
        assertNotNull("confirm dialog", dialog);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().contains("20"));
        dialog.findViewById(R.id.tv_right_choice).performClick();
        assertTrue("streak shown after make-up", AppRunner.waitFor(
                () -> up.getText().toString().startsWith("您已连续签到 ") && button.getVisibility() == View.GONE, 10000));
        synchronized (server.store) {
            // Reads the credits under the store lock. For example, 100 credits before must become
            // 80 after.
            assertEquals(credits - 20, LoginTest.user(1).get("credits").getAsInt());
        }
        assertTrue(signed(server, 1, today - 2));
        assertTrue(signed(server, 1, today - 3));
    }
}
