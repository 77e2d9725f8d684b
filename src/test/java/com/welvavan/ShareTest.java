/*
 * Tests two sharing paths for a news article against the TestApp stub server. The first path is
 * the detail screen's share dialog, which sends an ACTION_SEND intent to the QQ package. The
 * second path is WeChatShareManager, whose answer comes back through WXEntryActivity.
 * WXEntryActivity is expected to show a toast, unlock the app's share, log an EventTracker event
 * and record a share in the server store. Login is cleared after each test.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.gametools.wxapi.WXEntryActivity;
import com.welvavan.service.WeChatShareManager;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sharing an article: to QQ from the article's share button, and WeChat's answer through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ShareTest {

    @After
    public void logOut() {
        // Logs out after each test so the login from the second test does not carry over.
        AccountManager.getInstance().logout();
    }

    @Test
    public void theShareButtonSendsTheArticleLinkToQQ() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers a package with the QQ name on Robolectric's package manager, so the app finds
        // it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        String title = NewsTest.news(7001).get("title").getAsString();
        NewsDetailActivity detail = NewsTest.openFromDiscovery(7001).get();
        // Waits until HTApplication holds a non-empty share address before opening the share
        // dialog.
        assertTrue("the share address has come", AppRunner.waitFor(
                () -> HTApplication.getNewsShareUrl() != null && !HTApplication.getNewsShareUrl().isEmpty(), 10000));

        detail.findViewById(R.id.sys_header_flright_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue("the tool build offers QQ", AppRunner.waitFor(
                () -> AppRunner.texts(dialog.getWindow().getDecorView()).contains("QQ好友"), 10000));
        GridView grid = NewsTest.find(dialog.getWindow().getDecorView(), GridView.class);
        // The index of the label in the grid's texts is used as the item position, and as its id
        // too.
        int friend = AppRunner.texts(grid).indexOf("QQ好友");
        grid.performItemClick(grid.getChildAt(friend), friend, friend);

        // Reads Robolectric's next started intent directly to check the action, the target package
        // and the text extra.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text itself is the failure message. It must hold both the article title and
        // info_id=7001.
        assertTrue(text, text.contains(title) && text.contains("info_id=7001"));
    }

    @Test
    public void weChatsAnswerShowsTheToastCountsTheShareAndReportsIt() {
        // Logs in first because the stored share is checked for userID 1.
        NewsTest.logIn();
        ActivityController<ToolHomeActivity> home = AppRunner.startHome();
        // Counts the shares before sharing. One new entry is expected, sitting at index shares.
        int shares = TestApp.server().store.getAsJsonArray("shares").size();

        // As ShareUtils.shareNews does for a WeChat friend; the stand-in answers through WXEntryActivity.
        WeChatShareManager.getInstance().setContext(home.get());
        WeChatShareManager.getInstance().setShareType(2);
        WeChatShareManager.getInstance().setNewsId(7001);
        WeChatShareManager.getInstance().setAppId(1001);
        WeChatShareManager.getInstance().share("独立游戏展本周开幕", "更多精彩", "http://127.0.0.1/news?info_id=7001", null, false);
        Intent answer = LoginTest.nextStarted(WXEntryActivity.class);
        assertNotNull("WeChat answers", answer);
        // Home is paused and stopped before the answer screen is built.
        home.pause().stop();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("成功分享到微信", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // The app id 1001 passed to setAppId is what isShareUnlocked is asked about.
        assertTrue("the app's share is counted", com.welvavan.utils.ShareUtils.isShareUnlocked("1001"));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            // Goes through every EventTracker log line and ORs the results, so a match anywhere
            // passes.
            reported |= item.msg.contains("news_share_success") && item.msg.contains("newsid=7001");
        }
        assertTrue("reported per news item", reported);
        assertTrue("and to the stand-in", AppRunner.waitFor(
                () -> TestApp.server().store.getAsJsonArray("shares").size() == shares + 1, 10000));
        JsonElement last;
        synchronized (TestApp.server().store) {
            // Reads and then removes the new share under the store lock, so later tests see the
            // earlier count.
            last = TestApp.server().store.getAsJsonArray("shares").get(shares);
        }
        JsonObject share = last.getAsJsonObject();
        synchronized (TestApp.server().store) {
            TestApp.server().store.getAsJsonArray("shares").remove(last);
        }
        assertEquals(1, share.get("userID").getAsLong());
        assertEquals(2, share.get("type").getAsInt());
        // Once the answer has been handled, the manager's news id reads 0.
        assertEquals("reset after the answer", 0, WeChatShareManager.getInstance().getNewsId());
    }
}
