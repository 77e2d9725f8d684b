/*
 * Drives the news screens end to end under Robolectric against the stub server held by TestApp.
 * Each test reaches an article screen from the discovery tab, a reply intent or a notification,
 * acts on the UI, then checks both what the screens show and what reached the server's JSON store.
 * The static helpers news, logIn, find and openFromDiscovery are package-visible so other tests
 * can use them. storedComment and favourite read the store under its lock. Tests that add comments
 * or change a user undo this in finally blocks, so the seeded data stays as it was for later
 * tests.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.other.UserStatus;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.service.NotificationHelper;
import com.welvavan.ui.area.news.CommentNewsActivity;
import com.welvavan.ui.area.news.MoreNewsActivity;
import com.welvavan.ui.area.news.NewsCommentListActivity;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** News from the discovery tab: the article with its comments and game, favourites, comments and replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NewsTest {

    /**
     * Runs after every test because AccountManager is a process-wide singleton; without it, a
     * login from one test would carry into the next.
     */
    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    /**
     * Linear scan of the seeded "news" array by infoId. A missing ID fails the test with an
     * AssertionError instead of returning null, so callers can chain get(...) directly. Unlike the
     * helpers further down, it reads without taking the store lock.
     */
    static JsonObject news(long infoId) {
        for (JsonElement e : TestApp.server().store.getAsJsonArray("news")) {
            if (e.getAsJsonObject().get("infoId").getAsLong() == infoId) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no news " + infoId);
    }

    /**
     * AccountModule logs in asynchronously, so this polls isLogin for up to 10 s and fails the
     * test on timeout.
     */
    static void logIn() {
        JsonObject user = LoginTest.user(1);
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
    }

    /**
     * Depth-first, pre-order search: it returns root itself if it has the type, otherwise the
     * first match among the children in index order, otherwise null. On a decor view, for example,
     * it finds the article's WebView however deeply it is nested.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as find, but it matches a TextView (buttons included, as subclasses) whose whole
     * text equals the string exactly; partial matches don't count, and null means there is no such
     * view.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From the launcher: the discovery tab, then a tap on the article's row; waits for the article and its comments. */
    static ActivityController<NewsDetailActivity> openFromDiscovery(long infoId) {
        String title = news(infoId).get("title").getAsString();
        ActivityController<ToolHomeActivity> homeController = AppRunner.startHome();
        ToolHomeActivity home = homeController.get();
        home.findViewById(R.id.discover_place_holder).performClick();
        assertTrue("discovery shows the article", AppRunner.waitFor(() -> AppRunner.texts(home).contains(title), 10000));
        // The view carrying the title is not necessarily the clickable one, so the loop climbs
        // parents until one has a click listener.
        View row = withText(home.getWindow().getDecorView(), title);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The detail activity is built from the exact intent the row started, so its extras are
        // the ones the row sends.
        Intent intent = LoginTest.nextStarted(NewsDetailActivity.class);
        assertNotNull("the row opens the article", intent);
        // Home is paused and stopped before the detail is created, as when one activity covers
        // another.
        homeController.pause().stop();
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().visible();
        NewsDetailActivity detail = controller.get();
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.comment_list)).getRefreshableView();
        // Ready means three things together: the WebView got its HTML through loadDataWithBaseURL,
        // the comment count text is non-empty, and the list has more rows than its header and
        // footer views, so at least one comment row exists.
        assertTrue("the article and its comments load", AppRunner.waitFor(() -> {
            WebView web = find(detail.getWindow().getDecorView(), WebView.class);
            return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
                    && ((TextView) detail.findViewById(R.id.comment_counts)).length() > 0
                    && comments.getCount() > comments.getHeaderViewsCount() + comments.getFooterViewsCount();
        }, 10000));
        return controller;
    }

    /**
     * Finds a comment by exact text while holding the store's monitor, so the scan can't
     * interleave with code that locks the store to change the array. It returns null when the
     * comment is absent; tests use this both to confirm a send reached the server and to confirm
     * it didn't.
     */
    private static JsonObject storedComment(String text) {
        synchronized (TestApp.server().store) {
            for (JsonElement e : TestApp.server().store.getAsJsonArray("newsComments")) {
                if (e.getAsJsonObject().get("text").getAsString().equals(text)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * True once any entry in the store has userID 1 and the given infoId; the first hit returns,
     * so duplicates make no difference.
     */
    private static boolean favourite(long infoId) {
        synchronized (TestApp.server().store) {
            for (JsonElement e : TestApp.server().store.getAsJsonArray("newsFavorites")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("userID").getAsLong() == 1 && f.get("infoId").getAsLong() == infoId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aDiscoveryRowOpensTheArticleWithItsCommentsGameAndAllCommentsLink() {
        JsonObject article = news(7001);
        ActivityController<NewsDetailActivity> controller = openFromDiscovery(7001);
        NewsDetailActivity detail = controller.get();

        // The HTML comes from the last loadDataWithBaseURL call, and it must contain both the
        // title and the detail body of the seeded article.
        String page = shadowOf(find(detail.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue("the web header shows the title", page.contains(article.get("title").getAsString()));
        assertTrue("and the body", page.contains(article.get("detail").getAsString()));
        // The header shows the full total of 5, while the list shows only the newest three. So an
        // older comment's text must be absent, a reply must render with its quoted parent, and a
        // deleted comment must render as placeholder text.
        assertEquals("5", ((TextView) detail.findViewById(R.id.comment_counts)).getText().toString());
        assertTrue("the newest three comments, a reply with its quote", AppRunner.waitFor(() ->
                AppRunner.texts(detail).contains("求一份参展游戏的名单")
                        && AppRunner.texts(detail).contains("回复 像素猎人：展会上的新作看起来都很有意思")
                        && AppRunner.texts(detail).contains("该评论已删除")
                        && !AppRunner.texts(detail).contains("希望能多一些塔防游戏"), 10000));
        // The game container becomes visible once the linked game's data arrives, and the game's
        // name must appear in it.
        assertTrue("the linked game's download widget", AppRunner.waitFor(() ->
                detail.findViewById(R.id.rly_game_container).getVisibility() == View.VISIBLE
                        && AppRunner.texts(detail).contains("星际矿工"), 10000));

        // Pull to refresh reloads the comments; the more-news footer is there once.
        ((PullToRefreshListView) detail.findViewById(R.id.comment_list)).setRefreshing();
        // The footer is looked for only after the refresh has ended, so the check runs against the
        // reloaded list.
        assertTrue(AppRunner.waitFor(() -> !((PullToRefreshListView) detail.findViewById(R.id.comment_list)).isRefreshing(), 10000));
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.comment_list)).getRefreshableView();
        assertTrue("more than three comments: the footer", AppRunner.waitFor(() -> {
            // Each poll selects the last row again because the list may still be growing; the
            // check passes only once a view with the footer text exists in the tree.
            list.setSelection(list.getCount() - 1);
            return withText(detail.getWindow().getDecorView(), "查看更多资讯") != null;
        }, 10000));
        withText(detail.getWindow().getDecorView(), "查看更多资讯").performClick();
        Intent more = LoginTest.nextStarted(MoreNewsActivity.class);
        assertNotNull(more);
        // Each poll builds and sets up a fresh MoreNewsActivity from the same intent and looks for
        // a feed item among its texts.
        assertTrue("more news lists the feed", AppRunner.waitFor(() -> AppRunner.texts(
                Robolectric.buildActivity(MoreNewsActivity.class, more).setup().get().getWindow().getDecorView())
                .contains("像素赛车手推出冬季赛道更新"), 10000));
        controller.pause().stop().destroy();
    }

    @Test
    public void aLoggedInUserFavouritesAndUnfavouritesAnArticle() {
        logIn();
        NewsDetailActivity detail = openFromDiscovery(7001).get();
        View favour = detail.findViewById(R.id.header_flright_second_img);
        // The favourite icon is polled until enabled, so the first click toggles from a known
        // favourite state for this article.
        assertTrue("the state came from the stand-in", AppRunner.waitFor(favour::isEnabled, 10000));

        favour.performClick();
        // The wait needs both the icon enabled again and the success toast, so the server has
        // answered before the store is checked.
        assertTrue(AppRunner.waitFor(() -> favour.isEnabled() && "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue("stored", favourite(7001));

        // A second click on the same icon toggles back: the unfavourite toast must appear and the
        // entry for user 1 must be gone.
        favour.performClick();
        assertTrue(AppRunner.waitFor(() -> favour.isEnabled() && "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse("removed", favourite(7001));
    }

    @Test
    public void aLoggedInUserCommentsOnTheArticleFiveCharactersOrMore() {
        logIn();
        NewsDetailActivity detail = openFromDiscovery(7001).get();
        EditText input = detail.findViewById(R.id.et_comment);

        // Three characters fall below the five-character minimum, so the click is refused at once
        // with the length toast and nothing is waited for.
        input.setText("太短了");
        detail.findViewById(R.id.send_btn).performClick();
        assertEquals("内容不能少于5个字符", ShadowToast.getTextOfLatestToast());

        // Thirteen copies of a ten-character phrase make 130 characters; the input must cut them
        // to 100, which is checked without sending.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 13; i++) {
            tooLong.append("十个字的一段评论内容");
        }
        input.setText(tooLong);
        assertEquals("cut to 100 characters", 100, input.length());

        String text = "资讯详情页的一条新评论";
        input.setText(text);
        detail.findViewById(R.id.send_btn).performClick();
        // After a valid send, the success toast appears, the input is cleared and the comment is
        // stored; the list shows it only after a refresh.
        assertTrue(AppRunner.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("the input is cleared", 0, input.length());
        JsonObject stored = storedComment(text);
        assertNotNull("stored", stored);
        try {
            ((PullToRefreshListView) detail.findViewById(R.id.comment_list)).setRefreshing();
            assertTrue("shows after a refresh", AppRunner.waitFor(() -> AppRunner.texts(detail).contains(text), 10000));
        } finally {
            // Runs even if the refresh check fails, removing the comment so later tests see the
            // seeded comments and counts such as 5.
            synchronized (TestApp.server().store) {
                TestApp.server().store.getAsJsonArray("newsComments").remove(stored);
            }
        }
    }

    @Test
    public void aMutedUserGetsTheStateDialogAndNothingIsSent() {
        JsonObject user = LoginTest.user(1);
        synchronized (TestApp.server().store) {
            // The user object is edited under the store lock; the dialog must later show this
            // stateMsg, and the finally block removes both properties again.
            user.addProperty("state", 2);
            user.addProperty("stateMsg", "你已被禁言至明天");
        }
        // A one-element array lets the anonymous handler set a flag that the lambda below reads.
        final boolean[] stateCame = {false};
        CallbackHandler stateHandler = new CallbackHandler() {
            // Registered for message 1798 on ModuleEvents; it only records that the user-info
            // callback with a UserStatus has fired, whatever its success value.
            @EventNotifyCenter.MessageHandler(message = 1798)
            public void onRecvUserInfo(long userId, boolean success, UserStatus status) {
                stateCame[0] = true;
            }
        };
        EventNotifyCenter.add(ModuleEvents.class, stateHandler);
        try {
            logIn();
            NewsDetailActivity detail = openFromDiscovery(7001).get();
            // Send is pressed only after that callback, so the dialog check runs with the account
            // status already received.
            assertTrue("the account state has come", AppRunner.waitFor(() -> stateCame[0], 10000));
            EditText input = detail.findViewById(R.id.et_comment);
            input.setText("被禁言时的一条评论");
            detail.findViewById(R.id.send_btn).performClick();
            // The refusal is synchronous: right after the click the latest dialog must be showing
            // with the state message, the input must keep its text and the store must have no such
            // comment.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue("the state dialog", dialog != null && dialog.isShowing()
                    && AppRunner.texts(dialog.getWindow().getDecorView()).contains("你已被禁言至明天"));
            assertEquals("kept", "被禁言时的一条评论", input.getText().toString());
            assertEquals(null, storedComment("被禁言时的一条评论"));
        } finally {
            // Cleanup runs on failure too: the handler is unregistered so later tests don't reach
            // it, and the user record loses the added properties.
            EventNotifyCenter.remove(stateHandler);
            synchronized (TestApp.server().store) {
                user.remove("state");
                user.remove("stateMsg");
            }
        }
    }

    @Test
    public void allCommentsArePagedAndTappingAnotherUsersCommentReplies() {
        logIn();
        NewsDetailActivity detail = openFromDiscovery(7002).get();
        // Tapping the count starts NewsCommentListActivity, which the test builds from the
        // captured intent.
        detail.findViewById(R.id.comment_counts).performClick();
        Intent intent = LoginTest.nextStarted(NewsCommentListActivity.class);
        assertNotNull(intent);
        NewsCommentListActivity screen = Robolectric.buildActivity(NewsCommentListActivity.class, intent).setup().visible().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.comment_list)).getRefreshableView();
        // The first page must hold at least 20 rows including the 25th comment, so the newest come
        // first. Selecting the last row on each later poll must then load the next page, down to
        // the 1st comment.
        assertTrue("first page", AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 20
                && AppRunner.texts(screen).contains("第25条评论：排行榜又要重新洗牌了"), 10000));
        assertTrue("the next page at the end", AppRunner.waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return AppRunner.texts(screen).contains("第1条评论：冬季赛道的雪景做得真好");
        }, 10000));

        // The first row is 第25条, by user 2 (25th comment: users 2, 3, 4 in turn).
        list.setSelection(0);
        // Idles the main looper so the list lays out after the jump to the top, before the click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // performItemClick takes an adapter position that counts header views, so
        // getHeaderViewsCount() addresses the first data row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        EditText input = screen.findViewById(R.id.et_comment);
        // Tapping another user's comment turns the input into a reply to that author, shown as its
        // hint.
        assertEquals("回复：像素猎人", input.getHint().toString());
        String text = "同意，雪景确实漂亮";
        input.setText(text);
        screen.findViewById(R.id.send_btn).performClick();
        // Waits for both the stored comment and the send button being enabled again, so the screen
        // has finished handling the send before the reply is inspected.
        assertTrue(AppRunner.waitFor(() -> storedComment(text) != null && screen.findViewById(R.id.send_btn).isEnabled(), 10000));
        JsonObject stored = storedComment(text);
        try {
            // The reply's refCommentID must be the tapped row's comment, 8030 in the seeded data.
            assertEquals("a reply", 8030, stored.get("refCommentID").getAsLong());
            assertTrue("shows with its quote", AppRunner.waitFor(() -> {
                list.setSelection(0);
                return AppRunner.texts(screen).contains(text)
                        && AppRunner.texts(screen).contains("回复 像素猎人：第25条评论：排行榜又要重新洗牌了");
            }, 10000));

            // One's own comment is not replied to.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            // After the refresh, the first data row is the user's own new reply, so the same click
            // must only raise the toast refusing a reply to oneself.
            assertEquals("亲，不能回复自己！", ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (TestApp.server().store) {
                // Removes the reply from the shared store even when an assertion above fails.
                TestApp.server().store.getAsJsonArray("newsComments").remove(stored);
            }
        }
    }

    @Test
    public void theCommentScreenRepliesToACommentWithinFiveToAHundredCharacters() {
        logIn();
        ActivityController<ToolHomeActivity> home = AppRunner.startHome();
        // Home is started, then paused and stopped, so the reply screen opens over a backgrounded
        // home the way a notification would open it.
        home.pause().stop();
        // As a reply notification opens it.
        Intent intent = new Intent(home.get(), CommentNewsActivity.class)
                .putExtra(CommentNewsActivity.EXTRA_NEWS_ID, 7001L)
                .putExtra(CommentNewsActivity.EXTRA_COMMENT_ID, 8001L)
                .putExtra(CommentNewsActivity.EXTRA_NEWS_TITLE, news(7001).get("title").getAsString())
                .putExtra(CommentNewsActivity.EXTRA_NICKNAME, "像素猎人")
                .putExtra(CommentNewsActivity.EXTRA_REF_COMMENT, "展会上的新作看起来都很有意思");
        // The extras carry the article, the comment being replied to, its author and its text; the
        // screen must show a reply heading and the quoted text.
        ActivityController<CommentNewsActivity> controller = Robolectric.buildActivity(CommentNewsActivity.class, intent).setup().visible();
        CommentNewsActivity screen = controller.get();
        assertTrue(AppRunner.texts(screen).contains("回复评论"));
        assertTrue(AppRunner.texts(screen).contains("展会上的新作看起来都很有意思"));
        EditText content = screen.findViewById(R.id.content_text);
        View submit = withText(screen.getWindow().getDecorView(), "提交");

        // Four characters are below the minimum, so submit is refused with the length toast.
        content.setText("四个字呀");
        submit.performClick();
        assertEquals("内容不能少于5个字符", ShadowToast.getTextOfLatestToast());

        // Ten copies of a ten-character phrase fill exactly 100 characters. The cursor is moved to
        // the end, and one more character makes 101, which the field refuses with the over-length
        // toast while staying at 100.
        StringBuilder hundred = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            hundred.append("十个字的一段回复内容");
        }
        content.setText(hundred);
        content.setSelection(content.length());
        content.getText().insert(content.getSelectionStart(), "多");
        assertEquals("内容不能大于100个字符", ShadowToast.getTextOfLatestToast());
        assertEquals(100, content.length());

        String text = "参展名单官网上有";
        content.setText(text);
        submit.performClick();
        // A successful submit finishes the screen, so waiting on isFinishing means the request has
        // returned before the store is read.
        assertTrue(AppRunner.waitFor(screen::isFinishing, 10000));
        JsonObject stored = storedComment(text);
        assertNotNull(stored);
        // The reply must point at 8001 from EXTRA_COMMENT_ID, and it is removed under the store
        // lock to keep the seeded data intact.
        synchronized (TestApp.server().store) {
            assertEquals(8001, stored.get("refCommentID").getAsLong());
            TestApp.server().store.getAsJsonArray("newsComments").remove(stored);
        }
    }

    @Test
    public void theCommentCountTappedBeforeTheArticleArrivesOpensNothingAndLaterTheComments() {
        ActivityController<ToolHomeActivity> home = AppRunner.startHome();
        home.pause().stop();
        // A CountDownLatch is put in the server's held map under the article-detail path; the
        // article is expected to load only after the finally block removes the entry and counts
        // the latch down.
        String path = "/news/news/detail/app/ANDROID/1.0";
        java.util.concurrent.CountDownLatch article = new java.util.concurrent.CountDownLatch(1);
        TestApp.server().held.put(path, article);
        NewsDetailActivity detail;
        try {
            detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(home.get(), NewsDetailActivity.class)
                    .putExtra(NewsDetailActivity.EXTRA_NEWS_ID, 7001L)).setup().visible().get();
            // While the article is not in, tapping the count must neither finish the screen nor
            // start the comment list.
            detail.findViewById(R.id.comment_counts).performClick();
            assertFalse("the screen stays", detail.isFinishing());
            assertEquals("nothing opens yet", null, LoginTest.nextStarted(NewsCommentListActivity.class));
        } finally {
            // Released in finally so a failed assertion doesn't leave the request held for the
            // rest of the run.
            TestApp.server().held.remove(path);
            article.countDown();
        }
        // Once the count reads 5 the article has loaded, and the same tap must now start
        // NewsCommentListActivity.
        assertTrue("the article loads", AppRunner.waitFor(
                () -> "5".equals(((TextView) detail.findViewById(R.id.comment_counts)).getText().toString()), 10000));
        detail.findViewById(R.id.comment_counts).performClick();
        assertNotNull("then the count opens the comments", LoginTest.nextStarted(NewsCommentListActivity.class));
    }

    @Test
    public void aNewsNotificationOpensTheArticleAndBackGoesHome() {
        ActivityController<ToolHomeActivity> home = AppRunner.startHome();
        // The notification is posted and then looked up under ID 7001, the infoId passed here.
        NotificationHelper.getInstance().notifyNews("资讯推送", news(7001).get("title").getAsString(), 7001, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7001);
        assertNotNull("the news notification", notification);
        // The detail screen is built from the intent saved in the notification's content
        // PendingIntent, the one a tap would deliver.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        home.pause().stop();

        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().visible();
        NewsDetailActivity detail = controller.get();
        assertTrue("the article loads", AppRunner.waitFor(
                () -> "5".equals(((TextView) detail.findViewById(R.id.comment_counts)).getText().toString()), 10000));
        // Opening the article from that intent must cancel the notification, so nothing is left
        // under 7001.
        assertEquals("tapped: the notification is cancelled", null, shadowOf(manager).getNotification(7001));

        // Back on a screen opened from a notification must finish it and also start
        // ToolHomeActivity.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        assertNotNull("back from a notification goes home", LoginTest.nextStarted(ToolHomeActivity.class));
    }
}
