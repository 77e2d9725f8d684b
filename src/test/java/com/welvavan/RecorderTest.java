/*
 * Drives the publish screen's video flow under Robolectric, feeding the shadowed camera and
 * microphone by hand. openRecorder registers a clip-backed MediaStore provider, permissions, one
 * back camera and a paced audio source, then captures the video screen's intent from the publish
 * screen and builds VideoRecorderActivity from it. record raises the preview surface, presses
 * record and loops frames and looper time until the recorder starts the editor, which it then
 * builds. finish hands each result back by hand, from editor to recorder to publish screen. The
 * static VideoRecorder.MAX_DURATION is lowered per test and restored in tearDown.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.ui.bbs.PublishTopicActivity;
import com.welvavan.framework.base.utils.TimeUtils;
import com.welvavan.ui.recorder.EditVideoActivity;
import com.welvavan.ui.recorder.VideoRecorderActivity;
import com.welvavan.utils.FFCodec;
import com.welvavan.video.recorder.VideoRecorder;
import com.welvavan.video.views.CameraPreviewView;
import com.welvavan.video.views.VideoTimelineView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Recording a video for a post, and trimming it. The camera, the microphone and the media player
 * are the device's (Robolectric's shadows); the test stands in for their hardware: it feeds the
 * camera preview frames made from a generated bitmap, and the microphone a block of samples every
 * 23 ms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RecorderTest {

    @After
    public void tearDown() {
        // openRecorder lowers this static limit, and statics outlive each test instance, so it is
        // put back to 60 s before the next test runs.
        VideoRecorder.MAX_DURATION = 60 * 1000;
        // Drops the audio source and camera info registered in openRecorder, so the next test's
        // addCameraInfo(0, ...) starts from an empty camera list.
        ShadowAudioRecord.clearSource();
        ShadowCamera.clearCameraInfo();
        // The device's video list is read again by the next screen that shows it.
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        // Runs the main-thread work posted so far, including any reaction to the change notice,
        // before the session is cleared.
        ShadowLooper.idleMainLooper();
        AccountManager.getInstance().logout();
    }

    /** An NV21 frame of a solid blue bitmap. */
    private static byte[] frame(int width, int height) {
        // Every pixel is the same colour, so the bitmap only serves to read back one pixel's RGB
        // for the conversion below.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2C9AE8);
        int c = bitmap.getPixel(0, 0);
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // NV21 holds width*height luma bytes, then width*height/2 bytes of interleaved chroma; a
        // 4x2 frame takes 8 + 4 = 12 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Standard integer BT.601 luma; since + binds tighter than >>, the 128 rounds the sum
        // before the shift. One value fills the whole Y plane.
        java.util.Arrays.fill(nv21, 0, width * height, (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16));
        // Steps two bytes at a time through the chroma plane; NV21 puts V first in each pair, so
        // index i gets the V formula and i + 1 the U formula.
        for (int i = width * height; i < nv21.length; i += 2) {
            nv21[i] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
            nv21[i + 1] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
        }
        return nv21;
    }

    /** The publish screen, and the video screen it opened for request 520, with recording limited to maxMs. */
    private PublishTopicActivity screen;
    /**
     * Kept so finish can hand the recorder's answer to the publish screen together with the intent
     * it was started with.
     */
    private ShadowActivity.IntentForResult request;

    private VideoRecorderActivity openRecorder(long maxMs) throws Exception {
        // Sets the clip path that VideoTest.VideoStore reads, before that provider is registered
        // under the MediaStore authority.
        VideoTest.VideoStore.path = VideoTest.clip("camera.mp4").getPath();
        Robolectric.setupContentProvider(VideoTest.VideoStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        // A single back-facing camera with id 0 gives the recorder a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Each read sleeps 23 ms, then reports the full requested size, leaving the buffer as it
        // is; an interrupt ends the sleep and reports 0 bytes read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(23);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        screen = PictureTest.openPublish();

        request = openVideoScreen(screen);
        // The stand-in's limit (30 s) has arrived; a shorter one keeps the test short.
        assertTrue("the stand-in's video limit", AppRunner.waitFor(() -> VideoRecorder.MAX_DURATION == 30000L, 10000));
        // Set only after the wait; if set earlier, the later change to 30000 that the wait watches
        // for would overwrite the short limit.
        VideoRecorder.MAX_DURATION = maxMs;
        // Robolectric does not launch the started intent itself, so the recorder is built from the
        // captured request's intent.
        return Robolectric.buildActivity(VideoRecorderActivity.class, request.intent).setup().visible().get();
    }

    /**
     * Records until the limit stops it, feeding frames about ten times a second, and opens the
     * recording in the editor, which the device can play.
     */
    /**
     * Taps the publish screen's video button, confirming the plugin download when asked, and
     * returns the video screen it opens for request 520.
     */
    static ShadowActivity.IntentForResult openVideoScreen(PublishTopicActivity screen) {
        // Each poll confirms the latest showing dialog if it has a confirm button, then pops one
        // started activity; only request code 520 is kept, others are dropped.
        screen.findViewById(R.id.img_video).performClick();
        // A one-slot array lets the lambda record the match, since captured locals must be
        // effectively final.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        assertTrue("the video screen is opened", AppRunner.waitFor(() -> {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_confirm) != null) {
                dialog.findViewById(R.id.tv_confirm).performClick();
            }
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 520) {
                opened[0] = next;
            }
            return opened[0] != null;
        }, 15000));
        return opened[0];
    }

    private EditVideoActivity record(VideoRecorderActivity recorder) throws Exception {
        // The device creates the preview's surface; the camera opens and previews.
        CameraPreviewView preview = recorder.findViewById(R.id.video_recorder_preview);
        // The fake holder keeps the callbacks the preview registered, which are called below in
        // place of a real surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = preview.getCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        // One frame sized to the preview is built once and reused for every preview callback.
        byte[] frame = frame(preview.getPreviewWidth(), preview.getPreviewHeight());

        TextView record = recorder.findViewById(R.id.video_recorder_record);
        TextView progress = recorder.findViewById(R.id.video_recorder_progress);
        record.performClick();
        // The button's label turning to 停止 shows that recording has started.
        assertEquals("停止", record.getText().toString());

        boolean progressShown = false;
        ShadowActivity.IntentForResult edit = null;
        // The loop allows the limit plus 15 s; with a 2000 ms limit it gives up after 17 s without
        // the editor.
        long end = System.currentTimeMillis() + VideoRecorder.MAX_DURATION + 15000;
        while (edit == null && System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            // Advances the main looper by 100 ms so posted progress updates and the limit's stop
            // can run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // |= keeps the flag once 00:01 has been seen on any pass; the label can move on later.
            progressShown |= "00:01".contentEquals(progress.getText());
            // Real time passes between frames, as the audio source and recorder work off the main
            // looper.
            Thread.sleep(120);
            ShadowActivity.IntentForResult next = shadowOf(recorder).getNextStartedActivityForResult();
            // Only request code 518 counts as the editor; any other started activity is dropped.
            if (next != null && next.requestCode == 518) {
                edit = next;
            }
        }
        assertTrue("the time recorded is shown", progressShown);
        assertNotNull("recording stops at the limit and opens the editor", edit);
        assertEquals(518, edit.requestCode);
        String path = edit.intent.getStringExtra(EditVideoActivity.VIDEO_PATH_KEY);
        // getDuration is in microseconds; dividing by 1000 gives the milliseconds the shadow
        // player needs for this path, e.g. 2,100,000 µs becomes 2100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) (FFCodec.getVideoInfo(path).getDuration() / 1000), 0));
        // Kept so finish can return the editor's result to the recorder with the intent that
        // started it.
        editIntent = edit.intent;
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, edit.intent).setup().visible().get();
        // Whole seconds of the recording, e.g. 2,100,000 µs gives 2; the editor's right label
        // showing them means it has read the file.
        String seconds = TimeUtils.formatSeconds(FFCodec.getVideoInfo(path).getDuration() / 1000000L);
        TextView right = editor.findViewById(R.id.edvdo_tv_progress_right);
        assertTrue("the recording is read", AppRunner.waitFor(() -> seconds.contentEquals(right.getText()), 10000));
        return editor;
    }

    private Intent editIntent;

    /** The editor's "完成": its answer goes back through the video screen to the post. */
    private Intent finish(VideoRecorderActivity recorder, EditVideoActivity editor) {
        editor.findViewById(R.id.right_title).performClick();
        assertTrue("the editor answers", AppRunner.waitFor(editor::isFinishing, 15000));
        assertEquals(519, shadowOf(editor).getResultCode());
        // Robolectric does not pass results between separately built activities, so the editor's
        // result goes to the recorder by hand, with the original intent and code 519.
        shadowOf(recorder).receiveResult(editIntent, 519, shadowOf(editor).getResultIntent());
        assertTrue(recorder.isFinishing());
        assertEquals(521, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        // The recorder's result with code 521 reaches the publish screen the same way, through the
        // intent of request 520.
        shadowOf(screen).receiveResult(request.intent, 521, result);
        // The delete button on the publish screen becomes visible once the post holds a video.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_video_delete).getVisibility());
        return result;
    }

    @Test
    public void recordsVideoForPost() throws Exception {
        // A 2 s limit keeps the recording short; the length check below relies on it.
        VideoRecorderActivity recorder = openRecorder(2000);
        EditVideoActivity editor = record(recorder);
        String recorded = editIntent.getStringExtra(EditVideoActivity.VIDEO_PATH_KEY);

        // Left as it is, the recording itself goes to the post, with its cover.
        Intent result = finish(recorder, editor);
        File file = new File(result.getStringExtra("path"));
        assertEquals(recorded, file.getPath());
        assertTrue(file.getName().endsWith(".mp4"));
        assertTrue("the cover is saved", new File(file.getPath() + ".jpg").exists());
        assertEquals(file.length(), result.getLongExtra("size", 0));
        long length = result.getLongExtra("length", 0);
        // Length is in microseconds: a 2000 ms limit gives at least 2,000,000 and less than twice
        // that.
        assertTrue("length " + length, length >= 2000000 && length < 4000000);
        assertTrue(FFCodec.getVideoInfo(file.getPath()).getFrameCount() >= 10);
        assertEquals(320, result.getIntExtra("width", 0));
        assertEquals(180, result.getIntExtra("height", 0));
        // Removes the cover and recording so later runs start without them.
        new File(file.getPath() + ".jpg").delete();
        file.delete();
    }

    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Sends down at fromX, then move and up at toX, all stamped with the same time and at the
        // view's vertical middle; step[1] chooses which x is used.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1] == 0 ? fromX : toX, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void trimsRecordingToTheChosenRange() throws Exception {
        // A 7 s limit makes the recording longer than the 5 s minimum range, so the handles have
        // room to move.
        VideoRecorderActivity recorder = openRecorder(7000);
        EditVideoActivity editor = record(recorder);
        String recorded = editIntent.getStringExtra(EditVideoActivity.VIDEO_PATH_KEY);
        long total = FFCodec.getVideoInfo(recorded).getDuration();
        VideoTimelineView timeline = editor.findViewById(R.id.edvdo_slice_progress);
        int width = timeline.getWidth();

        // The range keeps at least 5 s: the right handle stops 5 s after the left one.
        drag(timeline, width - 1, width * 0.3f);
        // The right handle ends 5 s after the left one at 0, so its progress is 5,000,000 µs over
        // the total; a 7,000,000 µs recording gives about 0.714.
        assertEquals(5000000f / total, timeline.getRightProgress(), 0.01f);
        // Starts at the handle's current x, so the touch grabs the right handle and moves it to
        // 80% of the width.
        drag(timeline, timeline.getRightProgress() * width, width * 0.8f);
        TextView selected = editor.findViewById(R.id.edvdo_tv_duration_selected);
        // 80% of the total, e.g. 7,000,000 µs gives 5,600,000 µs, which the label shows as 已选5秒
        // after integer division.
        long chosen = (long) (total * 0.8f);
        assertEquals("已选" + chosen / 1000000 + "秒", selected.getText().toString());

        // The cut copy goes to the post, in place of the recording.
        Intent result = finish(recorder, editor);
        File file = new File(result.getStringExtra("path"));
        assertTrue(file.getName().endsWith("_edited.mp4"));
        assertTrue("the recording is replaced", !new File(recorded).exists());
        // The reported length must be within 0.1 s of the chosen range.
        assertEquals(chosen, result.getLongExtra("length", 0), 100000);
        long cut = FFCodec.getVideoInfo(file.getPath()).getDuration();
        // The cut file is at least 5 s long and at most 0.2 s longer than the chosen range.
        assertTrue("cut " + cut + " of " + total, cut >= 5000000 && cut <= chosen + 200000);
        assertEquals(file.length(), result.getLongExtra("size", 0));
        new File(file.getPath() + ".jpg").delete();
        file.delete();
    }
}
