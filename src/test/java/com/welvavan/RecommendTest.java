/*
 * Tests a zone's recommend web page and the screens its script opens through the HTBridge
 * JavaScript interface. It also tests the wish menu from the home screen and the image list with
 * its full-screen pager. openPage walks from the zone's 精选 row into ArticleActivity and returns
 * the bridge object its WebView exposes. call invokes the bridge's call(int, String) by
 * reflection, the way page script does. next takes the next started activity intent, or null. find
 * searches a view tree depth-first. showsTopics builds a list screen started by the bridge and
 * taps one of its topic rows. The tests assert on started intents, dialogs, EventTracker log
 * lines, list row counts and the saved image file.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.ui.area.detail.GameStrategyActivity;
import com.welvavan.ui.bbs.SoftwareCategoryActivity;
import com.welvavan.ui.game.subarea.RecommendImageListActivity;
import com.welvavan.ui.game.subarea.RecommendImageListDetailActivity;
import com.welvavan.ui.game.subarea.RecommendTopicListActivity;
import com.welvavan.ui.game.subarea.RecommendVideoListActivity;
import com.welvavan.ui.home.ResourceFragment;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.widget.dialog.WishDialog;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The recommend (精选) web page of a zone, its script calling the app through the bridge; the wish
 * menu; a zone's image list and its full-screen pager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RecommendTest {

    /**
     * The package prefix of the recommend list screens, joined with a class name to compare
     * against component class names.
     */
    private static final String LIST = "com.welvavan.ui.game.subarea.";

    /** Launcher, home, the zone, then its recommend tab's 精选 menu: the page in the web screen. */
    private static Object openPage(WebView[] web) {
        GameStrategyActivity zone = ZoneTest.openZone();
        // Tab 0 of the zone is the recommend list. Its 精选 row appears only after loading, hence
        // the wait before tapping it.
        ListView recommend = ZoneTest.tab(zone, 0);
        assertTrue(AppRunner.waitFor(() -> ZoneTest.shows(recommend, "精选"), 10000));
        ZoneTest.tapRow(recommend, "精选");
        Intent intent = ZoneTest.started(ZoneTest.ARTICLE);
        assertNotNull("the menu opens the web screen", intent);
        android.app.Activity screen = Robolectric.buildActivity(
                com.welvavan.ui.area.ArticleActivity.class, intent).setup().visible().get();
        web[0] = find(screen.getWindow().getDecorView(), WebView.class);
        // The page loaded must be the article with id 1401.
        assertTrue(shadowOf(web[0]).getLastLoadedUrl().endsWith("/tools/area/article/1401"));
        // The bridge is read from the WebView shadow under the name the script uses. It is kept as
        // Object because its class is never named here.
        Object bridge = shadowOf(web[0]).getJavascriptInterface("HTBridge");
        assertNotNull("the page's script gets the bridge", bridge);
        return bridge;
    }

    /** Calls the bridge as the page's script does: HTBridge.call(type, JSON.stringify(arg)). */
    private static void call(Object bridge, int type, String json) throws Exception {
        // The method is looked up at runtime on the bridge's actual class. Any exception thrown
        // inside call reaches the test wrapped in InvocationTargetException.
        Method m = bridge.getClass().getMethod("call", int.class, String.class);
        m.invoke(bridge, type, json);
        // Polls a condition that never holds, so this only waits out the 50 limit, letting work
        // the call posted run before the caller checks started intents.
        AppRunner.waitFor(() -> false, 50);
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Pre-order search: the root itself matches first, then the children in index order. The
        // result is null when no view in the tree has the type.
        if (type.isInstance(root)) {
            return (T) root;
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

    /** A list the bridge started: titled, it shows its post list's topics, and a row opens the topic. */
    private static void showsTopics(Intent intent, Class<? extends android.app.Activity> type, String title,
                                    String topic, long postId, boolean video) {
        android.app.Activity screen = Robolectric.buildActivity(type, intent).setup().visible().get();
        assertTrue("titled with the call's title", AppRunner.texts(screen).contains(title));
        // The topic list sits inside a pull-to-refresh wrapper, so the real ListView is taken from
        // it.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        View[] row = new View[1];
        // Polls the visible rows until one of their texts contains topic. row[0] holds the match
        // because a lambda can only capture effectively final locals, and a later match overwrites
        // an earlier one.
        assertTrue("the post list's topics", AppRunner.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                for (String text : AppRunner.texts(list.getChildAt(i))) {
                    row[0] = text.contains(topic) ? list.getChildAt(i) : row[0];
                }
            }
            return row[0] != null;
        }, 10000));
        // getPositionForView gives the row's adapter position, which counts the pull-to-refresh
        // header row.
        list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
        Intent detail = next();
        assertEquals("com.welvavan.ui.bbs.TopicDetailActivity", detail.getComponent().getClassName());
        assertEquals(postId, detail.getLongExtra("postID", 0));
        // The default is !video, so a missing isVideo extra fails the check whichever value is
        // expected.
        assertEquals(video, detail.getBooleanExtra("isVideo", !video));
    }

    @Test
    public void pageCallsOpenWhatTheirTypeNames() throws Exception {
        WebView[] web = new WebView[1];
        Object bridge = openPage(web);
        // Empties the started-activity queue, so each next() below sees only what the preceding
        // bridge call started.
        while (next() != null) {
            // the zone's own starts
        }

        // Type 2 opens a single topic. post_id becomes postID, post_list_id becomes postListId and
        // subarea_name becomes subAreaName.
        call(bridge, 2, "{\"post_id\":5001,\"post_list_id\":1402,\"is_video\":0,\"subarea_name\":\"cms_recommend\",\"key\":\"recommend_topic\",\"game_id\":\"701\"}");
        Intent topic = next();
        assertEquals("com.welvavan.ui.bbs.TopicDetailActivity", topic.getComponent().getClassName());
        assertEquals(5001, topic.getLongExtra("postID", 0));
        assertEquals(1402, topic.getLongExtra("postListId", 0));
        assertEquals("cms_recommend", topic.getStringExtra("subAreaName"));

        // Type 3 opens a topic list titled by the call's title. The assertion after it expects an
        // empty subarea name even though the call passes cms_theme.
        call(bridge, 3, "{\"post_list_id\":1402,\"title\":\"精选好帖\",\"subarea_name\":\"cms_theme\",\"key\":\"recommend_topic_list\",\"game_id\":\"701\"}");
        Intent topics = next();
        assertEquals(LIST + "RecommendTopicListActivity", topics.getComponent().getClassName());
        assertEquals("精选好帖", topics.getStringExtra("EXTRA_BACK_TITLE"));
        assertEquals("these sources open without the area name", "", topics.getStringExtra("EXTRA_SUBAREA_NAME"));
        showsTopics(topics, RecommendTopicListActivity.class, "精选好帖", "像素赛车手全赛道金牌攻略", 5002, false);
        // The same type without a title must start nothing, which the null next() confirms.
        call(bridge, 3, "{\"post_list_id\":1402,\"subarea_name\":\"cms_recommend\"}");
        assertNull("a topic list without a title opens nothing", next());

        // Type 4 opens the video list. Here post_list_id is passed on as EXTRA_MODULE_ID, and its
        // rows open topics flagged as video.
        call(bridge, 4, "{\"post_list_id\":1403,\"title\":\"精彩视频\",\"subarea_name\":\"cms_recommend\",\"key\":\"recommend_video_list\",\"game_id\":\"701\"}");
        Intent videos = next();
        assertEquals(LIST + "RecommendVideoListActivity", videos.getComponent().getClassName());
        assertEquals(1403, videos.getLongExtra("EXTRA_MODULE_ID", 0));
        showsTopics(videos, RecommendVideoListActivity.class, "精彩视频", "像素风壁纸分享", 5017, true);

        // Type 6 opens the image list and takes its id from module_id rather than post_list_id.
        call(bridge, 6, "{\"module_id\":1404,\"title\":\"精美壁纸\",\"subarea_name\":\"cms_recommend\",\"key\":\"recommend_image_list\",\"game_id\":\"701\"}");
        Intent images = next();
        assertEquals(RecommendImageListActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(1404, images.getLongExtra("EXTRA_MODULE_ID", 0));

        // Types 12 and 13 have no processor. One check after both calls confirms that neither
        // started a screen.
        call(bridge, 12, "{\"key\":\"nothing\"}");
        call(bridge, 13, "{}");
        assertNull("types without a processor are ignored", next());

        // Type 10 starts no activity; it shows the wish dialog instead.
        call(bridge, 10, "{\"subarea_name\":\"cms_recommend\",\"key\":\"recommend_wish\",\"game_id\":\"701\"}");
        assertTrue("type 10 shows the wish menu", ShadowDialog.getLatestDialog() instanceof WishDialog
                && ShadowDialog.getLatestDialog().isShowing());

        boolean tracked = false;
        // Events are checked through log lines tagged EventTracker. One line must start with the
        // subarea name and carry key=recommend_image_list, which only the type 6 call above sends.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            tracked |= item.msg.startsWith("cms_recommend") && item.msg.contains("key=recommend_image_list");
        }
        assertTrue("a call with a key reports its event", tracked);
    }

    @Test
    public void wishMenuOpensTheWishBoardsCategories() {
        ToolHomeActivity home = AppRunner.startHome().get();
        View[] wish = new View[1];
        // Waits until the ResourceFragment has a view, then takes its ImageButtonLeft as the wish
        // button.
        assertTrue(AppRunner.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ResourceFragment && f.getView() != null) {
                    wish[0] = f.getView().findViewById(R.id.ImageButtonLeft);
                }
            }
            return wish[0] != null;
        }, 10000));
        // Parallel arrays: the i-th menu button must open category 64 at tag tags[i], with
        // topics[i] as the tab's only topic.
        long[] tags = {6402, 6401, 6403};
        int[] buttons = {R.id.TextFree, R.id.TextFilm, R.id.TextCartoon};
        String[] topics = {"【游戏】求像素赛车手的无限金币版", "【电影】求一部老港片的高清资源", "【动漫】求一部冷门番的全集"};
        for (int i = 0; i < 3; i++) {
            // Drains earlier starts, including the previous pass's board, so next() returns the
            // intent started by this click.
            while (next() != null) {
                // earlier starts
            }
            wish[0].performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue("the search bar's wish button shows the wish menu", dialog instanceof WishDialog && dialog.isShowing());
            dialog.findViewById(buttons[i]).performClick();
            // Choosing an entry must dismiss the dialog as well as start the board.
            assertFalse("a choice closes the menu", dialog.isShowing());
            Intent board = next();
            assertEquals(SoftwareCategoryActivity.class.getName(), board.getComponent().getClassName());
            assertEquals(64, board.getLongExtra("EXTRA_CATEGORY_ID", 0));
            assertEquals(tags[i], board.getLongExtra("EXTRA_TAG_ID", 0));
            // The board opens on the chosen tag's tab, listing that tag's topics.
            String tab = ((TextView) dialog.findViewById(buttons[i])).getText().toString();
            String topic = topics[i];
            SoftwareCategoryActivity screen = Robolectric.buildActivity(SoftwareCategoryActivity.class, board)
                    .setup().visible().get();
            ViewPager pager = screen.findViewById(R.id.vp_software_category);
            // The board must have three tabs, select the chosen one and list exactly its one
            // topic. pageList may return null before the page is built, so it is checked first.
            assertTrue("the chosen tag's tab", AppRunner.waitFor(() -> pager.getAdapter() != null
                    && pager.getAdapter().getCount() == 3
                    && tab.equals(String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem())))
                    && SoftwareCategoryTest.pageList(pager, pager.getCurrentItem()) != null
                    && SoftwareCategoryTest.titles(SoftwareCategoryTest.pageList(pager, pager.getCurrentItem())).equals(
                    java.util.Collections.singletonList(topic)), 10000));
            // A pull-to-refresh keeps the chosen tag.
            PullToRefreshBase<?> pull = screen.findViewById(R.id.scroll_layout);
            // setRefreshing starts a refresh by code as a pull would. The topic check runs once,
            // after the wait for the refresh to end.
            pull.setRefreshing();
            assertTrue("the tag is kept after a refresh", AppRunner.waitFor(() -> !pull.isRefreshing(), 10000)
                    && SoftwareCategoryTest.titles(SoftwareCategoryTest.pageList(pager, pager.getCurrentItem())).equals(
                    java.util.Collections.singletonList(topic)));
        }
    }

    @Test
    public void imageListPagesAt45AndSavesFromTheFullScreenPager() throws Exception {
        WebView[] web = new WebView[1];
        Object bridge = openPage(web);
        call(bridge, 6, "{\"module_id\":1404,\"title\":\"精美壁纸\",\"subarea_name\":\"cms_recommend\",\"key\":\"recommend_image_list\",\"game_id\":\"701\"}");
        Intent intent = LoginTest.nextStarted(RecommendImageListActivity.class);
        RecommendImageListActivity screen = Robolectric.buildActivity(RecommendImageListActivity.class, intent)
                .setup().visible().get();
        assertTrue("titled with the call's title", AppRunner.texts(screen).contains("精美壁纸"));
        // The list sits in a pull-to-refresh wrapper, so row counts below subtract its header and
        // the load-more footer.
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.list);
        ListView list = pull.getRefreshableView();
        // rows of three, under the pull-to-refresh header and above the load-more footer
        assertTrue("45 images first", AppRunner.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 15, 10000));
        // Selecting row 14 and calling the scroll listener by hand, with first visible row 14, 3
        // visible rows and the full count, makes the screen see the end of the list.
        list.setSelection(14);
        // scrollHelper is a private field, so it is read by reflection to reach the listener.
        java.lang.reflect.Field f = RecommendImageListActivity.class.getDeclaredField("scrollHelper");
        f.setAccessible(true);
        ((android.widget.AbsListView.OnScrollListener) f.get(screen)).onScroll(list, 14, 3, list.getAdapter().getCount());
        // 50 images in rows of three need 17 rows: 16 full rows hold 48 images and the last row
        // holds 2.
        assertTrue("then the other 5", AppRunner.waitFor(() ->
                list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 17, 10000));
        list.setSelection(0);
        // After scrolling back to the top, a refresh must reload only the first page: 15 rows
        // again, not 17.
        pull.setRefreshing();
        assertTrue("pull to refresh starts again at the first page", AppRunner.waitFor(() -> !pull.isRefreshing()
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 15, 10000));

        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 15, 1000));
        // Row 14 is the last row of the first page and holds images 42, 43 and 44, counted from 0.
        // The check on 43 that follows means image2 is the middle one.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 14, null, list);
        row.findViewById(R.id.image2).performClick();
        Intent open = LoginTest.nextStarted(RecommendImageListDetailActivity.class);
        assertNotNull("an image opens full-screen", open);
        assertEquals(43, open.getIntExtra(RecommendImageListDetailActivity.EXTRA_INDEX, 0));
        RecommendImageListDetailActivity detail = Robolectric.buildActivity(RecommendImageListDetailActivity.class, open)
                .setup().visible().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.preview_view_pager);
        // The pager counts all 50 images even though only the first 45 are loaded after the
        // refresh.
        assertEquals("pages up to the total", 50, pager.getAdapter().getCount());
        assertEquals(43, pager.getCurrentItem());

        // Page 47 lies beyond the 45 loaded images, so the wait checks that a photo view tagged 47
        // ends up with a drawable.
        pager.setCurrentItem(47);
        PreviewViewPager preview = (PreviewViewPager) pager;
        assertTrue("a later page is loaded on demand and shows its image", AppRunner.waitFor(() ->
                preview.currentPhotoView != null && Integer.valueOf(47).equals(preview.currentPhotoView.getTag())
                        && preview.currentPhotoView.getDrawable() != null, 10000));
        File dir = new File(AppPaths.getImageSaveDir());
        // Counts the save folder's files first, so exactly one new file is expected afterwards. A
        // folder that does not exist yet counts as 0.
        int before = dir.exists() ? dir.list().length : 0;
        detail.findViewById(R.id.save_photo).performClick();
        assertTrue("Save copies it into the gallery folder", dir.exists() && dir.list().length == before + 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已经保存到本地"));
        boolean scanned = false;
        // ShadowMediaScannerConnection records the paths passed for scanning. One of them must lie
        // under the save folder and exist on disk.
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            scanned |= path.startsWith(dir.getAbsolutePath()) && new File(path).exists();
        }
        assertTrue("and scans it", scanned);
    }
}
