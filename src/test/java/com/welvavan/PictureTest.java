/*
 * Tests picture picking for posts under Robolectric, with MediaProvider registered under the
 * MediaStore authority so the chooser's media query returns exactly the PNG files a test writes.
 * openPublish logs in and walks from home through the forum tab and a board to a loaded
 * PublishTopicActivity. That screen starts the chooser or the cropper for a result; the test
 * builds that activity from the captured intent, drives it, and hands its result back with
 * receiveResult. MediaProvider.paths is static, so each test clears it and registers the provider
 * before opening any screen.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.bbs.PublishTopicActivity;
import com.welvavan.ui.bbs.TopicListActivity;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.picture.CropImageActivity;
import com.welvavan.ui.picture.PictureChooserActivity;
import com.welvavan.ui.picture.PictureViewerActivity;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures for a post: the publish screen's photo button opens the chooser over the media store,
 * the checked pictures are previewed and come back to the post, and the post's photo opens the
 * full-screen viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PictureTest {

    /** The device's media store: one row per picture file of the test. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the provider instance that Robolectric creates reads what the test wrote; it
         * keeps its contents across tests, hence the clear() at the start of each one.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Builds one row per path with exactly the requested columns: DATA holds the file path
            // and every other column the integer 16. Selection, arguments and sort order are
            // ignored, so every query returns all paths in insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? path : (Object) 16;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void logout() {
        AccountManager.getInstance().logout();
    }

    /**
     * Writes a 16×16 ARGB_8888 bitmap of one colour as a PNG into the app's cache directory,
     * overwriting any file of that name, and returns the file.
     */
    static File png(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Logs in, opens the board from the forum tab, taps its post button and waits for the publish screen. */
    static PublishTopicActivity openPublish() {
        JsonObject user = LoginTest.user(1);
        ToolHomeActivity home = AppRunner.startHome().get();
        // The login starts after home is running; the wait fails the test after 10 s.
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
        home.findViewById(R.id.bbs_place_holder).performClick();
        // Waits until the forum tab shows the board's cell, found by its text through
        // GameHubTest.cell.
        assertTrue(AppRunner.waitFor(() -> GameHubTest.cell(home.getWindow().getDecorView(), "新游推荐") != null, 10000));
        GameHubTest.cell(home.getWindow().getDecorView(), "新游推荐").performClick();
        TopicListActivity board = Robolectric.buildActivity(TopicListActivity.class,
                LoginTest.nextStarted(TopicListActivity.class)).setup().visible().get();
        View post = board.findViewById(R.id.sys_header_flright_img);
        assertTrue("the board shows its post button", post.isShown());
        post.performClick();
        PublishTopicActivity screen = Robolectric.buildActivity(PublishTopicActivity.class,
                LoginTest.nextStarted(PublishTopicActivity.class)).setup().visible().get();
        View submit = GameHubTest.cell(screen.getWindow().getDecorView(), "提交");
        // The loading view covers the screen until the captcha, the tags and the power info are in.
        BaseLoadingLayout content = screen.findViewById(R.id.framework_content);
        assertTrue("the publish screen loads", AppRunner.waitFor(() -> submit.isEnabled()
                && content.getCurrentState() == BaseLoadingLayout.STATE_CONTENT, 10000));
        return screen;
    }

    @Test
    public void picksPreviewsAndViewsPictures() throws Exception {
        MediaProvider.paths.clear();
        // Three distinct files give three media rows in a known order: red at 0, green at 1 and
        // blue at 2.
        MediaProvider.paths.add(png("red.png", 0xFFE8544E).getPath());
        MediaProvider.paths.add(png("green.png", 0xFF1AAC5B).getPath());
        MediaProvider.paths.add(png("blue.png", 0xFF2C9AE8).getPath());
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PublishTopicActivity screen = openPublish();

        screen.findViewById(R.id.img_photo).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the photo button opens the picture chooser", request);
        PictureChooserActivity chooser = Robolectric.buildActivity(PictureChooserActivity.class, request.intent)
                .setup().visible().get();
        GridView grid = chooser.findViewById(R.id.grid);
        assertEquals("the grid shows the media store's pictures", 3, grid.getAdapter().getCount());
        // Positions 0 and 2 check red and blue, so the header counts 2 against a limit of 9.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        View done = GameHubTest.cell(chooser.getWindow().getDecorView(), "完成(2/9)");
        assertNotNull("the header counts the checked pictures", done);

        // The preview pages through the checked pictures; back closes it.
        chooser.findViewById(R.id.tv_preview).performClick();
        PreviewViewPager preview = chooser.findViewById(R.id.preview_view_pager);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(2, preview.getAdapter().getCount());
        // Back while previewing only hides the pager; the chooser stays open until done is
        // pressed.
        chooser.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());

        done.performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        ArrayList<PictureUnit> picked = result.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
        // The result keeps click order: the first unit is paths[0] and the second paths[2], with
        // green skipped.
        assertEquals(MediaProvider.paths.get(0), picked.get(0).localPath);
        assertEquals(MediaProvider.paths.get(2), picked.get(1).localPath);
        // Delivers the chooser's result to the publish screen as if the chooser had returned,
        // which fills the photo wall used below.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);

        // The post's first photo opens the viewer on it.
        ViewGroup wall = screen.findViewById(R.id.photowall2);
        wall.getChildAt(0).performClick();
        Intent viewerIntent = LoginTest.nextStarted(PictureViewerActivity.class);
        assertNotNull("the photo opens the viewer", viewerIntent);
        PictureViewerActivity viewer = Robolectric.buildActivity(PictureViewerActivity.class, viewerIntent)
                .setup().visible().get();
        TextView index = viewer.findViewById(R.id.tv_picture_index);
        // The viewer opens on the first of the two pictures, so 1/2; moving the pager to item 1
        // must give 2/2.
        assertEquals("1/2", index.getText().toString());
        PreviewViewPager pager = viewer.findViewById(R.id.preview_view_pager);
        // Waits until the pager's current photo view holds a decoded drawable.
        assertTrue("the picture loads", AppRunner.waitFor(() -> pager.currentPhotoView != null
                && pager.currentPhotoView.getDrawable() != null, 10000));
        pager.setCurrentItem(1);
        assertEquals("2/2", index.getText().toString());
    }

    @Test
    public void aPhotoTakenAcrossARotationIsPicked() throws Exception {
        MediaProvider.paths.clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent();
        // With an empty media store and EXTRA_SHOW_CAMERA set, grid position 0 is the camera cell;
        // EXTRA_MAX_COUNT 9 is the limit the header shows.
        intent.putExtra("EXTRA_MAX_COUNT", 9);
        intent.putExtra("EXTRA_SHOW_CAMERA", true);
        ActivityController<PictureChooserActivity> chooser =
                Robolectric.buildActivity(PictureChooserActivity.class, intent).setup().visible();
        ((GridView) chooser.get().findViewById(R.id.grid)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(chooser.get()).getNextStartedActivityForResult();
        assertEquals("the camera cell opens the camera", MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Creates the file at the camera's output URI, as a camera app would, so a photo exists
        // there when the result arrives.
        assertTrue(new File(output.getPath()).createNewFile());

        // The screen turns while the camera is up; the photo comes back to the new screen.
        chooser.recreate();
        // The null-data result reaches the recreated activity, so the output path must have
        // survived recreation for the header to count 1 of 9 and the result to carry that path.
        shadowOf(chooser.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        View done = GameHubTest.cell(chooser.get().getWindow().getDecorView(), "完成(1/9)");
        assertNotNull("the header counts the photo", done);
        done.performClick();
        ArrayList<PictureUnit> picked = shadowOf(chooser.get()).getResultIntent()
                .getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
        assertEquals(1, picked.size());
        assertEquals(output.getPath(), picked.get(0).localPath);
    }

    @Test
    public void choosesAndCropsTheVideoCover() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        // A 64×64 picture gives the 16:9 crop room: a width of 64 gives a height of 64 × 9 / 16 =
        // 36.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFF5A623);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MediaProvider.paths.clear();
        MediaProvider.paths.add(picture.getPath());
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PublishTopicActivity screen = openPublish();

        // Without a cover, the cover tile opens the chooser for one picture.
        screen.findViewById(R.id.iv_video_cover).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        PictureChooserActivity chooser = Robolectric.buildActivity(PictureChooserActivity.class, request.intent)
                .setup().visible().get();
        ((GridView) chooser.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        // For the cover the chooser allows one picture, so a single checked one reads 1/1; the
        // chooser's own result code and intent are passed on.
        GameHubTest.cell(chooser.getWindow().getDecorView(), "完成(1/1)").performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());

        // With a cover, it opens the cropper at 16:9, which hands back the cropped file.
        screen.findViewById(R.id.iv_video_cover).performClick();
        request = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(request.intent.getComponent().getClassName().endsWith("CropImageActivity"));
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent)
                .setup().visible().get();
        GameHubTest.cell(crop.getWindow().getDecorView(), "完成").performClick();
        // The cropper reports with result code 546 and puts the output path in EXTRA_PARAM_PATH;
        // the decoded file must be 64 wide and 36 high.
        assertEquals(546, shadowOf(crop).getResultCode());
        String path = shadowOf(crop).getResultIntent().getStringExtra("EXTRA_PARAM_PATH");
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(64, cropped.getWidth());
        assertEquals(36, cropped.getHeight());
        // The crop result goes back to the publish screen with the same code.
        shadowOf(screen).receiveResult(request.intent, 546, shadowOf(crop).getResultIntent());
    }
}
