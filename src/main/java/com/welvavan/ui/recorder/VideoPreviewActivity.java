/*
 * Previews one video file before handing it back to the caller. The path comes from the saved
 * state or the launching intent, and a missing file ends the screen at once. While a progress
 * dialog shows, a single worker thread reads the duration and a cover frame through FFCodec, then
 * posts the cover to the main thread. Playback is prepared in onResume and torn down in onPause.
 * The title bar's done button returns the path and length with result code 267, saving the cover
 * first when one was extracted.
 */
package com.welvavan.ui.recorder;

import com.welvavan.bbs.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.widget.dialog.ProgressDialog;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.logger.Logger;
import com.welvavan.utils.AVInfo;
import com.welvavan.utils.FFCodec;
import com.welvavan.utils.VideoCoverUtils;
import com.welvavan.widget.video.IjkVideoView;
import com.welvavan.widget.video.controller.SimpleVideoController;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPreviewActivity extends FragmentActivity {
    private static final String TAG = "VideoPreviewActivity";
    /**
     * Extra key for the path; the same key is used in the saved instance state.
     */
    public static final String VIDEO_PATH_KEY = "VIDEO_PATH";
    private TitleBar titleBar;
    private IjkVideoView videoView;
    private SimpleVideoController videoController;

    private String videoPath;
    /**
     * Written on the worker thread in extractVideoInfo and read on the main thread by the done
     * button and initVideoView.
     */
    private long duration;
    private Bitmap thumbnail;
    /**
     * Position to seek to on the next initVideoView; it is applied once and then cleared.
     */
    private long seekPosition;

    private ProgressDialog loadingDialog;
    private ExecutorService executor;
    private Handler mHandler;
    /**
     * Starts as the size the player reports and is overwritten by resizeVideoView with the fitted
     * display size.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_video);
        readVideoPath(savedInstanceState);
        // readVideoPath may already have called finish, and in that case the views are never set
        // up.
        if (isFinishing()) {
            return;
        }
        findViews();
        initViews();
    }

    private void readVideoPath(@Nullable Bundle bundle) {
        // Created before any early finish, so onDestroy can always clear it.
        mHandler = new Handler(Looper.getMainLooper());

        // A saved state, when present, wins over the intent, so the path survives recreation.
        if (null != bundle) {
            videoPath = bundle.getString(VIDEO_PATH_KEY);
        } else {
            videoPath = getIntent().getStringExtra(VIDEO_PATH_KEY);
        }
        // An empty path or a missing file shows a toast and finishes, and onCreate stops there.
        if (CollectionUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            Toast.makeText(this, "剪辑的视频不存在，不支持当前视频剪辑", Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            Logger.i(TAG, "preview video path " + videoPath);
        }

    }

    private void findViews() {
        videoView = (IjkVideoView) findViewById(R.id.vdpre_ijk_video_view);
        titleBar = (TitleBar) findViewById(R.id.vdprev_title_bar);
    }

    private void initViews() {
        videoController = new SimpleVideoController(this);
        loadingDialog = new ProgressDialog(this);
        videoView.getLayoutParams().width = DisplayUtils.getScreenWidth(this);
        // Makes a 16:9 box across the screen width: 1080 px wide gives 1080 * 9 / 16 = 607 px
        // tall.
        videoView.getLayoutParams().height = DisplayUtils.getScreenWidth(this) * 9 / 16;

        setupTitleBar();
        extractVideoInfo();
    }

    private void setupTitleBar() {
        titleBar.setRightLayout(R.layout.layout_title_right_icon_and_text);
        titleBar.setCenterLayout(R.layout.layout_simple_title_center);
        titleBar.setBackgroundResource(R.color.black);
        TextView rightTitle = (TextView) titleBar.findViewById(R.id.right_title);
        rightTitle.setText("完成");
        rightTitle.setTextColor(getResources().getColor(R.color.white));
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("path", videoPath);
                intent.putExtra("length", duration);
                // The cover is saved only when extraction produced a bitmap that has not been
                // recycled.
                if (null != thumbnail && !thumbnail.isRecycled()) {
                    VideoCoverUtils.saveCover(videoPath, thumbnail);
                }
                // The caller receives result code 267, with the path under "path" and the duration
                // under "length".
                setResult(267, intent);
                finish();
            }
        });
        TextView centerTitle = (TextView) titleBar.findViewById(R.id.simple_title_center_text);
        centerTitle.setText("预览");
        centerTitle.setVisibility(View.VISIBLE);
        centerTitle.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Shows the dialog, then runs the FFCodec calls on a new single-thread executor so they stay
     * off the main thread; the result is posted back through mHandler.
     */
    private void extractVideoInfo() {
        loadingDialog.showProgressDialog(this, "视频解析中...");

        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "begin video bitmap ");
                AVInfo avInfo = FFCodec.getVideoInfo(videoPath);
                duration = avInfo.getDuration();
                thumbnail = FFCodec.extractFrame(videoPath, 5, avInfo);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once the activity is finishing, so the views and dialog are not
                        // touched while it closes.
                        if (!isFinishing()) {
                            if (null != thumbnail) {
                                videoView.setCoverBitmap(thumbnail);
                            }

                            loadingDialog.dismissDialog();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        initVideoView();
    }

    /**
     * Rebuilds playback from scratch: any earlier player is released first, then the controller,
     * cover, source and stored seek position are applied before the asynchronous prepare. The
     * cover is whatever the worker has produced so far, and it may still be null.
     */
    private void initVideoView() {
        if (videoPath == null) {
            Logger.e(TAG, "initVideoView failed: no video info");
            return;
        }
        releaseVideoView();

        videoView.setVideoController(videoController);

        videoView.setCoverBitmap(thumbnail);
        videoView.setScreenOnWhilePlaying(true);
        videoView.setDataSource(videoPath);
        videoView.seekTo(seekPosition);
        seekPosition = 0;

        // Once the player is prepared, the real video size is known, so the picture is fitted into
        // the view's current size.
        videoView.addOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mVideoWidth = videoView.getVideoWidth();
                mVideoHeight = videoView.getVideoHeight();

                resizeVideoView(videoView.getWidth(), videoView.getHeight());
            }
        });
        // Returning true marks the error as handled, after the player has been released and the
        // seek position reset.
        videoView.addOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoPreviewActivity.this, "视频播放失败...", Toast.LENGTH_SHORT).show();
                Logger.e(TAG, "VideoView play error, what:  " + what + ", extra: " + extra);
                releaseVideoView();
                seekPosition = 0;
                return true;
            }
        });

        // A failure to start preparing releases the player and tells the user, the same way the
        // error listener does.
        try {
            videoView.prepareAsync();
        } catch (IOException e) {
            releaseVideoView();
            Toast.makeText(this, "视频播放失败...", Toast.LENGTH_SHORT).show();
            Logger.e(TAG, "VideoView prepareAsync error: " + e.getMessage());
        }
    }

    private void releaseVideoView() {
        videoView.stop();
        videoView.release();
    }

    /**
     * Fits the video into the view and keeps its aspect ratio: wide videos first fill the width,
     * tall or square ones fill the height, and the other side shrinks if it would overflow. A
     * 1920x1080 video in a 1080x607 view gives 1080x607. In a 1080x400 view the height of 607
     * overflows, so the size becomes 1080 * 400 / 607 = 711 by 400. A 720x1280 video in 1080x607
     * gives (int) (607 * 0.5625) = 341 by 607.
     */
    private void resizeVideoView(int viewWidth, int viewHeight) {
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            double aspectRatio = mVideoWidth * 1.0 / mVideoHeight;
            if (aspectRatio > 1) {
                // 宽视频
                mVideoWidth = viewWidth;
                mVideoHeight = (int) (mVideoWidth / aspectRatio);
                if (mVideoHeight > viewHeight) {
                    mVideoWidth = (viewWidth * viewHeight) / mVideoHeight;
                    mVideoHeight = viewHeight;
                }
            } else {
                // 高视频（含正方形）
                mVideoHeight = viewHeight;
                mVideoWidth = (int) (mVideoHeight * aspectRatio);
                if (mVideoWidth > viewWidth) {
                    mVideoHeight = (viewHeight * viewWidth) / mVideoWidth;
                    mVideoWidth = viewWidth;
                }
            }
            Logger.i(TAG, "viewWidth: " + viewWidth + ", viewHeight: " + viewHeight + ", videoWidth: "
                    + mVideoWidth + ", videoHeight: " + mVideoHeight);

            videoView.setVideoSize(mVideoWidth, mVideoHeight);
        } else {
            Logger.w(TAG, "resizeVideoView failed, illegal argument, video width: " + mVideoWidth +
                    ", height: " + mVideoHeight);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Playback is torn down on every pause; onResume builds a new player.
        releaseVideoView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending cover post, asks the worker to stop through shutdownNow, and closes
        // the dialog if it is still up.
        mHandler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdownNow();
        }
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back by readVideoPath when the activity is recreated.
        outState.putString(VIDEO_PATH_KEY, videoPath);
    }
}
