/*
 * Walks a game's comment flow against the stub server. Setup adds user 1 to captchaUsers and fixes
 * the captcha code, opens 星际矿工's detail page from the home list, and checks the existing comment
 * and its quoted reply. After logging in, the test checks that a reply intent still carries the
 * quoted author after a Parcel round trip. It then checks that a short text is refused and that a
 * valid comment appears on the page after a pause and resume. It then marks the user muted in the
 * store and expects a dialog with the stored message. The finally block restores the captcha
 * settings, the user's state fields and the comments array.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.game.CommentGameActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Commenting on a game from its detail page: the comments and their quotes show; too short a text
 * is refused; with the captcha (one character is enough) the comment is sent and shows on the
 * page; a muted user gets the account's message instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GameCommentTest {

    /**
     * Taps the 评论 cell, builds the comment screen from the recorded intent and waits until the
     * captcha row is visible, so callers can fill the captcha straight away.
     */
    private static CommentGameActivity openComment(ResourceCuzAcitivity detail) {
        View button = GameHubTest.cell(detail.getWindow().getDecorView(), "评论");
        button.performClick();
        Intent intent = LoginTest.nextStarted(CommentGameActivity.class);
        assertNotNull("the comment button opens the comment screen", intent);
        CommentGameActivity screen = Robolectric.buildActivity(CommentGameActivity.class, intent).setup().visible().get();
        assertTrue("the captcha is asked for", AppRunner.waitFor(
                () -> screen.findViewById(R.id.rl_patcha).getVisibility() == View.VISIBLE, 10000));
        return screen;
    }

    /**
     * Fills the content and captcha fields, then clicks the 提交 cell; the result is left to the
     * caller to check.
     */
    private static void submit(CommentGameActivity screen, String text, String captcha) {
        ((EditText) screen.findViewById(R.id.content_text)).setText(text);
        ((EditText) screen.findViewById(R.id.tv_patch)).setText(captcha);
        GameHubTest.cell(screen.getWindow().getDecorView(), "提交").performClick();
    }

    @After
    public void logOut() {
        // Logs out after each test so a login made here does not carry into the next test.
        AccountManager.getInstance().logout();
    }

    @Test
    public void commentShowsOnTheDetailPageAndItsRulesHold() throws Exception {
        StubServer server = TestApp.server();
        JsonObject user = LoginTest.user(1);
        synchronized (server.store) {
            // Putting user 1 on captchaUsers makes the captcha appear, and the known code "7" lets
            // the submissions pass it.
            server.store.getAsJsonArray("captchaUsers").add(new JsonPrimitive(1));
            server.store.addProperty("captchaCode", "7");
        }
        try {
            ToolHomeActivity home = AppRunner.startHome().get();
            assertTrue(AppRunner.waitFor(() -> GameHubTest.cell(home.getWindow().getDecorView(), "星际矿工") != null, 10000));
            View row = GameHubTest.cell(home.getWindow().getDecorView(), "星际矿工");
            // Climbs from the title text to the ly_game container, which is the view that opens
            // the detail page.
            while (row.getId() != R.id.ly_game) {
                row = (View) row.getParent();
            }
            row.performClick();
            ActivityController<ResourceCuzAcitivity> controller = Robolectric.buildActivity(
                    ResourceCuzAcitivity.class, LoginTest.nextStarted(ResourceCuzAcitivity.class)).setup().visible();
            ResourceCuzAcitivity detail = controller.get();
            assertTrue("the page shows the comments and the quoted one", AppRunner.waitFor(() -> {
                java.util.List<String> texts = AppRunner.texts(detail);
                return texts.contains("挂机也能玩很久，推荐！") && texts.contains("回复 像素猎人\n挂机也能玩很久，推荐！");
            }, 10000));

            AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
            assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
            // Another user's comment (with the author's medals) reaches the reply screen in an intent parcelled as the system does.
            View comment = GameHubTest.cell(detail.getWindow().getDecorView(), "挂机也能玩很久，推荐！");
            while (comment.getId() != R.id.rly_comment) {
                comment = (View) comment.getParent();
            }
            comment.performClick();
            // Writing the intent to a Parcel and rewinding to position 0 before recreating it
            // means the reply screen only works if every extra survives parcelling.
            Parcel parcel = Parcel.obtain();
            LoginTest.nextStarted(CommentGameActivity.class).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            CommentGameActivity reply = Robolectric.buildActivity(CommentGameActivity.class,
                    Intent.CREATOR.createFromParcel(parcel)).setup().get();
            assertTrue(AppRunner.texts(reply).contains("回复 像素猎人"));
            CommentGameActivity screen = openComment(detail);
            submit(screen, "好玩", "7");
            // A two-character text is below the five-character minimum named in the toast, so it
            // is refused even with the right captcha.
            assertEquals("内容不能少于5个字符", ShadowToast.getTextOfLatestToast());
            submit(screen, "这款游戏很耐玩，值得推荐", "7");
            assertTrue("the comment is sent", AppRunner.waitFor(screen::isFinishing, 10000));
            // Pausing and resuming the detail page is what makes it show the new comment; without
            // it the wait below has nothing to observe.
            controller.pause().resume();
            assertTrue("the page shows the new comment", AppRunner.waitFor(
                    () -> AppRunner.texts(detail).contains("这款游戏很耐玩，值得推荐"), 10000));

            synchronized (server.store) {
                // State 2 with a message marks the user as muted on the server side, read by the
                // next comment screen.
                user.addProperty("state", 2);
                user.addProperty("stateMsg", "你已被禁言三天");
            }
            CommentGameActivity muted = openComment(detail);
            // userStatus is a private field read through reflection, so renaming it or changing
            // its type breaks this test.
            java.lang.reflect.Field status = CommentGameActivity.class.getDeclaredField("userStatus");
            status.setAccessible(true);
            assertTrue("the account's state arrives", AppRunner.waitFor(() -> status.get(muted) != null
                    && ((com.welvavan.data.other.UserStatus) status.get(muted)).state == 2, 10000));
            submit(muted, "我还想再说一句话", "7");
            // The latest dialog must be showing and contain the stored message; the submission
            // itself is not expected to finish the screen.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue("a muted user gets the account's message", dialog != null && dialog.isShowing()
                    && AppRunner.texts(dialog.getWindow().getDecorView()).contains("你已被禁言三天"));
        } finally {
            synchronized (server.store) {
                server.store.getAsJsonArray("captchaUsers").remove(new JsonPrimitive(1));
                server.store.addProperty("captchaCode", "8K3D");
                user.remove("state");
                user.remove("stateMsg");
                com.google.gson.JsonArray comments = server.store.getAsJsonArray("gameComments");
                // Trimming back to two entries keeps only the comments that exist before this test
                // adds its own.
                while (comments.size() > 2) {
                    comments.remove(comments.size() - 1);
                }
            }
        }
    }
}
