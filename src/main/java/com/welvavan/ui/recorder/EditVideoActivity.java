/*
 * Lets the user pick a time range of a local video while watching it, then returns the trimmed or
 * transcoded file as the activity result, with its size, dimensions and length. onCreate reads and
 * checks the input path, works out the output path and probes the video. It then wires the title
 * bar, the timeline, the seek bar and the player controller. The timeline's layout callback starts
 * a background pass that sets the total duration and posts thumbnail frames to the main thread.
 * startTime, endTime, currentTime and totalDuration are shared microsecond values, and a seek
 * chosen on the timeline or seek bar is only recorded through seekPending until the next play
 * toggle. Tapping the right title text runs cutVideo, which either reuses the source or cuts it
 * with FFCodec; handleEditedVideo then checks the file size and extracts a cover on a worker
 * thread, and returnResult finishes with result code 519.
 */
package com.welvavan.ui.recorder;

import com.welvavan.bbs.R;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DeviceUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.framework.base.utils.PathUtils;
import com.welvavan.framework.base.utils.TimeUtils;
import com.welvavan.framework.base.utils.ToastUtils;
import com.welvavan.framework.base.widget.dialog.ButtonItem;
import com.welvavan.framework.base.widget.dialog.ProgressDialog;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.logger.Logger;
import com.welvavan.utils.AVInfo;
import com.welvavan.utils.FFCodec;
import com.welvavan.utils.VideoCoverUtils;
import com.welvavan.video.recorder.VideoRecorder;
import com.welvavan.video.views.VideoSeekBarView;
import com.welvavan.video.views.VideoTimelineView;
import com.welvavan.widget.video.IjkVideoView;
import com.welvavan.widget.video.controller.SimpleVideoController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * <p>编辑视频页面</p>
 */

public class EditVideoActivity extends FragmentActivity
{

    private static final String TAG = "EditVideoActivity";

    /**
     * 传入的视频文件路径
     */
    public static final String VIDEO_PATH_KEY = "VIDEO_PATH";
    /**
     * 该视频文件是否是从录制生成的
     */
    public static final String FROM_RECORDER_KEY = "FROM_RECORDER";
    /**
     * 记录用户是否满足直接跳转条件
     */
    private static final String NOT_EDITED_KEY = "NOT_EDITED";

    /**
     * 返回结果视频路径Key
     */
    public static final String PATH_KEY = "path";
    /**
     * 返回结果视频时长
     */
    public static final String LENGTH_KEY = "length";
    /**
     * 返回结果视频宽
     */
    public static final String WIDTH_KEY = "width";
    /**
     * 返回结果视频高
     */
    public static final String HEIGHT_KEY = "height";
    /**
     * 返回结果视频大小
     */
    public static final String SIZE_KEY = "size";

    /**
     * Source file, set from the intent or the saved state and replaced when a file is picked in
     * the debug chooser.
     */
    private String videoPath;
    /**
     * Output target inside PathUtils.getVideoDir(): the source name with its last extension
     * replaced by _edited.mp4, e.g. clip.mov becomes clip_edited.mp4 and clip becomes
     * clip_edited.mp4.
     */
    private String editedVideoPath;
    /**
     * 是否直接使用传入的视频文件, 此时无需再做转码
     */
    private boolean notEdited;
    /**
     * 该视频文件是否是从录制生成的
     */
    private boolean fromRecorder;
    /**
     * Main-looper handler that the worker threads use to post label, cover, frame and dialog
     * updates; onDestroy clears its queue so no queued update runs after teardown.
     */
    private Handler mHandler;
    /**
     * Probe result for videoPath, read for the duration, the frame and key-frame indices, the
     * dimensions and whether transcoding is needed.
     */
    private AVInfo videoInfo;

    /**
     * 视频总时长(微秒)
     */
    private long totalDuration;
    /**
     * 视频剪辑开始时间
     */
    private long startTime;
    /**
     * 视频剪辑结束时间
     */
    private long endTime;
    /**
     * 当前播放进度时间
     */
    private long currentTime;
    /**
     * 每个滑块中间的最小间隔占比
     */
    private float minSegmentRatio;
    /**
     * 目前是否正在解析帧
     */
    private boolean parsing = false;
    /**
     * 是否需要在开始播放时跳转到当前进度
     */
    private boolean seekPending = false;

