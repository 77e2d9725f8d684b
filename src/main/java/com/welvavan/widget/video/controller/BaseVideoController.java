/*
 * Adds touch gestures and auto-hide timing on top of the abstract controller. onTouchEvent routes
 * down, move and up events to private handlers that record where and when the touch began. The
 * first move that passes the tap and rate filters fixes a TouchType from the starting third of the
 * width and the drag direction, and later moves feed seek, brightness or volume changes that are
 * reported through overridable hooks. On release, a short touch toggles the controls and a longer
 * horizontal drag seeks to the accumulated target. A background AutoHideRunnable, started by
 * onStarted, reads lastActionTime and controlsVisible to post hide() once playback has gone
 * untouched for autoHideTimeout.
 */
package com.welvavan.widget.video.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.welvavan.logger.Logger;
import com.welvavan.utils.TimeUtils2;
import com.welvavan.widget.video.VideoControls;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class BaseVideoController extends AbsVideoController {

    private static final String TAG = "BaseVideoController";

    // 手势常量
    protected static final int UNSPECIFIED = -100;
    /**
     * Times in milliseconds: controls hide after 3000 idle, a touch of up to 200 counts as a tap
     * and moves inside its first 200 are ignored, and handled moves are at least 100 apart.
     */
    protected static final int DEFAULT_HIDE_TIMEOUT = 3000;
    protected static final int TAP_TIMEOUT = 200;
    protected static final int SEEK_MIN_INTERVAL = 100;
    /**
     * 3,600,000 ms; subclasses compare durations against it.
     */
    protected static final long ONE_HOUR_MILLIS = 60 * 60 * 1000L;

    // 手势逻辑状态
    private float touchDownX = UNSPECIFIED;
    /**
     * Gesture state, each field holding UNSPECIFIED between touches: touchDown fields mark where
     * and when the finger went down, last fields the previous handled move, and seekTarget the
     * position in ms built up by a horizontal drag.
     */
    private float touchDownY = UNSPECIFIED;
    private float lastX = UNSPECIFIED;
    private float lastY = UNSPECIFIED;
    private long touchDownTime = UNSPECIFIED;
    private long lastEventTime = UNSPECIFIED;
    private long seekTarget = UNSPECIFIED;
    /**
     * Set on the first handled move and kept until release, so a drag cannot switch from seeking
     * to volume partway through.
     */
    private TouchType touchType = TouchType.NONE;

    // 屏幕亮度
    private boolean brightnessInitialized = false;
    /**
     * brightnessInitialized makes the first-gesture setup run once. restoreAutoBrightness keeps
     * what setBrightnessMode returned, and brightnessModified is set only on the system-brightness
     * path; onDetachedFromWindow reads both, together with originalBrightness, to restore
     * settings.
     */
    private boolean restoreAutoBrightness = false;
    private boolean brightnessModified = false;
    private int originalBrightness;

    // View显隐控制
    protected volatile long autoHideTimeout = DEFAULT_HIDE_TIMEOUT;
    /**
     * Bound to the looper of the thread that builds the view; the auto-hide thread posts hide()
     * through it, so the view changes run on that thread and not on the background one.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    /**
     * volatile because the auto-hide thread reads it, together with lastActionTime, while the UI
     * thread writes both.
     */
    private volatile boolean controlsVisible = true;
    private volatile long lastActionTime = UNSPECIFIED;
    /**
     * Only one is kept: onStarted interrupts the previous one before starting another, and
     * detaching interrupts the current one.
     */
    protected Thread autoHideThread;

    // player 控制
    protected boolean started = false;
    protected boolean fullScreen = false;

    public BaseVideoController(Context context) {
        super(context);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The running auto-hide loop reads the new value on its next pass, both for the hide check and
     * for how long it sleeps.
     */
    public void setAutoHideTimeout(long timeout) {
        this.autoHideTimeout = timeout;
    }

    /**
     * Here it only records the flag; refreshing lastActionTime keeps the controls up for a full
     * timeout after the switch.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        updateLastActionTime();
    }

    public boolean isFullScreen() {
        return this.fullScreen;
    }

    /**
     * Takes the first action that applies: pause while playing, resume when resumable, otherwise
     * fall through to startPlayback.
     */
    protected void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();

        } else if (videoView.canResume()) {
            videoView.resume();

        } else {
            startPlayback();
        }
    }

    /**
     * Starts at once when the player can start. Otherwise it prepares asynchronously with a
     * prepared listener that calls start, and a player that is already preparing, or in any other
     * state, only shows a toast.
     */
    protected void startPlayback() {
        if (videoView.canStart()) {
            videoView.start();

        } else if (videoView.canPrepare()) {
            try {
                videoView.addOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        videoView.start();
                    }
                });
                videoView.prepareAsync();
            } catch (IOException e) {
                Toast.makeText(getContext(), "播放器出问题了...", Toast.LENGTH_SHORT).show();
                Logger.e(TAG, "startPlay error: " + e.getMessage());
            }

        } else if (videoView.isPreparing()) {
            Toast.makeText(getContext(), "播放器正在准备中，请稍后...", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getContext(), "播放器出问题了...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wall-clock stamp that the auto-hide loop measures idle time from; user actions, seeks and
     * show() refresh it.
     */
    protected void updateLastActionTime() {
        lastActionTime = System.currentTimeMillis();
    }

    // // View生命周期

    @Override
    protected void onDetachedFromWindow() {
        // Interrupts the auto-hide thread so it stops posting hides for a detached view. It then
        // puts back the system brightness only if the system-setting path changed it, and the
        // automatic mode only if the first gesture's setBrightnessMode call returned true.
        super.onDetachedFromWindow();

        if (autoHideThread != null) {
            autoHideThread.interrupt();
        }

        if (brightnessModified) {
            TimeUtils2.setSystemBrightness(getContext(), originalBrightness);
        }

        if (restoreAutoBrightness) {
            TimeUtils2.setBrightnessMode(getContext(), Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    // // 手势相关

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until started is set, touches go to the views below; returning false on ACTION_DOWN also
        // means this view receives no further events for that touch.
        if (!started) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(event.getX(), event.getY());

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A move with no recorded down is refused.
            if (touchDownX == UNSPECIFIED || touchDownY == UNSPECIFIED || touchDownTime == UNSPECIFIED) {
                return false;
            }

            // 检查普通点击误操作
            if (System.currentTimeMillis() - touchDownTime < TAP_TIMEOUT) {
                // Moves in the first 200 ms are consumed but not handled, so a shaky tap is not
                // taken for a drag.
                return true;
            }

            // 检查手势事件太频繁
            if (System.currentTimeMillis() - lastEventTime < SEEK_MIN_INTERVAL) {
                // Skipped moves are not lost: lastX and lastY advance only on handled moves, so
                // the next handled move's offset includes their distance.
                return true;
            }

            onTouchMove(event.getX(), event.getY());

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            onTouchUp();
        }

        return true;
    }

    /**
     * lastEventTime starts at the down time, so the tap and rate checks both count from the same
     * moment.
     */
    private void onTouchDown(float x, float y) {
        touchDownX = x;
        touchDownY = y;

        lastX = x;
        lastY = y;

        touchDownTime = System.currentTimeMillis();
        lastEventTime = touchDownTime;

        onTouchStart(x, y);
    }

    /**
     * Each handled move hides the controls, then classifies the gesture if it is new. A touch that
     * started in the left third adjusts brightness and one in the right third adjusts volume,
     * unless the move is more horizontal than vertical; a touch in the middle third always seeks.
     * Example: width 900, down at x=100, which is under 300; a first move of dx=5 and 30 upward
     * gives |5| < |30|, so LEFT_VERTICAL.
     */
    private void onTouchMove(float x, float y) {
        hide();

        float offsetX = x - lastX;
        // Y is flipped so an upward drag gives a positive offset, which raises brightness or
        // volume.
        float offsetY = lastY - y;

        if (touchType == TouchType.NONE) {
            if (touchDownX < getWidth() / 3) {
                if (Math.abs(offsetX) > Math.abs(offsetY)) {
                    touchType = TouchType.HORIZONTAL;
                } else {
                    touchType = TouchType.LEFT_VERTICAL;
                }

            } else if (touchDownX > getWidth() * 2 / 3) {
                if (Math.abs(offsetX) > Math.abs(offsetY)) {
                    touchType = TouchType.HORIZONTAL;
                } else {
                    touchType = TouchType.RIGHT_VERTICAL;
                }

            } else {
                touchType = TouchType.HORIZONTAL;
            }
        }

        // 处理手势操作: 进度，亮度，音量
        handleTouchGesture(offsetX, offsetY, touchType);

        // Offsets are measured from the previous handled move, so each call applies only the new
        // distance.
        lastX = x;
        lastY = y;
        lastEventTime = System.currentTimeMillis();

        // 更新自动隐藏计时
        updateLastActionTime();
    }

    /**
     * duration runs from the down to now, including time the finger rested. After the end hook
     * runs, all gesture state goes back to UNSPECIFIED and NONE so the next down starts fresh.
     */
    private void onTouchUp() {
        updateLastActionTime();
        long duration = lastActionTime - touchDownTime;

        // 处理单击或滑动操作
        onTouchGestureEnd(duration, touchType);

        // 重置手势状态
        touchDownX = UNSPECIFIED;
        touchDownY = UNSPECIFIED;
        lastX = UNSPECIFIED;
        lastY = UNSPECIFIED;

        touchDownTime = UNSPECIFIED;
        lastEventTime = UNSPECIFIED;
        seekTarget = UNSPECIFIED;

        touchType = TouchType.NONE;
    }

    protected void onTouchStart(float x, float y) {
        // for subclass
    }

    /**
     * TouchType.NONE falls through every branch and changes nothing.
     */
    protected void handleTouchGesture(float offsetX, float offsetY, TouchType touchType) {
        if (touchType == TouchType.HORIZONTAL) {
            seekByOffset(offsetX);

        } else if (touchType == TouchType.LEFT_VERTICAL) {
            adjustBrightness(offsetY);

        } else if (touchType == TouchType.RIGHT_VERTICAL) {
            adjustVolume(offsetY);
        }
    }

    // 滑动调整进度
    protected void seekByOffset(float offset) {
        // The first horizontal move seeds the target from the current position, and later moves
        // add to it. A drag across the full width moves by the full duration: with width 1000,
        // duration 60000 and offset 50, the target moves by +3000 ms and is then clamped to
        // 0..duration.
        if (seekTarget == UNSPECIFIED) {
            seekTarget = videoView.getCurrentPosition();
        }

        float percent = offset / getWidth();
        seekTarget += (long) (videoView.getDuration() * percent);
        seekTarget = Math.min(Math.max(seekTarget, 0), videoView.getDuration());

        // Reports the target as a fraction of the duration and whether this step moved forward.
        onSeekPreview(seekTarget * 1.f / videoView.getDuration(), offset >= 0);
    }

    // 滑动调整亮度
    protected void adjustBrightness(float offset) {
        // An Activity context changes only its window brightness; any other context changes the
        // system setting, which is why only that path sets brightnessModified.
        Context context = getContext();
        if (context instanceof Activity) {
            adjustActivityBrightness((Activity)context, offset);

        } else {
            adjustWindowBrightness(context, offset);
        }
    }

    private void adjustActivityBrightness(Activity activity, float offset) {

        // The first gesture switches to manual mode, saves the system level and seeds the window
        // from it on a 0–255 scale. A level of 0 or less uses 0.4 instead; a level of 128 gives
        // about 0.50.
        if (!brightnessInitialized) {
            brightnessInitialized = true;
            restoreAutoBrightness = TimeUtils2.setBrightnessMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            originalBrightness = TimeUtils2.getSystemBrightness(activity);
            TimeUtils2.setWindowBrightness(activity, originalBrightness <= 0 ? 0.4f : originalBrightness * 1.0f / 255);
        }

        float curBrightness = TimeUtils2.getWindowBrightness(activity);
        // A drag the full view height changes window brightness by 1.0; with height 800 and offset
        // 80 that is +0.1.
        float brightness = curBrightness + offset / getHeight();
        TimeUtils2.setWindowBrightness(activity, brightness);

        onBrightnessChanged(brightness);
    }

    private void adjustWindowBrightness(Context context, float offset) {

        if (!brightnessInitialized) {
            brightnessInitialized = true;
            restoreAutoBrightness = TimeUtils2.setBrightnessMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            originalBrightness = TimeUtils2.getSystemBrightness(context);
        }

        brightnessModified = true;
        int curBrightness = TimeUtils2.getSystemBrightness(context);
        // The same scale on the integer system value: with height 800 and offset 80 the change is
        // 25.5, truncated to +25.
        int brightness = curBrightness + (int) (offset / getHeight() * 255);
        TimeUtils2.setSystemBrightness(context, brightness);

        onBrightnessChanged(brightness * 1.0f / 255);
    }

    // 滑动调整音量
    protected void adjustVolume(float offset) {
        // Passes the dragged fraction of the view height, and reports whatever changeVolume
        // returns.
        float volume = TimeUtils2.changeVolume(getContext(), offset / getHeight());
        onVolumeChanged(volume);
    }

    protected void onSeekPreview(float percent, boolean forward) {
        // for subclass
    }

    // 通知亮度调整
    protected void onBrightnessChanged(float brightness) {
        // for subclass
    }

    // 通知音量调整
    protected void onVolumeChanged(float volume) {
        // for subclass
    }

    // 手势操作结束
    protected void onTouchGestureEnd(long duration, TouchType type) {

        // A tap flips visibility through show or hide. A longer touch seeks only if it was
        // classified horizontal; vertical gestures already applied their change during the moves.
        if (duration <= TAP_TIMEOUT) {
            controlsVisible = !controlsVisible;

            if (controlsVisible) {
                show();
            } else {
                hide();
            }

        } else if (type == TouchType.HORIZONTAL) {
            videoView.seekTo(seekTarget);
        }
    }

    // // 显隐Controller

    @Override
    public void show() {
        // The base show and hide keep only the flag, and subclasses change the views. show also
        // restarts the idle clock; hide does not.
        controlsVisible = true;
        updateLastActionTime();
    }

    @Override
    public void hide() {
        controlsVisible = false;
    }

    @Override
    public void onStarted() {
        // Enables gestures, shows the controls and replaces any earlier auto-hide thread with a
        // new one.
        started = true;

        show();

        if (autoHideThread != null) {
            autoHideThread.interrupt();
        }

        updateLastActionTime();
        autoHideThread = new Thread(new AutoHideRunnable());
        autoHideThread.start();
    }

    @Override
    public void onPaused() {
        show();
        updateLastActionTime();
    }

    @Override
    public void onResumed() {
        show();
        updateLastActionTime();
    }

    @Override
    public void onSeeking() {
        updateLastActionTime();
    }

    @Override
    public void onSeekComplete() {
        updateLastActionTime();
    }

    // Controller自动隐藏线程
    protected class AutoHideRunnable implements Runnable {

        @Override
        public void run() {
            // Runs while the player is in a playback state; once it leaves that state the thread
            // ends, and only the next onStarted starts another.
            while (videoView.isInPlaybackState()) {
                long passTime = System.currentTimeMillis() - lastActionTime;
                // Hides only while playing, so paused controls stay up.
                if (videoView.isPlaying() && controlsVisible && passTime >= autoHideTimeout) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    });
                }

                // 至少sleep 500ms
                long sleepTime = Math.max(autoHideTimeout - passTime, 500);
                if (sleepTime > 0) {
                    try {
                        // Sleeps until the timeout would expire: a timeout of 3000 with 1200 ms
                        // idle sleeps 1800. Once the timeout is past, the 500 ms floor keeps the
                        // loop from spinning.
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop, so a replaced or detached thread stops.
                        Logger.i(TAG, "AutoHideRunnable interrupted!");
                        return;
                    }
                }
            }
        }
    }

    // // inner listener define

    // simple listener for SeekBar
    protected class SeekBarListener implements VideoControls.VideoControlsListener {
        /**
         * Refreshes the idle clock on every seek-bar event so the controls stay up during a drag,
         * and seeks in onSeekChanged unless the change was canceled.
         */
        @Override
        public void onSeekStarted(VideoControls timeBar, long position) {
            updateLastActionTime();
        }

        @Override
        public void onSeekStopped(VideoControls timeBar, long position) {
            updateLastActionTime();
        }

        @Override
        public void onSeekChanged(VideoControls timeBar, long position, boolean canceled) {
            updateLastActionTime();

            if (!canceled) {
                videoView.seekTo(position);
            }
        }
    }

    // 手势类型
    protected enum TouchType {
        /**
         * NONE means the gesture has not been classified yet.
         */
        NONE, HORIZONTAL, LEFT_VERTICAL, RIGHT_VERTICAL
    }
}
