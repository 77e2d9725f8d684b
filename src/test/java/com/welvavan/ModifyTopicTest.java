/*
 * Tests editing one's own topic in three forms: a plain topic with photos, a rich-text topic with
 * an embedded picture, and an app post. Each test deep-copies the stored topic and walks from the
 * home screen through the forum tab and board to the topic screen, logged in as user 1. It then
 * opens the edit screen from the topic screen's edit action, changes fields and submits. The two
 * screens are built separately, so submit hands the edit screen's RESULT_OK to the topic screen
 * with the intent that edit saved. The store is then checked for the new values and the kept
 * pictures, and a finally block restores the topic so later tests see the seed data.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.bbs.ModifyTopicActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.bbs.TopicListActivity;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.widget.richtext.RichTextEditor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * A user edits an own topic from the topic screen's edit action (launcher, forum tab, board, topic),
 * in each of the three modes; the edit is stored by the stand-in and the topic screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ModifyTopicTest {

    /** The intent the edit action started, to answer the topic screen with. */
    private Intent editIntent;

    @After
    public void logOut() {
        // AccountManager is a singleton, so logging out after each test keeps the login from
        // leaking into others.
        AccountManager.getInstance().logout();
    }

    /**
     * Returns the live object in the store, not a copy, so changes made through it alter what the
     * server serves; null if no topic has the id.
     */
    private static JsonObject topic(long postId) {
        StubServer server = TestApp.server();
        synchronized (server.store) {
            for (JsonElement e : server.store.getAsJsonArray("topics")) {
                if (e.getAsJsonObject().get("postID").getAsLong() == postId) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Puts the stored topic back as it was before the test. */
    private static void restore(long postId, JsonObject saved) {
        // Clears and refills the same object in place, so it stays the element topic() finds; keys
        // the test added disappear and removed ones come back.
        StubServer server = TestApp.server();
        synchronized (server.store) {
            JsonObject t = topic(postId);
            // The key set is copied to an array first because removing members while iterating the
            // object's live key set is not allowed.
            for (String key : t.keySet().toArray(new String[0])) {
                t.remove(key);
            }
            for (String key : saved.keySet()) {
                t.add(key, saved.get(key));
            }
        }
    }

    /** Logs user 1 in, opens the board from the forum tab, the topic from its row, and returns the topic screen. */
    private static TopicDetailActivity openOwnTopic(String board, String title) {
        JsonObject user = LoginTest.user(1);
        ToolHomeActivity home = AppRunner.startHome().get();
        // Logs in through AccountModule directly instead of the log-in screen, then waits until
        // AccountManager reports the login.
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
        home.findViewById(R.id.bbs_place_holder).performClick();
        assertTrue("forum tab shows the board", AppRunner.waitFor(
                () -> GameHubTest.cell(home.getWindow().getDecorView(), board) != null, 10000));
        GameHubTest.cell(home.getWindow().getDecorView(), board).performClick();
        Intent boardIntent = LoginTest.nextStarted(TopicListActivity.class);
        assertNotNull("the board screen is started", boardIntent);
        TopicListActivity boardScreen = Robolectric.buildActivity(TopicListActivity.class, boardIntent).setup().visible().get();
        // The board list is wrapped in a pull-to-refresh view; the ListView with the adapter sits
        // inside it.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) boardScreen.findViewById(R.id.list))
                .getRefreshableView();
        assertTrue("the board lists the topic", AppRunner.waitFor(() -> row(list, title) >= 0, 10000));
        // The click passes a null view; only the position found in the adapter matters here.
        list.performItemClick(null, row(list, title), 0);
        Intent detailIntent = LoginTest.nextStarted(TopicDetailActivity.class);
        assertNotNull("the row opens the topic", detailIntent);
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, detailIntent).setup().visible().get();
        // Waits for both the title and a visible edit cell, looked up by its label, before
        // returning the screen.
        assertTrue("the topic and its edit action show", AppRunner.waitFor(() -> AppRunner.texts(detail).contains(title)
                && GameHubTest.cell(detail.getWindow().getDecorView(), "编辑").getVisibility() == View.VISIBLE, 10000));
        return detail;
    }

    /**
     * Searches the adapter rather than the laid-out rows, so a topic beyond the screen is still
     * found; entries that are not TopicItem are skipped, and -1 means absent.
     */
    static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TopicItem && title.equals(((TopicItem) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the edit action and opens the edit screen it starts. */
    private ModifyTopicActivity edit(TopicDetailActivity detail) {
        GameHubTest.cell(detail.getWindow().getDecorView(), "编辑").performClick();
        // The edit action starts the screen for a result; its intent is kept in editIntent so
        // submit can answer the topic screen with it.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertNotNull("the edit action starts the edit screen", started);
        editIntent = started.intent;
        return Robolectric.buildActivity(ModifyTopicActivity.class, started.intent).setup().visible().get();
    }

    /** Submits, waits for the screen to close saved, and hands its answer to the topic screen. */
    private void submit(TopicDetailActivity detail, ModifyTopicActivity screen) {
        GameHubTest.cell(screen.getWindow().getDecorView(), "提交").performClick();
        // Saving is asynchronous, so the test polls until the screen finishes and only then
        // requires RESULT_OK.
        assertTrue("the edit is saved and the screen closes", AppRunner.waitFor(screen::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Delivers the result to the topic screen by hand; the later checks expect that screen to
        // reload and show the edit.
        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, null);
    }

    @Test
    public void editsAPlainTopic() {
        // A deep copy is needed because topic() returns the live object, which both the test and
        // the app change.
        JsonObject saved = topic(5011).deepCopy();
        String title = saved.get("title").getAsString();
        try {
            // a seed picture and one the app uploaded, stored at the address the upload answered
            synchronized (TestApp.server().store) {
                // One relative seed path and one absolute address on the upload host; the later
                // check expects both to be kept, the second in the relative form shown there.
                topic(5011).getAsJsonArray("images").add("/img/topic/5011.png");
                topic(5011).getAsJsonArray("images").add(TestApp.server().host("upload") + "/files/9/shot.png");
            }
            TopicDetailActivity detail = openOwnTopic("攻略心得", title);
            ModifyTopicActivity screen = edit(detail);
            EditText titleEdit = screen.findViewById(R.id.title_Text);
            EditText content = screen.findViewById(R.id.content_text);
            assertEquals(title, titleEdit.getText().toString());
            assertEquals(saved.get("detail").getAsString(), content.getText().toString());
            assertEquals("the topic's photos show", 2,
                    ((com.welvavan.widget.photowall.PhotoWall2) screen.findViewById(R.id.photowall2)).getPhotoCount());
            // tapping a photo opens the picture viewer at the photo's address
            assertTrue(AppRunner.waitFor(() -> GameHubTest.cell(screen.getWindow().getDecorView(), "提交").isEnabled(), 10000));
            ((android.view.ViewGroup) screen.findViewById(R.id.photowall2)).getChildAt(0).performClick();
            // The first photo is tapped only once the submit cell is enabled, and the started
            // viewer intent is then looked up.
            Intent viewer = LoginTest.nextStarted(com.welvavan.ui.picture.PictureViewerActivity.class);
            assertNotNull("the photo opens the picture viewer", viewer);
            String shown = viewer.getStringArrayListExtra("EXTRA_PICTURES").get(0);
            // Only the end of the address is checked, so it passes whether or not a host is put in
            // front of the seed path.
            assertTrue("the viewer gets the photo's address: " + shown, shown != null && shown.endsWith("/img/topic/5011.png"));

            titleEdit.setText("城市建造师交通规划心得（更新）");
            content.setText("环线加放射线能解决大部分堵车问题，地铁站也要靠近住宅区。");
            submit(detail, screen);
            assertEquals("城市建造师交通规划心得（更新）", topic(5011).get("title").getAsString());
            assertEquals("the photos are kept", "[\"/img/topic/5011.png\",\"/upload/files/9/shot.png\"]",
                    topic(5011).get("images").toString());
            // The topic screen must show the new text and both pictures at width 64, as reported
            // by PublishTest.pictureWidth.
            assertTrue("the topic screen shows the edit and loads its photos", AppRunner.waitFor(() -> AppRunner.texts(detail)
                    .contains("环线加放射线能解决大部分堵车问题，地铁站也要靠近住宅区。")
                    && PublishTest.pictureWidth(detail, 0) == 64 && PublishTest.pictureWidth(detail, 1) == 64, 10000));
        } finally {
            // Runs even when an assertion fails, so the seed topic is back as it was for other
            // tests.
            restore(5011, saved);
        }
    }

    @Test
    public void editsARichTopicKeepingItsPicture() {
        JsonObject saved = topic(5101).deepCopy();
        try {
            TopicDetailActivity detail = openOwnTopic("新游推荐", saved.get("title").getAsString());
            ModifyTopicActivity screen = edit(detail);
            RichTextEditor editor = screen.findViewById(R.id.hybrid_edit);
            assertEquals(View.VISIBLE, editor.getVisibility());
            // The body's single picture must appear in the editor's picture list once it has
            // loaded.
            assertEquals("the picture in the body is loaded", 1, editor.getPictures().size());

            // Text is appended to the first text block only; the expected body keeps the image tag
            // with the same path between the two text blocks.
            editor.getFirstEditText().append("墙纸选了浅蓝色。");
            submit(detail, screen);
            String body = topic(5101).get("detail").getAsString();
            assertEquals("the picture is kept, not uploaded again",
                    "<text>先把地板铺成木纹。墙纸选了浅蓝色。</text><image>/img/topic/5101.png</image><text>再摆上书架和绿植。</text>",
                    body);
            assertTrue("the topic screen shows the edit", AppRunner.waitFor(() -> AppRunner.texts(detail)
                    .contains("先把地板铺成木纹。墙纸选了浅蓝色。再摆上书架和绿植。"), 10000));
        } finally {
            restore(5101, saved);
        }
    }

    @Test
    public void editsAnAppPost() {
        JsonObject saved = topic(5102).deepCopy();
        try {
            TopicDetailActivity detail = openOwnTopic("新游推荐", saved.get("title").getAsString());
            ModifyTopicActivity screen = edit(detail);
            // The app-post form shows for this topic, prefilled from the store with version 1.0.0
            // and size 20.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.scroll_app_topic_view).getVisibility());
            EditText version = screen.findViewById(R.id.edt_app_version);
            assertEquals("1.0.0", version.getText().toString());
            assertEquals("20", ((EditText) screen.findViewById(R.id.edt_app_size)).getText().toString());

            // A version with a letter is refused with the code's message.
            version.setText("v1.1");
            // The toast is read right after the click, so the refusal happens on the spot and the
            // same screen stays open for the next attempt.
            GameHubTest.cell(screen.getWindow().getDecorView(), "提交").performClick();
            assertEquals("请输入正确版本格式", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            // With a dotted numeric version the form passes, and fields left alone, such as
            // language, logo and screenshots, must reach the store unchanged.
            version.setText("1.1.0");
            ((EditText) screen.findViewById(R.id.edt_app_introduce)).setText("帮你记录每块田的收获时间，还会提醒浇水。");
            submit(detail, screen);
            JsonObject t = topic(5102);
            assertEquals("1.1.0", t.get("appVersion").getAsString());
            assertEquals("中文", t.get("appLanguage").getAsString());
            assertEquals("/img/topic/5102-logo.png", t.get("appLogo").getAsString());
            assertEquals("the four screenshots are kept", saved.get("screenshots"), t.get("screenshots"));
            assertTrue("the topic screen shows the edit", AppRunner.waitFor(() -> AppRunner.texts(detail)
                    .contains("帮你记录每块田的收获时间，还会提醒浇水。"), 10000));
        } finally {
            restore(5102, saved);
        }
    }
}