    /**
     * Pool returned by executeInNewPool for the frame pass, kept so onDestroy can stop it with
     * shutdownNow.
     */
    private ExecutorService parseExecutor;

    /**
     * Only the most recent thumbnail job is kept, so onDestroy can remove it from AsyncExecutor if
     * it is still queued.
     */
    private Runnable thumbnailTask;

    private TitleBar titleBar;
    private IjkVideoView videoView;
    private VideoSeekBarView seekBarView;
    private VideoTimelineView timelineView;
    private TextView progressLeftText;
    private TextView progressRightText;
    private TextView selectedDurationText;
    private TextView durationLimitText;

    /**
     * Reset and given a new listener on every startPlayback.
     */
    private SimpleVideoController videoController;
    /**
     * Shared by the parse, cut and debug chooser flows; the cut flow closes it on each failure or
     * size rejection and after the cover is extracted.
     */
    private ProgressDialog loadingDialog;

    /**
     * 视频帧宽
     */
    private int mVideoWidth;
    /**
     * 视频帧高
     */
    private int mVideoHeight;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);

        initData(savedInstanceState);
    }

    /**
     * Arguments are read before any view is bound because readArguments may finish the screen, and
     * it creates mHandler and videoInfo, which the listeners set up later depend on.
     */
    private void initData(@Nullable final Bundle savedInstanceState) {
        readArguments(savedInstanceState);
        // A missing file or folder has finished the screen; nothing more is set up.
        if (isFinishing()) {
            return;
        }

        bindViews();

        setupViews();
    }

    /**
     * A recreated screen restores its source, origin and notEdited choice from the saved bundle; a
     * fresh start reads only the intent, so notEdited stays false.
     */
    private void readArguments(@Nullable final Bundle savedInstanceState) {
        if (savedInstanceState == null) { // 初次调用
            videoPath = getIntent().getStringExtra(VIDEO_PATH_KEY);
            fromRecorder = getIntent().getBooleanExtra(FROM_RECORDER_KEY, false);
        } else {
            videoPath = savedInstanceState.getString(VIDEO_PATH_KEY);
            fromRecorder = savedInstanceState.getBoolean(FROM_RECORDER_KEY, false);
            notEdited = savedInstanceState.getBoolean(NOT_EDITED_KEY, false);
        }

        // A null or missing path shows a toast and finishes the screen, and initData then returns
        // before touching any view.
        if ((videoPath == null) || !new File(videoPath).exists()) {
            ToastUtils.showToast("该视频文件不存在");
            finish();
        } else {
            String originFileName = new File(videoPath).getName();
            // Only the last dot marks the extension; a name without a dot just gets _edited.mp4
            // appended.
            int suffixIndex = originFileName.lastIndexOf(".");
            String fileSuffix = suffixIndex >= 0 ? originFileName.substring(suffixIndex) : "";
            String fileName = fileSuffix.isEmpty() ? originFileName + "_edited.mp4"
                    : originFileName.replace(fileSuffix, "_edited.mp4");

            File mediaDir = new File(PathUtils.getVideoDir());
            // mkdir creates only the last folder level; if that fails the screen ends, because
            // editedVideoPath has to point inside this folder.
            if (!mediaDir.exists() && !mediaDir.mkdir()) {
                ToastUtils.showToast("无法创建文件夹");
                finish();
            } else {
                editedVideoPath = PathUtils.getVideoDir() + File.separator + fileName;

                // The source is probed once here; the timeline, thumbnail and cut code all reuse
                // this result.
                videoInfo = FFCodec.getVideoInfo(videoPath);
                mHandler = new Handler(Looper.getMainLooper());

                Logger.d(TAG, "edit video path " + videoPath + ", from recorder " + fromRecorder +
                        ", info: " + videoInfo);
            }
        }
    }

    private void bindViews() {
        titleBar = (TitleBar) findViewById(R.id.edvdo_title_bar);
        videoView = (IjkVideoView) findViewById(R.id.edvdo_ijk_video_view);
        timelineView = (VideoTimelineView) findViewById(R.id.edvdo_slice_progress);
        seekBarView = (VideoSeekBarView) findViewById(R.id.edvdo_video_seekbar);
        progressLeftText = (TextView) findViewById(R.id.edvdo_tv_progress_left);
        progressRightText = (TextView) findViewById(R.id.edvdo_tv_progress_right);
        selectedDurationText = (TextView) findViewById(R.id.edvdo_tv_duration_selected);
        durationLimitText = (TextView) findViewById(R.id.edvdo_tv_duration_limit);
    }

    private void setupViews() {
        setupTitleBar();

        bindTimelineListener();

        bindSeekBarListener();

        // The player area spans the screen width at 16:9, e.g. 1080 px wide gives 1080 * 9 / 16 =
        // 607 px tall with integer division.
        videoView.getLayoutParams().width = DisplayUtils.getScreenWidth(this);
        videoView.getLayoutParams().height = DisplayUtils.getScreenWidth(this) * 9 / 16;

        videoController = new SimpleVideoController(this);

        loadingDialog = new ProgressDialog(this);

        // Tapping the selected-duration label opens the file chooser, which does nothing unless
        // ApplicationHolder reports debug mode.
        selectedDurationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoChooser();
            }
        });

        // MAX_DURATION is treated as milliseconds, so dividing by 1000 gives the seconds shown;
        // the 5-second minimum matches the 5,000,000 µs gap that the timeline listener enforces.
        String limit = String.format(Locale.CHINA, "最少%d秒，最多%d秒", 5,
                VideoRecorder.MAX_DURATION / 1000L);
        durationLimitText.setText(limit);
    }

    private void setupTitleBar() {
        titleBar.setLeftLayout(R.layout.layout_title_left_icon_and_text);
        titleBar.setRightLayout(R.layout.layout_title_right_icon_and_text);
        titleBar.setBackgroundResource(R.color.black);

        TextView headerTitle = (TextView) titleBar.findViewById(R.id.header_title);
        headerTitle.setText("返回");
        headerTitle.setTextColor(getResources().getColor(R.color.white));
        ImageView back = (ImageView) titleBar.findViewById(R.id.sys_header_back);
        back.setImageResource(R.drawable.ic_nav_back);
        ((View) back.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView headerTitle1 = (TextView) titleBar.findViewById(R.id.right_title);
        headerTitle1.setText("完成");
        headerTitle1.setTextColor(getResources().getColor(R.color.white));
        // The right title text starts the cut flow.
        headerTitle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutVideo();
            }
        });
    }

    /**
     * Decides between reusing the source and running FFCodec.cut; both branches end in
     * handleEditedVideo, which needs the width and height of the final file.
     */
    private void cutVideo() {
        long lengInSec = endTime - startTime;
        // Despite its name, lengInSec is in microseconds; it is checked against MAX_DURATION plus
        // one second of slack, converted from ms, e.g. a 60000 ms cap allows up to 61,000,000 µs.
        if (lengInSec > (VideoRecorder.MAX_DURATION + 1000L) * 1000L) {
            ToastUtils.showToast("视频时间超过限制");
            return;
        }

        // 未做裁剪且无需转码时直接使用原视频文件
        notEdited = (fromRecorder || !videoInfo.needTranscode()) &&
                (timelineView.getLeftProgress() == 0.0f && timelineView.getRightProgress() == 1.0f);

        // Reuse skips FFCodec entirely, so the dimensions come from the source probe.
        if (notEdited) {
            loadingDialog.showProgress(this, "视频剪辑中...", false);
            handleEditedVideo(videoInfo.getWidth(), videoInfo.getHeight());
        } else {
            // A file that needs transcoding is rejected up front when its size exceeds
            // VideoRecorder.DEFAULT_START_TIME, which is used here as a byte count and shown in
            // MiB (104,857,600 would show as 100M); a zero value turns the check off.
            if (videoInfo.needTranscode() && 0 != VideoRecorder.DEFAULT_START_TIME &&
                    LocalPathUtils.getFileSize(videoPath) > VideoRecorder.DEFAULT_START_TIME) {
                Long sizeM = VideoRecorder.DEFAULT_START_TIME / 1024 / 1024;
                ToastUtils.showToast("视频文件过大，限制" + sizeM + "M");
                return;
            }

            Properties properties = EventTracker.createProperties("record-edited");
            properties.put("edited", notEdited);
            EventTracker.getInstance().trackProperties(properties);

            loadingDialog.showProgress(this, "视频剪辑中...", false);

            FFCodec.CutParams params = new FFCodec.CutParams(videoPath, editedVideoPath);
            // Passes the start and the length of the range, not the end, both in the microsecond
            // units kept here.
            params.setRange(startTime, endTime - startTime);
            // 需要转码的视频统一使用2Mbps码率
            if (videoInfo.needTranscode()) {
                params.setTranscode(true);
                params.setBitrate(2000000);
            }
            // cut reports whether the job could start, and the callback reports whether it
            // succeeded; on success the output is probed again, so the result carries the output
            // file's own dimensions.
            boolean result = new FFCodec().cut(params, new FFCodec.Callback() {
                @Override
                public void onComplete(boolean succeed) {
                    if (!succeed) {
                        ToastUtils.showToast("转码失败，请重试");
                        loadingDialog.dismiss();
                    } else {
                        AVInfo info = FFCodec.getVideoInfo(editedVideoPath);
                        handleEditedVideo(info.getWidth(), info.getHeight());
                    }
                }
            });
            // A job that could not start is handled like a failed cut: toast and close the dialog.
            if (!result) {
                ToastUtils.showToast("转码失败，请重试");
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * notEdited decides whether the source or the cut file is reported; every rejection closes the
     * dialog before returning.
     */
    private void handleEditedVideo(final int width, final int height) {
        String filePath;
        if (notEdited) {
            filePath = videoPath;
        } else {
            filePath = editedVideoPath;
        }

        // The size limit is checked again on the final file; a cut file over the limit is deleted
        // so it does not linger, while a reused source is kept.
        if (0 != VideoRecorder.DEFAULT_START_TIME &&
                LocalPathUtils.getFileSize(filePath) > VideoRecorder.DEFAULT_START_TIME) {
            Long sizeM = VideoRecorder.DEFAULT_START_TIME / 1024 / 1024;
            ToastUtils.showToast("视频文件过大，限制"+sizeM+"M，请重新裁剪");

            if (!notEdited) {
                // 删除裁剪后的文件
                new File(editedVideoPath).delete();
            }

            loadingDialog.dismiss();

            return;
        }

        Properties properties = EventTracker.createProperties("record-edited-complete");
        EventTracker.getInstance().trackProperties(properties);

        if (0 != VideoRecorder.DEFAULT_START_TIME &&
                LocalPathUtils.getFileSize(filePath) > VideoRecorder.DEFAULT_START_TIME) {
            Long sizeM = VideoRecorder.DEFAULT_START_TIME / 1024 / 1024;
            ToastUtils.showToast("视频文件过大，限制"+sizeM+"M");

            loadingDialog.dismiss();

            return;
        }

        // 检测返回的视频剪辑结果
        if (CollectionUtils.isEmpty(editedVideoPath)) {
            ToastUtils.showToast("视频剪辑失败，请重试");
            loadingDialog.dismiss();
            return;
        }

        // Copied to a final local so the worker thread can capture it.
        final String s1 = filePath;
        // Cover extraction runs off the main thread; the dialog and toast go through mHandler,
        // while returnResult is called straight from this worker thread after that post.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = FFCodec.extractCover(s1);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastUtils.showToast("视频剪辑完成");
                    }
                });

                returnResult(s1, bitmap, width, height);
            }
        });
        thread.start();
    }

    private void returnResult(String filePath, Bitmap cover, int width, int height) {
        // A recorded clip that was cut into a new file is deleted, since the result points at the
        // cut copy; a reused source is left in place.
        if (videoPath != null && fromRecorder && !notEdited) {
            // 视频剪辑后，删除来自录制页的没用的视频文件
           new File(videoPath).delete();
        }

        // The reported length is the selected range in microseconds, not a fresh probe of the
        // file.
        long videoLength = endTime - startTime;
        // The cover is saved only when extraction produced a bitmap; a null cover still yields a
        // result.
        if (cover != null) {
            VideoCoverUtils.saveCover(filePath, cover);
        }
        long videoSize = new File(filePath).length();

        Intent intent = new Intent();
        intent.putExtra(PATH_KEY, filePath);
        intent.putExtra(LENGTH_KEY, videoLength);
        intent.putExtra(WIDTH_KEY, width);
        intent.putExtra(HEIGHT_KEY, height);
        intent.putExtra(SIZE_KEY, videoSize);
        // Callers look for result code 519; onActivityResult forwards with the same code.
        setResult(519, intent);
        finish();
    }

    /**
     * The *Changed callbacks set a boundary from the given progress and pause playback; the *Moved
     * callbacks enforce a minimum gap of 5,000,000 µs between the two handles.
     */
    private void bindTimelineListener() {
        timelineView.setListener(new VideoTimelineView.Listener() {
            @Override
            public void onLeftChanged(float progress) {
                // progress is a 0..1 fraction of totalDuration, e.g. 0.25 of 20,000,000 µs gives
                // 5,000,000 µs.
                startTime = (long) (totalDuration * progress);
                currentTime = startTime;
                updateTimeLabels();
                videoView.pause();
                seekBarView.setProgress(timelineView.getLeftProgress());
            }

            @Override
            public void onRightChanged(float progress) {
                endTime = (long) (totalDuration * progress);
                updateTimeLabels();
                videoView.pause();
                // The seek bar goes back to the left handle, where the next playback starts.
                seekBarView.setProgress(timelineView.getLeftProgress());
            }

            @Override
            public void onLeftMoved(float progress) {
                long progressL = (long) (totalDuration * progress);
                // A handle dragged too close to the end is pushed back to exactly the minimum gap,
                // e.g. with 20 s total, the end at 12 s and a drag to 9 s, the ratio becomes 0.6 −
                // 0.25 = 0.35 (7 s) and a preview frame is grabbed there; startTime is not changed
                // in this branch.
                if (endTime - progressL < 5 * 1000 * 1000L) {
                    float ratioL = endTime / (float)totalDuration - minSegmentRatio;
                    timelineView.setLeftProgress(ratioL);
                    captureThumbnailAt((long) (totalDuration * ratioL));
                } else {
                    startTime = progressL;
                    // The new start is only recorded; the player seeks there on the next play
                    // toggle.
                    seekPending = true;
                    currentTime = startTime;
                    captureThumbnailAt(startTime);
                    updateTimeLabels();
                    seekBarView.setProgress(timelineView.getLeftProgress());
                }
            }

            @Override
            public void onRightMoved(float progress) {
                long progressR = (long) (totalDuration * progress);
                // Mirrors the left case: the right handle is pushed to the start plus the minimum
                // gap, without a preview frame.
                if (progressR - startTime < 5 * 1000 * 1000L) {
                    float ratioR = startTime / (float)totalDuration + minSegmentRatio;
                    timelineView.setRightProgress(ratioR);
                } else {
                    seekPending = true;
                    endTime = progressR;
                    updateTimeLabels();
                }
            }

            @Override
            public void onLayoutReady() {
                loadTimelineFrames();
            }
        });
    }

    private void updateTimeLabels() {
        // All values are cut to whole seconds, e.g. a 30.9 s range shows 30; the label turns red
        // only when that count exceeds MAX_DURATION in seconds.
        progressLeftText.setText(TimeUtils.formatSeconds(startTime / 1000L / 1000L));
        progressRightText.setText(TimeUtils.formatSeconds(endTime / 1000L / 1000L));
        int lengInSec = (int) ((endTime - startTime) / 1000L / 1000L);
        if (lengInSec > VideoRecorder.MAX_DURATION / 1000L) {
            selectedDurationText.setText(
                    String.format(Locale.CHINA, "最长%d秒，当前%d秒",
                            VideoRecorder.MAX_DURATION / 1000L, lengInSec));
            selectedDurationText.setTextColor(getResources().getColor(R.color.red2));
        } else {
            selectedDurationText.setText(String.format(Locale.CHINA, "已选%d秒", lengInSec));
            selectedDurationText.setTextColor(getResources().getColor(R.color.green2));
        }
    }

    /**
     * progress is a time in microseconds; 0 selects the FFCodec overload that takes no time.
     */
    private void captureThumbnailAt(final long progress) {
        thumbnailTask = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                if (progress > 0L) {
                    bitmap = FFCodec.captureThumbnail(videoPath, progress, videoInfo);
                } else {
                    bitmap = FFCodec.captureThumbnail(videoPath, videoInfo);
                }
                if (bitmap == null) {
                    Logger.e(TAG, "captureThumbnail null");
                } else {
                    final Bitmap bitmap1 = bitmap;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }

                            // 由于异步, 还是可能发生播放器启动后回调才执行
                            if (!videoView.isPlaying()) {
                                videoView.setCoverBitmap(bitmap1);
                                videoView.showCover();
                            }
                        }
                    });
                }
            }
        };
        AsyncExecutor.getInstance().execute(thumbnailTask);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17, so older devices fall back to the flag
        // that onDestroy sets.
        return DeviceUtils.hasJellyBeanMr1() ? super.isDestroyed() : destroyed;
    }

    private void loadTimelineFrames() {
        // parsing is set inside the worker, so it blocks only calls made after a pass has begun;
        // the dialog is shown here and closed on the main thread once the duration is known.
        if (!parsing) {
            // 提示用户等待加载
            loadingDialog.showProgressDialog(this, "视频解析中...");
            parseExecutor = AsyncExecutor.getInstance().executeInNewPool(new Runnable() {
                @Override
                public void run() {
                    parsing = true;

                    // endTime starts at the full duration, so the first selection covers the whole
                    // video.
                    endTime = totalDuration = videoInfo.getDuration();
                    // The minimum gap ratio computed next is 5 s of the total, e.g. 0.25 for a
                    // 20,000,000 µs video.
                    timelineView.setDuration(totalDuration);

                    // 计算每个滑块中间最小区间偏移比例
                    minSegmentRatio = 5000000f / totalDuration;

                    // 在主线程刷新时间显示并关闭加载提示
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }

                            updateTimeLabels();

                            loadingDialog.dismiss();
                        }
                    });

                    // The frame count and frame size are read from the laid-out timeline.
                    int frameToLoad = timelineView.getFramesToLoad();
                    // 提前释放掉之前绑定的帧，减小内存
                    timelineView.destroy();
                    int[] indices = computeFrameIndices(frameToLoad);
                    Logger.d(TAG, "begin video bitmap grabed.. %d, %d", videoInfo.getFrameCount(), frameToLoad);
                    boolean gotFirstBitmap = false;
                    // Frames that fail to decode are skipped, so the timeline can end up with
                    // fewer frames than requested.
                    for (int i = 0; i < frameToLoad; ++i) {
                        final Bitmap bitmap = FFCodec.extractFrame(videoPath, indices[i], videoInfo);
                        if (bitmap == null) {
                            Logger.w(TAG, "extractFrame failed");
                            continue;
                        }
                        int height = timelineView.getFrameHeight();
                        int width = timelineView.getFrameWidth();
                        final Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        // Every full-size frame after the first decoded one is recycled right
                        // after scaling, so the isRecycled check below lets only the first become
                        // the player's cover, while every scaled copy goes to the timeline.
                        if (gotFirstBitmap) {
                            bitmap.recycle();
                        }
                        gotFirstBitmap = true;
                        if (null != scaleBitmap) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing() || isDestroyed()) {
                                        return;
                                    }

                                    if (!bitmap.isRecycled()) {
                                        videoView.setCoverBitmap(bitmap);
                                    }
                                    timelineView.addFrame(scaleBitmap);
                                }
                            });
                        }
                    }

                    // Cleared at the end so that a later debug file pick can start a new pass.
                    parsing = false;
                }
            });
        }
    }

    /**
     * 计算在时间轴图片数目限制内, 每个图片视频帧的帧序号
     */
    private int[] computeFrameIndices(final int frameToLoad) {
        // Returns frameToLoad 1-based frame numbers. For output i it looks at slot 2i and prefers
        // the key frame at that slot, then the key frame at slot 2i−1, then an evenly spaced
        // candidate at slot 2i, and otherwise frame 1.
        final int[] result = new int[frameToLoad];
        final int candidateCount = frameToLoad * 2;
        final int totalFrame = videoInfo.getFrameCount();
        final int[] iframeIndices = videoInfo.getKeyFrameIndices();
        final int[] candidateIncides = new int[candidateCount];
        for (int i = 0; i < candidateCount; ++i) {
            // Candidates split the frames into 2n even steps, e.g. n = 3 and 120 frames give 1,
            // 21, 41, 61, 81, 101.
            candidateIncides[i] = i * totalFrame / candidateCount + 1;
        }
        for (int i = 0; i < frameToLoad; ++i) {
            int loc = i * 2;
            // 优选I帧
            if (loc < iframeIndices.length && iframeIndices[loc] != 0) {
                result[i] = iframeIndices[loc];
            } else if (loc > 0
                && loc - 1 < iframeIndices.length && iframeIndices[loc - 1] != 0) {
                result[i] = iframeIndices[loc - 1];
            } else if (loc < candidateIncides.length && candidateIncides[loc] != 0) {
                result[i] = candidateIncides[loc];
            } else {
                result[i] = 1;
            }
        }
        Logger.i(TAG, "getExtractFrameIndices\n"
                + "origin i frame indices: " + Arrays.toString(iframeIndices) + "\n"
                + "candidate frame indices: " + Arrays.toString(candidateIncides) + "\n"
                + "result frame indices: " + Arrays.toString(result));
        return result;
    }

    /**
     * Seek-bar drags stay inside the selected range and only record the target; the seek itself
     * waits for the next play toggle.
     */
    private void bindSeekBarListener() {
        seekBarView.listener = new VideoSeekBarView.Listener() {
            @Override
            public void onProgressChanged(float progress) {
                if (progress < timelineView.getLeftProgress()) {
                    progress = timelineView.getLeftProgress();
                    seekBarView.setProgress(progress);
                } else if (progress > timelineView.getRightProgress()) {
                    progress = timelineView.getRightProgress();
                    seekBarView.setProgress(progress);
                }

                // e.g. 0.5 of 20,000,000 µs gives 10,000,000 µs, which seekTo later receives as
                // 10,000 ms.
                currentTime = (long) (totalDuration * progress);
                seekPending = true;
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        };
    }

    private void showVideoChooser() {
        // Debug-only switch to another file in the video folder; a pick resets the selection to
        // the full range and restarts playback, and the reparse (which also resets endTime) is
        // skipped if a pass is still running.
        if (ApplicationHolder.getInstance().isDebug()) {
            File dirs = new File(PathUtils.getVideoDir());
            List<ButtonItem> buttonItems = new ArrayList<>();
            for (final File file : dirs.listFiles()) {
                ButtonItem item = new ButtonItem(file.getName(), new ButtonItem.OnItemClickListener() {
                    @Override
                    public void onClick() {
                        videoPath = file.getAbsolutePath();
                        videoInfo = FFCodec.getVideoInfo(videoPath);
                        startTime = 0L;
                        currentTime = 0L;
                        timelineView.setLeftProgress(0f);
                        timelineView.setRightProgress(1f);
                        seekBarView.setProgress(0f);
                        startPlayback();
                        loadTimelineFrames();
                    }
                });
                buttonItems.add(item);
            }
            loadingDialog.showItems(buttonItems);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause releases the player, so it is rebuilt on every resume.
        startPlayback();
    }

    private void startPlayback() {
        // The previous player is torn down first, so this can run again on resume or after a debug
        // file pick.
        stopPlayback();

        bindControllerListener();

        videoView.setVideoController(videoController);
        videoView.setDataSource(videoPath);
        videoView.addOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mVideoWidth = videoView.getVideoWidth();
                mVideoHeight = videoView.getVideoHeight();

                // The measured video size is fitted into the view's current size.
                resizeVideoView(videoView.getWidth(), videoView.getHeight());
            }
        });
        videoView.addOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                ToastUtils.showToast("视频播放失败...");
                Logger.e(TAG, "VideoView play error, what:  " + what + ", extra: " + extra);
                stopPlayback();
                return true;
            }
        });
        videoView.addOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // On completion the start and current time return to the left handle; no seek is
                // queued here.
                startTime = (long) (timelineView.getLeftProgress() * totalDuration);
                updateTimeLabels();
                currentTime = startTime;
                seekBarView.setProgress(timelineView.getLeftProgress());
            }
        });
        try {
            // Preparation is asynchronous, so sizing happens in the prepared listener above.
            videoView.prepareAsync();
        } catch (IOException e) {
            stopPlayback();
            ToastUtils.showToast("视频播放失败...");
            Logger.e(TAG, "VideoView prepareAsync error: " + e.getMessage());
        }
    }

    private void stopPlayback() {
        videoView.stop();
        videoView.release();
    }

    private void bindControllerListener() {
        videoController.onReset();
        videoController.setSimpleListener(new SimpleVideoController.SimpleVideoListener() {
            @Override
            public void onPlayToggled() {
                if (videoView.isPlaying()) {
                    videoView.hideCover();
                }

                // Applies the recorded seek, converting microseconds to milliseconds, e.g.
                // 7,000,000 µs becomes 7000.
                if (seekPending) {
                    seekPending = false;
                    videoView.seekTo(currentTime / 1000L);
                }
            }

            @Override
            public void onSeekProgress(long millisec) {
                // The controller reports milliseconds; multiplying by 1000 gives microseconds.
                long progress = millisec * 1000;
                // Passing the selected end pauses playback and queues a seek back to the range
                // start, e.g. with the end at 12,000,000 µs, a report of 12,040 ms rewinds.
                if (progress > endTime) {
                    currentTime = startTime;
                    seekPending = true;
                    captureThumbnailAt(currentTime);
                    seekBarView.setProgress(timelineView.getLeftProgress());
                    videoView.pause();
                } else {
                    // A report below currentTime leaves it unchanged, so the seek bar never moves
                    // back before the chosen point.
                    if (progress >= currentTime) {
                        currentTime = progress;
                    }
                    float ratio = currentTime / (float) totalDuration;
                    seekBarView.setProgress(ratio);
                }
            }
        });
    }

    private void resizeVideoView(int viewWidth, int viewHeight) {
        // Fits the measured size inside the view with the aspect ratio kept and overwrites
        // mVideoWidth/mVideoHeight with the display size, e.g. in a 1080×607 view, 1920×1080
        // becomes 1080×607 and 720×1280 (ratio 0.5625) becomes 341×607.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            double ratio = mVideoWidth * 1d / mVideoHeight;
            if (ratio > 1) {
                mVideoWidth = viewWidth;
                mVideoHeight = (int)(mVideoWidth / ratio);
                if (mVideoHeight > viewHeight) {
                    // A wide video that is still too tall has its height capped and its width
                    // scaled down with integer arithmetic.
                    mVideoWidth = viewWidth * viewHeight / mVideoHeight;
                    mVideoHeight = viewHeight;
                }
            } else {
                mVideoHeight = viewHeight;
                mVideoWidth = (int)(mVideoHeight * ratio);
                if (mVideoWidth > viewWidth) {
                    mVideoHeight = viewHeight * viewWidth / mVideoWidth;
                    mVideoWidth = viewWidth;
                }
            }
            Logger.i(TAG, "viewWidth: " + viewWidth + ", viewHeight: " + viewHeight + ", videoWidth: " + mVideoWidth + ", videoHeight: " + mVideoHeight);
            videoView.setVideoSize(mVideoWidth, mVideoHeight);
        } else {
            Logger.w(TAG, "resizeVideoView failed, illegal argument, video width: " + mVideoWidth + ", height: " + mVideoHeight);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopPlayback();
    }

    /**
     * Set in onDestroy for the pre-API 17 isDestroyed fallback.
     */
    private boolean destroyed;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyed = true;

        if (mHandler != null) {
            // Queued posts are dropped, the parse pool is interrupted and a pending thumbnail job
            // is removed, so worker results do not reach views after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (parseExecutor != null) {
            parseExecutor.shutdownNow();
        }
        if (thumbnailTask != null) {
            AsyncExecutor.getInstance().remove(thumbnailTask);
        }
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only these three values are restored by readArguments; times, frames and the selection
        // are rebuilt from scratch.
        outState.putString(VIDEO_PATH_KEY, videoPath);
        outState.putBoolean(FROM_RECORDER_KEY, fromRecorder);
        outState.putBoolean(NOT_EDITED_KEY, notEdited);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 266/267 result is forwarded unchanged as this screen's 519 result, and a recorded
        // source is deleted under the same rule as in returnResult.
        if (requestCode == 266 && resultCode == 267) {
                if (videoPath != null && fromRecorder && !notEdited) {
                // 视频剪辑后，删除来自录制页的没用的视频文件
                new File(videoPath).delete();
            }
            setResult(519, data);
            finish();
        }
    }

}
