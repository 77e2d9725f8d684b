/*
 * Tests the video player widgets on top of Robolectric's media shadows. clip writes a tiny file
 * and registers a 12 s duration, a frame count and one frame for its path. servedVideo registers
 * the same duration for a URL the stub server serves, and createSurface fires the surface
 * callbacks a device would. With those in place, the tests drive the preview screen, the forum
 * topic player, the resource movie player and the three controllers directly. They use clicks,
 * synthesized touch events and looper time, and check playback state, visibility, orientation and
 * activity results. VideoStore is installed as the MediaStore provider so the video chooser lists
 * exactly one clip.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.bbs.PublishTopicActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.game.VideoHomeActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.bbs.TopicListActivity;
import com.welvavan.ui.recorder.VideoPreviewActivity;
import com.welvavan.ui.recorder.VideoRecorderActivity;
import com.welvavan.widget.video.DefaultTimeBar;
import com.welvavan.widget.video.IjkVideoView;
import com.welvavan.widget.video.controller.BbsVideoController;
import com.welvavan.widget.video.controller.IjkVideoController;
import com.welvavan.widget.video.controller.ResourceVideoController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The video player: a 12 s clip is previewed, played, paused and resumed; its controls hide after
 * 3 s of play, and "完成" hands back its path and length. A video topic plays in the forum player,
 * a movie resource in the resource player. The media player and the surface are the
 * device's (Robolectric's shadows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VideoTest {

    /**
     * Logs out after each test so account state does not carry over.
     */
    @After
    public void logout() {
        AccountManager.getInstance().logout();
    }

    /** A 12 s clip of 300 frames: a small MP4 file the device knows by its path. */
    static File clip(String name) throws Exception {
        // The file lives in the app's cache directory and is overwritten if a test reuses the
        // name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Only a short header is written. The shadows answer duration, frame count and frames from
        // what is registered below, so the content is never decoded.
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
                'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
        out.close();
        // The shadows key on this exact path string, so the player must open the same path for the
        // registered info to apply.
        DataSource source = DataSource.toDataSource(file.getPath());
        // 12000 ms duration with no preparation delay, which is why the duration label reads
        // "00:12".
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(12000, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "300");
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF2C9AE8);
        // Registers one frame at time 200000 for the path, so frame requests on this clip have a
        // bitmap to return.
        ShadowMediaMetadataRetriever.addFrame(source, 200000, frame);
        return file;
    }

    /** The device creates the video view's surface. */
    static void createSurface(IjkVideoView view) {
        // Assumes the video view's first child is its SurfaceView.
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric's fake holder never creates a surface by itself, so every registered
        // callback is told the surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void previewPlaysPausesAndHidesControls() throws Exception {
        File file = clip("clip.mp4");
        ToolHomeActivity home = AppRunner.startHome().get();
        UiHelper.openVideoPreview(home, file.getPath());
        Intent intent = LoginTest.nextStarted(VideoPreviewActivity.class);
        assertNotNull(intent);
        VideoPreviewActivity screen = Robolectric.buildActivity(VideoPreviewActivity.class, intent)
                .setup().visible().get();
        IjkVideoView video = screen.findViewById(R.id.vdpre_ijk_video_view);
        createSurface(video);
        TextView duration = screen.findViewById(R.id.simvc_tv_duration);
        // The clip counts as prepared once its 12000 ms duration is formatted as "00:12".
        assertTrue("the clip is prepared", AppRunner.waitFor(() -> "00:12".contentEquals(duration.getText()), 10000));

        View play = screen.findViewById(R.id.simvc_iv_play);
        // Each click on the same button toggles the video, so three clicks end in playing.
        play.performClick();
        assertTrue(video.isPlaying());
        play.performClick();
        assertTrue(video.isPaused());
        play.performClick();
        assertTrue(video.isPlaying());

        // After 3 s of play without a touch the controls hide, and the position has moved on.
        ShadowLooper.idleMainLooper(4500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue("the controls hide", AppRunner.waitFor(() -> play.getVisibility() == View.GONE, 10000));
        TextView position = screen.findViewById(R.id.simvc_tv_postion);
        // 4500 ms of play shows as "00:04", so the half second is dropped rather than rounded up.
        assertEquals("00:04", position.getText().toString());

        screen.findViewById(R.id.right_title).performClick();
        assertTrue(screen.isFinishing());
        // "完成" finishes the screen with result code 267.
        assertEquals(267, shadowOf(screen).getResultCode());
        assertEquals(file.getPath(), shadowOf(screen).getResultIntent().getStringExtra("path"));
        // 12000000 is a thousand times the 12000 ms duration.
        assertEquals(12000000L, shadowOf(screen).getResultIntent().getLongExtra("length", 0));
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event stamped now with no meta state. It is recycled after dispatch, so
        // it must not be kept.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A swipe held longer than a tap (the controller times taps on the wall clock). */
    private static void swipe(View controller, float fromX, float fromY, float toX, float toY) throws InterruptedException {
        touch(controller, MotionEvent.ACTION_DOWN, fromX, fromY);
        Thread.sleep(300);
        // MOVE and UP share the end point, so the gesture is one jump from start to end.
        touch(controller, MotionEvent.ACTION_MOVE, toX, toY);
        touch(controller, MotionEvent.ACTION_UP, toX, toY);
    }

    /** A vertical swipe up at x. */
    private static void swipeUp(View controller, float x) throws InterruptedException {
        // From 70% down to 20% of the height: an upward swipe across half the view.
        swipe(controller, x, controller.getHeight() * 0.7f, x, controller.getHeight() * 0.2f);
    }

    /** Off Wi-Fi (on mobile data), or on Wi-Fi. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected and available, with subtype 0. This replaces the previous active network for
        // the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The stand-in's video file at that path (under its /files): fetched as an MP4, which the
     * device then plays as a 12 s clip. Returns its address.
     */
    static String servedVideo(String path) throws Exception {
        // The stub server's "files" host plus the path.
        String url = TestApp.server().host("files") + path;
        byte[] head = new byte[8];
        // Fetches the file over a real connection and reads its first 8 bytes. readFully throws
        // EOFException if fewer arrive.
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.net.URL(url).openStream())) {
            in.readFully(head);
        }
        // Bytes 4 to 7 must read "ftyp".
        assertEquals("the stand-in serves an MP4", "ftyp", new String(head, 4, 4, "US-ASCII"));
        // The duration is keyed by the URL itself, so the player prepares the remote video as a 12
        // s clip as well.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        return url;
    }

    /** A time bar's played or buffered mark (its thumb, or the secondary progress). */
    private static long mark(DefaultTimeBar bar, String name) throws Exception {
        // Reads a private long field by name; a wrong name throws NoSuchFieldException.
        java.lang.reflect.Field f = DefaultTimeBar.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getLong(bar);
    }

    @Test
    public void videoTopicFromABoardPlaysInTheForumPlayer() throws Exception {
        servedVideo("/video/5020.mp4");
        // Mobile data makes the forum player show its data-usage tip before playing.
        network(ConnectivityManager.TYPE_MOBILE);
        ToolHomeActivity home = AppRunner.startHome().get();
        home.findViewById(R.id.bbs_place_holder).performClick();
        assertTrue(AppRunner.waitFor(() -> GameHubTest.cell(home.getWindow().getDecorView(), "求助问答") != null, 10000));
        GameHubTest.cell(home.getWindow().getDecorView(), "求助问答").performClick();
        TopicListActivity board = Robolectric.buildActivity(TopicListActivity.class,
                LoginTest.nextStarted(TopicListActivity.class)).setup().visible().get();
        String title = "悬浮窗点了没反应（附录屏）";
        // row returns a nonnegative index once the board's list holds the titled topic.
        assertTrue("the board lists the video topic", AppRunner.waitFor(() -> PublishTest.row(board, title) >= 0, 10000));
        PublishTest.tapRow(board, title);
        ActivityController<TopicDetailActivity> controller = Robolectric.buildActivity(TopicDetailActivity.class,
                LoginTest.nextStarted(TopicDetailActivity.class)).setup().visible();
        TopicDetailActivity detail = controller.get();
        IjkVideoView video = detail.findViewById(R.id.topic_video);
        assertTrue("the topic shows its video", AppRunner.waitFor(() -> video.isShown(), 10000));
        createSurface(video);

        // Off Wi-Fi the forum player first tells the data the video takes (1.5 MB).
        TextView tip = detail.findViewById(R.id.bbsvc_tv_data_usage);
        // Also waits for canStart, so the play click below finds the video ready.
        assertTrue("the data tip shows", AppRunner.waitFor(() -> tip.isShown() && video.canStart(), 10000));
        assertTrue(tip.getText().toString().contains("1.5M"));
        detail.findViewById(R.id.bbsvc_tv_play).performClick();
        assertTrue(video.isPlaying());

        View full = detail.findViewById(R.id.bbsvc_iv_full_screen);
        assertTrue(full.isShown());
        full.performClick();
        // Full screen hides the topic list and stretches the video to match its parent's height.
        assertEquals("full screen: the video alone", View.GONE, detail.findViewById(R.id.topic_detail_list).getVisibility());
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        // Back must leave full screen without finishing the activity.
        detail.onBackPressed();
        assertEquals("back leaves full screen", View.VISIBLE, detail.findViewById(R.id.topic_detail_list).getVisibility());
        assertTrue(!detail.isFinishing());

        View play = detail.findViewById(R.id.vctrl_iv_play);
        assertTrue(play.isShown());
        play.performClick();
        assertTrue(video.isPaused());

        // A swipe to the right over a quarter of the width seeks 3 s on, and the thumb goes there.
        BbsVideoController bbs = (BbsVideoController) tip.getParent().getParent();
        // The swipe runs at mid-height from 40% to 65% of the width, a span of 0.25. On the paused
        // 12 s clip that should seek about 3000 ms, which is checked as at least 2900.
        swipe(bbs, bbs.getWidth() * 0.4f, bbs.getHeight() / 2f, bbs.getWidth() * 0.65f, bbs.getHeight() / 2f);
        assertTrue("the seek completes", AppRunner.waitFor(() -> video.getCurrentPosition() >= 2900, 10000));
        DefaultTimeBar seekBar = detail.findViewById(R.id.bbsvc_tb_seek_bar);
        // The time bar's private position field must equal the player's position after the seek.
        assertEquals("the thumb moves to the reached position", video.getCurrentPosition(), mark(seekBar, "position"));
        assertEquals("the buffered mark stays", 0, mark(seekBar, "bufferedPosition"));
        // Tears down the detail screen so its player does not outlive the test.
        controller.pause().stop().destroy();
    }

    /**
     * Starts a fresh home screen each time and builds the preview from the intent it queues.
     */
    private static VideoPreviewActivity openPreview(String name) throws Exception {
        File file = clip(name);
        UiHelper.openVideoPreview(AppRunner.startHome().get(), file.getPath());
        return Robolectric.buildActivity(VideoPreviewActivity.class,
                LoginTest.nextStarted(VideoPreviewActivity.class)).setup().visible().get();
    }

    @Test
    public void controllersSeekAdjustWarnAndMute() throws Exception {
        VideoPreviewActivity screen = openPreview("clip2.mp4");
        IjkVideoView video = screen.findViewById(R.id.vdpre_ijk_video_view);
        // Attached before createSurface, so it is the controller in place when the clip prepares
        // and shows the duration.
        IjkVideoController ijk = new IjkVideoController(screen);
        video.setVideoController(ijk);
        createSurface(video);
        assertTrue(AppRunner.waitFor(() -> "00:12".contentEquals(
                ((TextView) ijk.findViewById(R.id.ijkvc_tv_duration)).getText()), 10000));
        ijk.findViewById(R.id.vctrl_iv_play).performClick();
        assertTrue(video.isPlaying());

        // Dragging the time bar to its middle seeks to 6 s.
        DefaultTimeBar bar = ijk.findViewById(R.id.ijkvc_tb_seek_bar);
        assertTrue(bar.getWidth() > 0);
        // A tap at half the bar's width at y = 1. Idling the main looper lets the seek run; half
        // of 12000 ms is 6000, with 500 ms allowed either way.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(6000, video.getCurrentPosition(), 500);

        // Swiping up on the left third brightens the window; on the right third it raises the volume.
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 0, so any later rise can only come from the swipe.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // x at 10% of the width is in the left third; the next swipe, at 90%, is in the right
        // third.
        swipeUp(ijk, ijk.getWidth() * 0.1f);
        assertTrue(screen.getWindow().getAttributes().screenBrightness > 0);
        swipeUp(ijk, ijk.getWidth() * 0.9f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        // The forum controller warns about mobile data off Wi-Fi, and not on Wi-Fi.
        network(ConnectivityManager.TYPE_MOBILE);
        // Each new BbsVideoController is checked right after construction, following a network
        // switch, so each sees the network set just before it.
        BbsVideoController bbs = new BbsVideoController(screen);
        assertEquals(View.VISIBLE, bbs.findViewById(R.id.bbsvc_ll_data_usage).getVisibility());
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(View.GONE, new BbsVideoController(screen).findViewById(R.id.bbsvc_ll_data_usage).getVisibility());

        // The resource controller mutes in the small view, unmutes in full screen, and rotates.
        ResourceVideoController res = new ResourceVideoController(screen);
        video.setVideoController(res);
        // Small view mutes and full screen unmutes, checked on the video view the controller is
        // attached to.
        res.setFullScreen(false);
        assertTrue(video.isMuted());
        res.setFullScreen(true);
        assertTrue(!video.isMuted());
        int[] rotation = {-1};
        // Only the rotation callback records anything; full-screen changes are ignored.
        res.setResourceListener(new ResourceVideoController.ResourceVideoListener() {
            @Override
            public void onFullScreenChanged(boolean full) {
            }

            @Override
            public void onRotationChanged(int degree) {
                rotation[0] = degree;
            }
        });
        // onStarted is called by hand before the rotate click, and the rotate click must report 90
        // degrees.
        res.onStarted();
        res.findViewById(R.id.resvc_iv_rotate_screen).performClick();
        assertEquals(90, rotation[0]);
    }

    @Test
    public void movieFromTheMovieScreenPlaysInTheResourcePlayer() throws Exception {
        // Registers the 12 s duration for the movie's URL before the resource screen loads it.
        servedVideo("/movie/1101.mp4");
        ToolHomeActivity home = AppRunner.startHome().get();
        // The movie button may not exist or be shown at first, so both are checked on each poll.
        assertTrue("the movie button shows", AppRunner.waitFor(() -> home.findViewById(R.id.btn_movie) != null
                && home.findViewById(R.id.btn_movie).isShown(), 10000));
        home.findViewById(R.id.btn_movie).performClick();
        VideoHomeActivity movies = Robolectric.buildActivity(VideoHomeActivity.class,
                LoginTest.nextStarted(VideoHomeActivity.class)).setup().visible().get();
        assertTrue("the movie screen lists the movie", AppRunner.waitFor(
                () -> DownloadTest.rowByTitle(movies, "星海远航") != null, 10000));
        DownloadTest.rowByTitle(movies, "星海远航").performClick();
        ActivityController<ResourceCuzAcitivity> controller = Robolectric.buildActivity(ResourceCuzAcitivity.class,
                LoginTest.nextStarted(ResourceCuzAcitivity.class)).setup().visible();
        ResourceCuzAcitivity detail = controller.get();
        IjkVideoView video = detail.findViewById(R.id.game_video);
        assertTrue("the movie shows its video", AppRunner.waitFor(() -> video.isShown(), 10000));

        // Before playing: the file's size, and muted in the page.
        TextView size = detail.findViewById(R.id.resvc_tv_file_size);
        assertTrue(size.isShown());
        assertEquals("1.5M", size.getText().toString());
        // Before playing, the resource player shows the file size "1.5M" and keeps the video muted
        // inside the page.
        assertTrue(video.isMuted());
        createSurface(video);
        detail.findViewById(R.id.resvc_ll_play_init).performClick();
        assertTrue("it plays", AppRunner.waitFor(() -> video.isPlaying(), 10000));

        // The controls hide on the first start; a tap shows them. Full screen plays with sound and turns.
        View res = (View) size.getParent().getParent();
        // DOWN and UP at (10, 10) with no pause between them form a tap, which brings the hidden
        // controls back.
        touch(res, MotionEvent.ACTION_DOWN, 10, 10);
        touch(res, MotionEvent.ACTION_UP, 10, 10);
        View full = detail.findViewById(R.id.resvc_iv_full_screen);
        assertTrue(full.isShown());
        full.performClick();
        // Full screen hides the page's scroll view and unmutes the video.
        assertEquals(View.GONE, detail.findViewById(R.id.game_detail_scroll).getVisibility());
        assertTrue(!video.isMuted());
        View rotate = detail.findViewById(R.id.resvc_iv_rotate_screen);
        assertTrue(rotate.isShown());
        rotate.performClick();
        // The rotate button asks the activity for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());

        // The user's mute stays when leaving full screen.
        View mute = detail.findViewById(R.id.resvc_iv_mute_in_showing);
        assertTrue(mute.isShown());
        // Muting in full screen must survive leaving it: the video stays muted and the activity
        // keeps running.
        mute.performClick();
        assertTrue(video.isMuted());
        detail.onBackPressed();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.game_detail_scroll).getVisibility());
        assertTrue(video.isMuted() && !detail.isFinishing());
        // The page is not turned; full screen again takes the player's turn, and the next tap turns it back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, detail.getRequestedOrientation());
        assertTrue(full.isShown());
        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        // Tears down the resource screen after the test.
        controller.pause().stop().destroy();
    }

    /** The device's media store: one camera video, no thumbnails. */
    public static class VideoStore extends PictureTest.MediaProvider {
        /**
         * Static so the provider instance Robolectric creates can read it; it must be set before
         * the provider is queried.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{path, "Camera", 7L, 12000L});
            }
            return cursor;
        }
    }

    @Test
    public void choosesVideoForPost() throws Exception {
        // The path must be set before the provider is registered and queried.
        VideoStore.path = clip("camera.mp4").getPath();
        // Registers VideoStore under MediaStore's authority, so media queries in this test reach
        // it.
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
        // Granting these up front keeps permission requests from blocking the publish and chooser
        // screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        PublishTopicActivity screen = PictureTest.openPublish();

        // The video button loads the video plugin (confirming the download off Wi-Fi), then opens
        // the video screen, which lists the device's videos.
        ShadowActivity.IntentForResult request = RecorderTest.openVideoScreen(screen);
        VideoRecorderActivity chooser = Robolectric.buildActivity(VideoRecorderActivity.class, request.intent)
                .setup().visible().get();
        GridView grid = chooser.findViewById(R.id.grid);
        // The grid must hold the single row VideoStore returns.
        assertEquals(1, grid.getAdapter().getCount());

        // Tapping it opens its preview, whose "完成" sends it back to the post.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult preview = shadowOf(chooser).getNextStartedActivityForResult();
        // The chooser starts the preview with request code 266.
        assertEquals(266, preview.requestCode);
        VideoPreviewActivity previewScreen = Robolectric.buildActivity(VideoPreviewActivity.class, preview.intent)
                .setup().visible().get();
        // Waits until the latest dialog is no longer showing before tapping "完成".
        assertTrue("the clip is read", AppRunner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        previewScreen.findViewById(R.id.right_title).performClick();
        // Activities built separately do not pass results to each other, so the preview's code and
        // intent are handed to the chooser by hand.
        shadowOf(chooser).receiveResult(preview.intent, shadowOf(previewScreen).getResultCode(),
                shadowOf(previewScreen).getResultIntent());
        assertTrue(chooser.isFinishing());
        // The chooser finishes with 521 and passes the preview's path and length through
        // unchanged.
        assertEquals(521, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(VideoStore.path, result.getStringExtra("path"));
        assertEquals(12000000L, result.getLongExtra("length", 0));
        // Delivering the chooser's result to the publish screen attaches the video, which shows
        // the delete button.
        shadowOf(screen).receiveResult(request.intent, 521, result);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_video_delete).getVisibility());
    }
}
