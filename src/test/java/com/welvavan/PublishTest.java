/*
 * Drives the topic publish screen end to end under Robolectric: openBoard logs a store user in and
 * opens the board from the forum tab, publishController follows its post button to
 * PublishTopicActivity, and loaded waits for the screen's loads before submit is used. Tests fill
 * in the form, answer the picture chooser, recorder and picker screens through Robolectric's
 * records of activities started for a result, then poll the stub server's topics array until the
 * title appears and no topic is pending. Draft tests destroy one screen and open another, reading
 * the private load sequencer to know when the draft step has run. Tests that publish remove their
 * topic by title in finally, and changes to captchaUsers or category tags are undone there too.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.bbs.ModifyTopicActivity;
import com.welvavan.ui.bbs.PublishTopicActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.bbs.TopicListActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.StubServer;

/**
 * A new topic from a board's post button: range messages, a photo or a recorded video uploaded to the
 * upload host, the captcha the stand-in asks for, and the refusal when the user may not post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PublishTest {
    /**
     * BOARD is the cell text that opens the board on the forum tab; CAT_ID is the category id a
     * stored topic from this board must carry.
     */
    private static final String BOARD = "新游推荐";
    private static final long CAT_ID = 2;

    /** Logs the user in, opens the board from the forum tab and returns its screen. */
    private static TopicListActivity openBoard(long userId) {
        JsonObject user = LoginTest.user(userId);
        // Here home starts before the login; the forum tab is only tapped once isLogin is true.
        ToolHomeActivity home = AppRunner.startHome().get();
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
        home.findViewById(R.id.bbs_place_holder).performClick();
        // GameHubTest.cell finds a view by its text; it is polled until the board's cell exists,
        // then looked up again to click it.
        assertTrue("forum tab shows the board", AppRunner.waitFor(
                () -> GameHubTest.cell(home.getWindow().getDecorView(), BOARD) != null, 10000));
        GameHubTest.cell(home.getWindow().getDecorView(), BOARD).performClick();
        Intent intent = LoginTest.nextStarted(TopicListActivity.class);
        assertNotNull("the board screen is started", intent);
        TopicListActivity board = Robolectric.buildActivity(TopicListActivity.class, intent).setup().visible().get();
        // Waiting for the board's description text ensures the board screen has loaded before its
        // post button is used.
        assertTrue("the board header shows", AppRunner.waitFor(
                () -> AppRunner.texts(board).contains("发现和推荐新游戏"), 10000));
        return board;
    }

    /** Taps the board's post button and opens the publish screen it starts. */
    private static PublishTopicActivity openPublish(TopicListActivity board) {
        return publishController(board).get();
    }

    private static ActivityController<PublishTopicActivity> publishController(TopicListActivity board) {
        // The post button is the header's right image, and it must be shown before it is clicked.
        View post = board.findViewById(R.id.sys_header_flright_img);
        assertTrue("the board shows its post button", post.isShown());
        post.performClick();
        Intent intent = LoginTest.nextStarted(PublishTopicActivity.class);
        assertNotNull("the post button starts the publish screen", intent);
        // The publish intent must carry the board's cat_id; both sides read 0 when the extra is
        // missing.
        assertEquals(board.getIntent().getLongExtra("cat_id", 0), intent.getLongExtra("cat_id", 0));
        // Returns the controller rather than the activity so draft tests can take the screen
        // through pause, stop and destroy.
        return Robolectric.buildActivity(PublishTopicActivity.class, intent).setup().visible();
    }

    /**
     * Waits until the captcha, tags and posting permission have loaded (submit enabled, video button shown,
     * the loading view gone).
     */
    private static View loaded(PublishTopicActivity screen) {
        // The submit view is found once by its text; its enabled state is then polled together
        // with the video button and the loading view.
        View submit = GameHubTest.cell(screen.getWindow().getDecorView(), "提交");
        assertTrue("the publish screen loads", AppRunner.waitFor(() -> submit.isEnabled()
                && screen.findViewById(R.id.img_video).getVisibility() == View.VISIBLE
                && !screen.findViewById(R.id.loading_state_view).isShown(), 10000));
        return submit;
    }

    private static JsonObject topic(String title) {
        StubServer server = TestApp.server();
        // Iterates the topics array while holding the store's lock and returns the first entry
        // with exactly that title, or null.
        synchronized (server.store) {
            for (JsonElement e : server.store.getAsJsonArray("topics")) {
                if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Waits until the topic is in the stand-in's store and the app has finished publishing it. */
    private static boolean published(String title) {
        // Needs both the stored topic and an empty PendingTopicManager, so the app's publishing
        // work has finished before the stored entry is read.
        return AppRunner.waitFor(() -> topic(title) != null
                && !com.welvavan.module.topic.PendingTopicManager.getInstance().hasPendingTopic(), 15000);
    }

    private static void removeTopic(String title) {
        StubServer server = TestApp.server();
        synchronized (server.store) {
            JsonArray topics = server.store.getAsJsonArray("topics");
            // Walks backwards so remove(i) never shifts an entry not yet checked; every topic with
            // the title is removed.
            for (int i = topics.size() - 1; i >= 0; i--) {
                if (title.equals(topics.get(i).getAsJsonObject().get("title").getAsString())) {
                    topics.remove(i);
                }
            }
        }
    }

    /** The board list's position of the topic with that title, or -1. */
    static int row(TopicListActivity board, String title) {
        // The board's PullToRefreshListView wraps the ListView whose adapter holds the TopicItem
        // rows, which getRefreshableView returns.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) board.findViewById(R.id.list))
                .getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TopicItem && title.equals(((TopicItem) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the board's row of the topic with that title. */
    static void tapRow(TopicListActivity board, String title) {
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) board.findViewById(R.id.list))
                .getRefreshableView();
        int i = row(board, title);
        // performItemClick gets the freshly built row, its position and the adapter's item id, as
        // a real tap passes them; row must have found the title, since -1 is no adapter position.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    @Test
    public void publishesTopicWithPhoto() throws Exception {
        String title = "发帖测试：我的农场截图";
        TopicListActivity board = openBoard(1);
        PublishTopicActivity screen = openPublish(board);
        View submit = loaded(screen);
        try {
            ((EditText) screen.findViewById(R.id.title_Text)).setText(title);
            ((EditText) screen.findViewById(R.id.content_text)).setText("秋天的农场，配一张截图。");

            // The photo button opens the picture chooser; its answer comes back with the picked file.
            screen.findViewById(R.id.img_photo).performClick();
            // getNextStartedActivityForResult hands over the latest start made for a result, here
            // the chooser, and drops it from the record.
            ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
            assertNotNull("the photo button opens the picture chooser", chooser);
            assertTrue(chooser.intent.getComponent().getClassName().endsWith("PictureChooserActivity"));
            ArrayList<PictureUnit> picked = new ArrayList<>();
            // A real 40 by 30 PNG, so its width can be read back from the picture the topic screen
            // loads.
            picked.add(png("farm.png", 40, 30));
            // The chooser's answer: RESULT_OK with the picked units under EXTRA_CURRENT_SELECTED,
            // after which the photo area must show.
            shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra("EXTRA_CURRENT_SELECTED", picked));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_photo_ctx).getVisibility());

            submit.performClick();
            // Checked right after the click with no wait: the screen finishes at once, and the
            // upload is what published waits for.
            assertTrue("publishing closes the screen", screen.isFinishing());
            assertTrue("the topic reaches the stand-in", published(title));
            JsonObject posted = topic(title);
            assertEquals(CAT_ID, posted.get("categoryID").getAsLong());
            assertEquals(1, posted.getAsJsonArray("images").size());
            // The stored url must point at the upload host's files path rather than at the local
            // file.
            assertTrue("the photo went to the upload host",
                    posted.getAsJsonArray("images").get(0).getAsString().contains("/upload/files/"));
            assertTrue("the board's list shows the new topic", AppRunner.waitFor(() -> row(board, title) >= 0, 10000));
            // its topic screen shows my picture (40 px wide), not the stand-in's 64 px placeholder
            tapRow(board, title);
            TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                    LoginTest.nextStarted(TopicDetailActivity.class)).setup().visible().get();
            assertTrue("the topic screen shows the uploaded picture", AppRunner.waitFor(
                    () -> pictureWidth(detail, 0) == 40, 10000));
        } finally {
            removeTopic(title);
        }
    }

    /** The width of the i-th picture that the topic screen loaded, or -1 while none is loaded. */
    static int pictureWidth(TopicDetailActivity detail, int i) {
        ViewGroup images = detail.findViewById(R.id.topic_images);
        // A missing child or a drawable that is not a BitmapDrawable both give -1, so a poll keeps
        // waiting until the image loader has set a bitmap.
        android.graphics.drawable.Drawable d = images.getChildCount() > i
                ? ((android.widget.ImageView) images.getChildAt(i)).getDrawable() : null;
        return d instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void rangeMessagesAndCaptcha() {
        String title = "验证码测试帖子";
        StubServer server = TestApp.server();
        synchronized (server.store) {
            // Listing user 1 in captchaUsers makes the publish screen show the captcha field,
            // asserted below; finally removes user 1 again.
            server.store.getAsJsonArray("captchaUsers").add(1);
        }
        try {
            PublishTopicActivity screen = openPublish(openBoard(1));
            View submit = loaded(screen);
            assertEquals("the stand-in asks for a captcha", View.VISIBLE, screen.findViewById(R.id.rly_patcha).getVisibility());
            EditText titleText = screen.findViewById(R.id.title_Text);
            EditText content = screen.findViewById(R.id.content_text);

            // Each submit is refused by one rule in turn: title too short, title too long, content
            // too short, captcha empty; each toast names that rule.
            titleText.setText("短");
            content.setText("这是一段足够长的内容");
            submit.performClick();
            assertEquals("标题不能少于5个字符", ShadowToast.getTextOfLatestToast());
            // This title is longer than 32 characters, so the upper limit fires while the content
            // is still valid.
            titleText.setText("这是一个超过三十二个字符的标题，这是一个超过三十二个字符的标题，还要再长一些");
            submit.performClick();
            assertEquals("标题不能多于32个字符", ShadowToast.getTextOfLatestToast());
            titleText.setText(title);
            // With a valid title the content rule is the next to refuse.
            content.setText("短");
            submit.performClick();
            assertEquals("内容不能少于5个字符", ShadowToast.getTextOfLatestToast());
            content.setText("这是一段足够长的内容");
            submit.performClick();
            assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
            // After four refused submits the screen is still open.
            assertFalse("nothing is sent", screen.isFinishing());

            ((EditText) screen.findViewById(R.id.tv_patch)).setText("8K3D");
            // With the captcha filled in, the same submit gets past every client check and the
            // topic is published.
            submit.performClick();
            assertTrue("with the captcha the topic is sent", published(title));
        } finally {
            synchronized (server.store) {
                JsonArray users = server.store.getAsJsonArray("captchaUsers");
                // Walks backwards and removes every occurrence of user 1, so no entry is left for
                // later tests.
                for (int i = users.size() - 1; i >= 0; i--) {
                    if (users.get(i).getAsLong() == 1) {
                        users.remove(i);
                    }
                }
            }
            removeTopic(title);
        }
    }

    @Test
    public void refusedUserCannotPost() {
        // User 3 is refused posting; the dialog is polled for because it shows only after the
        // permission load has been answered.
        PublishTopicActivity screen = openPublish(openBoard(3));
        assertTrue("the refusal shows", AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains("你的账号正在审核中，审核通过后才能发帖"));
        // Confirming the refusal dialog finishes the publish screen too.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue("its confirm closes the screen", screen.isFinishing());
    }

    /** The publish screen's load sequencer (captcha, tags, permission). */
    private static com.welvavan.utils.LoadingHelper sequencer(PublishTopicActivity screen) throws Exception {
        // Reads the private loadSequencer field by reflection; a rename of that field breaks these
        // draft tests at run time rather than at compile time.
        java.lang.reflect.Field field = PublishTopicActivity.class.getDeclaredField("loadSequencer");
        field.setAccessible(true);
        return (com.welvavan.utils.LoadingHelper) field.get(screen);
    }

    /** Waits until the publish screen's loads have all answered and its draft step has run. */
    private static void draftStepRan(PublishTopicActivity screen) throws Exception {
        com.welvavan.utils.LoadingHelper sequencer = sequencer(screen);
        // A loading count of 0 means every load has answered; idling the main looper then runs
        // what the last answer posted, including the draft step.
        assertTrue("the screen's loads answered", AppRunner.waitFor(() -> sequencer.getLoadingCount() == 0, 10000));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Opens the publish screen again with the posting permission answered after the captcha and
     * the tags.
     */
    private static PublishTopicActivity reopenWithPowerLast(TopicListActivity board) throws Exception {
        // The latch registered under the permission path holds that request, so the captcha and
        // tag loads can answer first.
        String path = "/floor/create/power/ANDROID/2.2";
        java.util.concurrent.CountDownLatch power = new java.util.concurrent.CountDownLatch(1);
        TestApp.server().held.put(path, power);
        PublishTopicActivity screen;
        try {
            screen = openPublish(board);
            com.welvavan.utils.LoadingHelper sequencer = sequencer(screen);
            // A count of 1 means the captcha and tags have answered and only the held permission
            // request is left; the latch is released only after that.
            assertTrue("only the permission is left", AppRunner.waitFor(() -> sequencer.getLoadingCount() == 1, 10000));
        } finally {
            // Released in finally so a failed wait does not leave the permission request held for
            // later tests.
            TestApp.server().held.remove(path);
            power.countDown();
        }
        return screen;
    }

    @Test
    public void keepsTheDraft() throws Exception {
        TopicListActivity board = openBoard(1);
        // The controller is kept so the first screen can be taken through pause, stop and destroy,
        // the path on which the draft is kept.
        ActivityController<PublishTopicActivity> first = publishController(board);
        PublishTopicActivity screen = first.get();
        loaded(screen);
        ((EditText) screen.findViewById(R.id.title_Text)).setText("还没写完的草稿标题");
        ((EditText) screen.findViewById(R.id.content_text)).setText("草稿的正文，下次接着写。");
        // choose answers the chooser with one picture, which the restored draft must count.
        choose(screen, screen.findViewById(R.id.img_photo), picture("draft.png"));
        // Leaving without publishing keeps the draft; the next publish screen starts from it.
        first.pause().stop().destroy();

        // Opened with the permission answered last, so the draft is checked after every load has
        // answered.
        PublishTopicActivity again = reopenWithPowerLast(board);
        assertTrue("the draft comes back", AppRunner.waitFor(() -> "还没写完的草稿标题".equals(
                ((EditText) again.findViewById(R.id.title_Text)).getText().toString()), 10000));
        assertEquals("草稿的正文，下次接着写。", ((EditText) again.findViewById(R.id.content_text)).getText().toString());
        // PhotoWall2 counts the restored photos; one is the picture chosen before the first screen
        // was destroyed.
        assertEquals("with its photo", 1,
                ((com.welvavan.widget.photowall.PhotoWall2) again.findViewById(R.id.photowall2)).getPhotoCount());
    }

    @Test
    public void keepsTheRichDraft() throws Exception {
        TopicListActivity board = openBoard(1);
        ActivityController<PublishTopicActivity> first = publishController(board);
        PublishTopicActivity screen = first.get();
        loaded(screen);
        // The header filter opens the mode list; item 1 switches to the mixed editor, whose first
        // child is the title and second the first paragraph.
        screen.findViewById(R.id.header_filter).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ViewGroup editor = screen.findViewById(R.id.hybrid_edit);
        ((EditText) editor.getChildAt(0)).setText("图文草稿的标题");
        ((EditText) editor.getChildAt(1)).setText("图文草稿的第一段。");
        // Destroyed while the mixed editor is in use, so the kept draft is a mixed one.
        first.pause().stop().destroy();

        PublishTopicActivity again = reopenWithPowerLast(board);
        ViewGroup restored = again.findViewById(R.id.hybrid_edit);
        // The mixed editor must be visible again as well as hold the title, showing the mode came
        // back with the text.
        assertTrue("the rich draft comes back", AppRunner.waitFor(() -> restored.getVisibility() == View.VISIBLE
                && "图文草稿的标题".equals(((EditText) restored.getChildAt(0)).getText().toString()), 10000));
        assertEquals("图文草稿的第一段。", ((EditText) restored.getChildAt(1)).getText().toString());
    }

    @Test
    public void aRefusedPostComesBackAndAPublishedDraftIsDropped() throws Exception {
        String title = "被拒后再发出的帖子";
        StubServer server = TestApp.server();
        synchronized (server.store) {
            // A captcha is required for user 1, so the wrong code below gets the post refused.
            server.store.getAsJsonArray("captchaUsers").add(1);
        }
        try {
            TopicListActivity board = openBoard(1);
            PublishTopicActivity screen = openPublish(board);
            View submit = loaded(screen);
            ((EditText) screen.findViewById(R.id.title_Text)).setText(title);
            ((EditText) screen.findViewById(R.id.content_text)).setText("第一次因验证码错误被拒。");
            ((EditText) screen.findViewById(R.id.tv_patch)).setText("XXXX");
            // The refusal shows on the board as its publish-failure view; 15 s covers the upload
            // and the answer.
            submit.performClick();
            assertTrue("the stand-in refuses the post", AppRunner.waitFor(
                    () -> board.findViewById(R.id.tv_publish_topic_fail).isShown(), 15000));

            // Opening the publish screen again from the same post button brings the refused post
            // back as the draft.
            PublishTopicActivity again = openPublish(board);
            View resubmit = loaded(again);
            // The title is read only after the draft step has run, so the check does not see the
            // screen before its draft is applied.
            draftStepRan(again);
            assertEquals("the post button brings the refused post back", title,
                    ((EditText) again.findViewById(R.id.title_Text)).getText().toString());
            ((EditText) again.findViewById(R.id.tv_patch)).setText("8K3D");
            // With the right captcha the restored post is published.
            resubmit.performClick();
            assertTrue("the restored draft is published", published(title));

            // A successful publish drops the draft, so the next screen's title is empty once its
            // draft step has run.
            PublishTopicActivity next = openPublish(board);
            loaded(next);
            draftStepRan(next);
            assertEquals("a new post opens empty", "", ((EditText) next.findViewById(R.id.title_Text)).getText().toString());
        } finally {
            synchronized (server.store) {
                JsonArray users = server.store.getAsJsonArray("captchaUsers");
                // Removes the last entry of captchaUsers, the one this test appended.
                users.remove(users.size() - 1);
            }
            removeTopic(title);
        }
    }

    /** A small picture file the chooser hands back. */
    private static PictureUnit picture(String name) throws Exception {
        // Writes a short byte sequence to the app's cache directory and returns a unit pointing at
        // it; only localPath is set.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        out.close();
        PictureUnit unit = new PictureUnit();
        unit.localPath = file.getPath();
        return unit;
    }

    @Test
    public void publishesMixedTextAndPictures() throws Exception {
        String title = "图文混编测试：农场四季";
        TopicListActivity board = openBoard(1);
        PublishTopicActivity screen = openPublish(board);
        View submit = loaded(screen);
        try {
            // The title-bar filter offers the modes the stand-in allows; the second is 图文混编.
            View filter = screen.findViewById(R.id.header_filter);
            assertEquals(View.VISIBLE, filter.getVisibility());
            filter.performClick();
            shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            ViewGroup editor = screen.findViewById(R.id.hybrid_edit);
            assertEquals(View.VISIBLE, editor.getVisibility());
            ((EditText) editor.getChildAt(0)).setText(title);
            // The caret is put at the end of the first paragraph; the picture chosen next goes
            // there, which the order of the stored detail below checks.
            EditText first = (EditText) editor.getChildAt(1);
            first.setText("春天播种，秋天收获。");
            first.requestFocus();
            first.setSelection(first.length());

            screen.findViewById(R.id.img_photo).performClick();
            ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
            assertNotNull("the photo button opens the picture chooser", chooser);
            ArrayList<PictureUnit> picked = new ArrayList<>();
            picked.add(picture("autumn.png"));
            shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra("EXTRA_CURRENT_SELECTED", picked));
            ((EditText) editor.getChildAt(editor.getChildCount() - 1)).setText("这是秋天的样子。");

            submit.performClick();
            assertTrue("publishing closes the screen", screen.isFinishing());
            assertTrue("the topic reaches the stand-in", published(title));
            JsonObject posted = topic(title);
            // rich is 1 for a mixed topic, and detail holds its parts in order as text and image
            // tags.
            assertEquals(1, posted.get("rich").getAsInt());
            String detail = posted.get("detail").getAsString();
            // detail is also the failure message, so a mismatch prints the stored markup.
            assertTrue(detail, detail.startsWith("<text>春天播种，秋天收获。</text><image>")
                    && detail.contains("/upload/files/") && detail.endsWith("<text>这是秋天的样子。</text>"));
        } finally {
            removeTopic(title);
        }
    }

    @Test
    public void publishesARecordedVideo() throws Exception {
        String title = "视频测试：农场的一天";
        TopicListActivity board = openBoard(1);
        PublishTopicActivity screen = openPublish(board);
        View submit = loaded(screen);
        ((EditText) screen.findViewById(R.id.title_Text)).setText(title);
        ((EditText) screen.findViewById(R.id.content_text)).setText("早上浇水，下午收菜。");
        // openRecorder grants the permissions and returns the start of the recorder made for a
        // result.
        ShadowActivity.IntentForResult recorder = openRecorder(screen);
        assertEquals(520, recorder.requestCode);
        try {
            // The recorder answers with its file (RecorderTest records one); the cover tile picks the cover.
            File video = VideoTest.clip("farm.mp4");
            // The recorder's answer as this screen reads it: a result code with the path, length
            // and size extras; size is the real file length so it can be compared later.
            shadowOf(screen).receiveResult(recorder.intent, 521, new Intent().putExtra("path", video.getPath())
                    .putExtra("length", 12000000L).putExtra("size", video.length()));
            View cover = screen.findViewById(R.id.iv_video_cover);
            assertTrue("the cover tile shows", cover.isShown());
            // The cover tile opens the chooser; the picked PNG becomes the cover uploaded with the
            // video.
            choose(screen, cover, picture("farm-cover.png"));

            submit.performClick();
            assertTrue("publishing closes the screen", screen.isFinishing());
            assertTrue("the topic reaches the stand-in", published(title));
            // The stored voice field is a string that VideoInfo.convertFromString parses back;
            // null means the topic carries no video.
            com.welvavan.data.VideoInfo posted = com.welvavan.data.VideoInfo.convertFromString(
                    topic(title).get("voice").getAsString());
            assertNotNull("the topic carries the video", posted);
            // Both urls must be on the upload host and end with the file names, the clip for the
            // video and the PNG for the cover.
            assertTrue(posted.videourl, posted.videourl.contains("/upload/files/") && posted.videourl.endsWith("/farm.mp4"));
            assertTrue(posted.imgurl, posted.imgurl.contains("/upload/files/") && posted.imgurl.endsWith("/farm-cover.png"));
            assertEquals("and its size, for the data tip", video.length(), posted.size);

            // The board lists it; its row opens the topic screen, which shows the video in the forum player.
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                    posted.videourl), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(12000, 0));
            // The media info registered just before lets Robolectric's MediaPlayer prepare this
            // url when the topic screen plays it.
            assertTrue(AppRunner.waitFor(() -> row(board, title) >= 0, 10000));
            tapRow(board, title);
            com.welvavan.ui.bbs.TopicDetailActivity detail = Robolectric.buildActivity(
                    com.welvavan.ui.bbs.TopicDetailActivity.class,
                    LoginTest.nextStarted(com.welvavan.ui.bbs.TopicDetailActivity.class)).setup().visible().get();
            assertTrue("the topic screen plays its video", AppRunner.waitFor(
                    () -> detail.findViewById(R.id.topic_video).isShown(), 10000));
        } finally {
            removeTopic(title);
        }
    }

    /**
     * With storage, camera and microphone granted, taps the video button, which loads the stand-in's
     * video plugin (asking first when not on Wi-Fi), then opens the recorder; returns its start.
     */
    static ShadowActivity.IntentForResult openRecorder(PublishTopicActivity screen) {
        // All four permissions are granted up front so the click does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.img_video).performClick();
        // One-element array so the lambda can keep the recorder's start once it has been seen.
        ShadowActivity.IntentForResult[] recorder = new ShadowActivity.IntentForResult[1];
        assertTrue("the recorder is opened", AppRunner.waitFor(() -> {
            // On every poll a showing dialog with a confirm view is confirmed, since the video
            // button may ask before loading the plugin and the recorder starts only after that.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_confirm) != null) {
                dialog.findViewById(R.id.tv_confirm).performClick();
            }
            // Each poll takes the next start made for a result; only one whose class name ends
            // with the recorder's is kept, and any other is dropped.
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().endsWith("recorder.VideoRecorderActivity")) {
                recorder[0] = next;
            }
            return recorder[0] != null;
        }, 15000));
        return recorder[0];
    }

    @Test
    public void aDraftWhoseClipWasDeletedIsPublishedWithoutIt() throws Exception {
        String title = "草稿里的视频已被删除";
        TopicListActivity board = openBoard(1);
        ActivityController<PublishTopicActivity> first = publishController(board);
        PublishTopicActivity screen = first.get();
        loaded(screen);
        ((EditText) screen.findViewById(R.id.title_Text)).setText(title);
        ((EditText) screen.findViewById(R.id.content_text)).setText("录好的视频后来被我删掉了。");
        ShadowActivity.IntentForResult recorder = openRecorder(screen);
        File clip = VideoTest.clip("gone.mp4");
        // The clip is handed back as recorded, so the draft kept when the screen is destroyed
        // refers to its path.
        shadowOf(screen).receiveResult(recorder.intent, 521, new Intent().putExtra("path", clip.getPath())
                .putExtra("length", 12000000L).putExtra("size", clip.length()));
        // The draft keeps the clip; the user then deletes the file.
        first.pause().stop().destroy();
        // delete returns true only when the file is removed, so the restored draft is sure to
        // point at a missing file.
        assertTrue(clip.delete());
        try {
            PublishTopicActivity again = openPublish(board);
            View submit = loaded(again);
            draftStepRan(again);
            assertEquals("the draft comes back", title, ((EditText) again.findViewById(R.id.title_Text)).getText().toString());
            // Submitting with the clip gone must still publish the title and text.
            submit.performClick();
            assertTrue("the draft is published without its lost clip", published(title));
        } finally {
            removeTopic(title);
        }
    }

    @Test
    public void mentionsFriendsAndLinksATopic() {
        String title = "提醒好友并关联话题";
        PublishTopicActivity screen = openPublish(openBoard(1));
        View submit = loaded(screen);
        try {
            ((EditText) screen.findViewById(R.id.title_Text)).setText(title);
            EditText content = screen.findViewById(R.id.content_text);
            content.setText("一起来看看这个：");
            // The caret goes to the end of the text, where the linked topic's #title# is inserted
            // later.
            content.setSelection(content.length());

            // The friend picker lists the users user 1 follows; 像素猎人 is checked and returned.
            screen.findViewById(R.id.img_remind).performClick();
            ShadowActivity.IntentForResult remind = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(532, remind.requestCode);
            com.welvavan.ui.bbs.RemindUserActivity picker = Robolectric.buildActivity(
                    com.welvavan.ui.bbs.RemindUserActivity.class, remind.intent).setup().visible().get();
            ListView users = picker.findViewById(R.id.list);
            // Waits for exactly two rows; the loop then checks only the row whose item equals 像素猎人
            // and unchecks every other.
            assertTrue("the followed users show", AppRunner.waitFor(() -> users.getAdapter() != null
                    && users.getAdapter().getCount() == 2, 10000));
            for (int i = 0; i < users.getAdapter().getCount(); i++) {
                users.setItemChecked(i, "像素猎人".equals(users.getAdapter().getItem(i)));
            }
            GameHubTest.cell(picker.getWindow().getDecorView(), "确定").performClick();
            // The picker's own result code and intent are passed to the publish screen, as the
            // system delivers a result.
            shadowOf(screen).receiveResult(remind.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            // The mention area shows once a friend has come back.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_remind).getVisibility());

            // The topic picker lists the user's own topics; the chosen one goes into the text as #title#.
            screen.findViewById(R.id.img_topic).performClick();
            ShadowActivity.IntentForResult link = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(549, link.requestCode);
            com.welvavan.ui.bbs.TopicPickerActivity topics = Robolectric.buildActivity(
                    com.welvavan.ui.bbs.TopicPickerActivity.class, link.intent).setup().visible().get();
            ListView list = topics.findViewById(R.id.list);
            assertTrue("the user's topics show", AppRunner.waitFor(() -> list.getAdapter() != null
                    && list.getAdapter().getCount() > 0, 10000));
            // The first topic's title is kept so the inserted text can be checked against it.
            String linked = (String) list.getAdapter().getItem(0);
            // Clicking the first topic makes the picker set its result from it.
            shadowOf(list).performItemClick(0);
            shadowOf(screen).receiveResult(link.intent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
            assertTrue(content.getText().toString().contains("#" + linked + "#"));

            submit.performClick();
            assertTrue("the topic reaches the stand-in", published(title));
            JsonObject posted = topic(title);
            // user_ids must be exactly one id followed by a comma, the id of the checked friend.
            assertEquals("2,", posted.get("user_ids").getAsString());
            // recommendTopics must be one numeric id followed by a comma.
            assertTrue(posted.get("recommendTopics").getAsString().matches("\\d+,"));
        } finally {
            removeTopic(title);
        }
    }

    /** A real PNG of the given size, for the logo and screenshot size rules. */
    private static PictureUnit png(String name, int width, int height) throws Exception {
        // ImageIO writes a decodable image of the given size, so the screen's size rules can read
        // its width and height.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        PictureUnit unit = new PictureUnit();
        unit.localPath = file.getPath();
        return unit;
    }

    /**
     * Clicks the button, takes the chooser's start and answers it with all the given units as one
     * selection; fails if the chooser never opened.
     */
    private static void choose(PublishTopicActivity screen, View button, PictureUnit... units) {
        button.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the picture chooser opens", chooser);
        ArrayList<PictureUnit> picked = new ArrayList<>(java.util.Arrays.asList(units));
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("EXTRA_CURRENT_SELECTED", picked));
    }

    @Test
    public void publishesAnAppPost() throws Exception {
        String name = "像素农场";
        TopicListActivity board = openBoard(1);
        PublishTopicActivity screen = openPublish(board);
        View submit = loaded(screen);
        try {
            screen.findViewById(R.id.header_filter).performClick();
            // Item 2 of the mode list switches the screen to the app post form.
            shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.scroll_app_topic_view).getVisibility());
            ((EditText) screen.findViewById(R.id.edt_app_title)).setText(name);
            ((EditText) screen.findViewById(R.id.edt_app_version)).setText("1.2.3");
            ((EditText) screen.findViewById(R.id.edt_app_size)).setText("45MB");
            ((EditText) screen.findViewById(R.id.edt_app_system)).setText("Android 5.0");
            ((EditText) screen.findViewById(R.id.edt_app_link)).setText("https://apps.example/farm.apk");
            ((EditText) screen.findViewById(R.id.edt_app_introduce)).setText("在像素小镇里种田、养鸡、交朋友。");

            // A logo under 124 px is refused with the code's message.
            choose(screen, screen.findViewById(R.id.img_app_logo), png("small.png", 100, 100));
            ViewGroup shots = screen.findViewById(R.id.hlv_screenshot);
            // The first child of the screenshot strip opens the chooser, and four 320 by 480
            // images come back together.
            choose(screen, shots.getChildAt(0), png("s1.png", 320, 480), png("s2.png", 320, 480),
                    png("s3.png", 320, 480), png("s4.png", 320, 480));
            screen.findViewById(R.id.btn_app_language).performClick();
            // Choosing the Chinese option sets the language stored as 中文.
            screen.findViewById(R.id.rb_language_chines).performClick();
            submit.performClick();
            // The 100 px logo is refused at submit, and the screen stays open.
            assertEquals("logo尺寸不符合规则", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());

            // Replacing it with a 128 px logo lets the same submit through.
            choose(screen, screen.findViewById(R.id.img_app_logo), png("logo.png", 128, 128));
            submit.performClick();
            assertTrue("publishing closes the screen", screen.isFinishing());
            assertTrue("the app post reaches the stand-in", published(name));
            JsonObject posted = topic(name);
            assertEquals(1, posted.get("appPost").getAsInt());
            assertEquals("1.2.3", posted.get("appVersion").getAsString());
            assertEquals("中文", posted.get("appLanguage").getAsString());
            assertTrue("the logo was uploaded", posted.get("appLogo").getAsString().contains("/upload/files/"));
            assertEquals("the 4 screenshots were uploaded", 4, posted.getAsJsonArray("screenshots").size());

            // Pulled to refresh, the board lists the stored post (not the pending copy); it opens, and
            // its edit action opens the edit screen in app mode.
            com.handmark.pulltorefresh.library.PullToRefreshListView pull = board.findViewById(R.id.list);
            // setRefreshing starts a pull refresh, so the board reloads its list.
            pull.setRefreshing();
            ListView list = pull.getRefreshableView();
            // The wait needs both a row with the name and a positive postID on its item; the id
            // check is what tells the two copies apart.
            assertTrue("the board lists the app post", AppRunner.waitFor(() -> ModifyTopicTest.row(list, name) >= 0
                    && ((TopicItem) list.getAdapter().getItem(ModifyTopicTest.row(list, name))).getPostID() > 0, 10000));
            list.performItemClick(null, ModifyTopicTest.row(list, name), 0);
            TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                    LoginTest.nextStarted(TopicDetailActivity.class)).setup().visible().get();
            assertTrue("the post and its edit action show", AppRunner.waitFor(() -> AppRunner.texts(detail).contains(name)
                    && GameHubTest.cell(detail.getWindow().getDecorView(), "编辑").getVisibility() == View.VISIBLE, 10000));
            GameHubTest.cell(detail.getWindow().getDecorView(), "编辑").performClick();
            // The edit action starts ModifyTopicActivity for a result, and that intent builds the
            // edit screen.
            ModifyTopicActivity edit = Robolectric.buildActivity(ModifyTopicActivity.class,
                    shadowOf(detail).getNextStartedActivityForResult().intent).setup().visible().get();
            // The edit screen opens in app mode with the stored version filled in.
            assertEquals(View.VISIBLE, edit.findViewById(R.id.scroll_app_topic_view).getVisibility());
            assertEquals("1.2.3", ((EditText) edit.findViewById(R.id.edt_app_version)).getText().toString());
        } finally {
            removeTopic(name);
        }
    }

    @Test
    public void emojiPanelAddsFacesUpTo15() {
        PublishTopicActivity screen = openPublish(openBoard(1));
        loaded(screen);
        EditText content = screen.findViewById(R.id.content_text);
        content.requestFocus();
        screen.findViewById(R.id.img_emotion).performClick();
        android.widget.GridView panel = screen.findViewById(R.id.facepanel);
        // The panel shows 150 ms after the tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // Idling the main looper for 200 ms runs the delayed show before the visibility is read.
        assertEquals("the emoji panel opens", View.VISIBLE, panel.getVisibility());
        // Each grid item is the face's text; tapping the first inserts that text at the caret.
        String face = (String) panel.getAdapter().getItem(0);
        shadowOf(panel).performItemClick(0);
        assertEquals(face, content.getText().toString());

        StringBuilder many = new StringBuilder();
        // Builds 14 copies of the face for the content.
        for (int i = 0; i < 14; i++) {
            many.append(face);
        }
        content.setText(many);
        content.setSelection(content.length());
        // With 14 faces and the caret at the end, the next tap is refused with the limit toast and
        // the text stays unchanged.
        shadowOf(panel).performItemClick(0);
        assertEquals("一次最多发送15个表情噢～", ShadowToast.getTextOfLatestToast());
        assertEquals(many.toString(), content.getText().toString());
    }

    @Test
    public void boardWithTagsAsksForOne() {
        String title = "晒一张我的桌面壁纸";
        StubServer server = TestApp.server();
        // Finds the board's category in the store and gives it two tags for the length of the
        // test.
        JsonObject category = null;
        synchronized (server.store) {
            for (JsonElement e : server.store.getAsJsonArray("categories")) {
                if (e.getAsJsonObject().get("categoryID").getAsLong() == CAT_ID) {
                    category = e.getAsJsonObject();
                }
            }
            JsonArray tags = new JsonArray();
            // Each pair is an id and a name; 22 is the id the stored topic must carry once 壁纸 is
            // picked.
            for (String[] tag : new String[][]{{"21", "新游"}, {"22", "壁纸"}}) {
                JsonObject t = new JsonObject();
                t.addProperty("ID", Long.parseLong(tag[0]));
                t.addProperty("name", tag[1]);
                tags.add(t);
            }
            // JsonObject.add sets the tags member, replacing any existing one; finally removes it
            // again.
            category.add("tags", tags);
        }
        try {
            PublishTopicActivity screen = openPublish(openBoard(1));
            View submit = loaded(screen);
            ((EditText) screen.findViewById(R.id.title_Text)).setText(title);
            ((EditText) screen.findViewById(R.id.content_text)).setText("像素风的桌面，喜欢就拿去。");
            // A submit without a tag is refused and opens the tag panel.
            submit.performClick();
            assertEquals("请在底部选择帖子标签", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            assertTrue("the tag panel opens with the board's tags", AppRunner.waitFor(
                    () -> GameHubTest.cell(screen.findViewById(R.id.grid_tag), "壁纸") != null, 5000));
            // Picking 壁纸 sets the select button's text to that tag's name.
            GameHubTest.cell(screen.findViewById(R.id.grid_tag), "壁纸").performClick();
            assertEquals("壁纸", ((TextView) screen.findViewById(R.id.btn_select)).getText().toString());

            submit.performClick();
            assertTrue("the topic reaches the stand-in", published(title));
            assertEquals(22, topic(title).get("tagID").getAsLong());
        } finally {
            synchronized (server.store) {
                category.remove("tags");
            }
            removeTopic(title);
        }
    }
}
