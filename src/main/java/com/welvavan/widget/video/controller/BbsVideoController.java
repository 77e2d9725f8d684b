/*
 * Concrete controller that inflates play buttons, a loading spinner, seek, volume and brightness
 * overlays, a bottom bar with a seek bar and time texts, and a thin progress bar, then maps the
 * base class's hooks and the player callbacks onto those views. The shown state displays the full
 * controls and the hidden state swaps in only the thin bar. Off Wi-Fi, a data-usage prompt stands
 * in for the controls until its play text is tapped. Download, share, full-screen and visibility
 * changes go to an optional ControllerListener.
 */
package com.welvavan.widget.video.controller;

import com.welvavan.bbs.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.utils.TimeUtils2;
import com.welvavan.widget.video.DefaultTimeBar;
import com.system.translate.manager.NetworkStateManager;

import java.util.Locale;

public class BbsVideoController extends BaseVideoController implements View.OnClickListener {

    // common view
    private LinearLayout dataUsageLayout;
    private TextView dataUsageText;
    private ImageView playButton;
    private TextView playText;
    private ProgressBar loadingProgress;

    // gesture view
    private LinearLayout seekInfoLayout;
    private ImageView seekFlag;
    private TextView seekPositionText;
    private TextView seekDurationText;
    private LinearLayout volumeLayout;
    private ProgressBar volumeProgress;
    private LinearLayout brightnessLayout;
    private ProgressBar brightnessProgress;

    // bottom bar view
    private RelativeLayout bottomBar;
    private DefaultTimeBar seekBar;
    /**
     * Disabled thin bar shown while the controls are hidden; seekBar in the bottom bar is the one
     * that takes input.
     */
    private DefaultTimeBar progressBar;
    private ImageView bottomPlayButton;
    private TextView positionText;
    private TextView durationText;
    private ImageView fullScreenButton;
    private ImageView shareButton;
    private ImageView downloadButton;

    /**
     * Optional; every call site checks it for null.
     */
    private ControllerListener listener;

    public BbsVideoController(Context context) {
        super(context);

        init(context);
    }

    public BbsVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Order matters: views must be found before setupViews and bindListeners use them.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bbs_video_controller, this);

        findViews();
        setupViews();
        bindListeners();
    }

    private void findViews() {
        // common
        playButton = (ImageView)findViewById(R.id.vctrl_iv_play);
        loadingProgress = (ProgressBar)findViewById(R.id.vctrl_pb_loading);

        // gesture
        seekInfoLayout = (LinearLayout)findViewById(R.id.vctrl_ll_seek_info);
        seekFlag = (ImageView)findViewById(R.id.vctrl_iv_seek_flag);
        seekPositionText = (TextView)findViewById(R.id.vctrl_tv_seek_postion);
        seekDurationText = (TextView)findViewById(R.id.vctrl_tv_seek_duration);
        volumeLayout = (LinearLayout)findViewById(R.id.vctrl_ll_volume);
        volumeProgress = (ProgressBar)findViewById(R.id.vctrl_pb_volume);
        brightnessLayout = (LinearLayout)findViewById(R.id.vctrl_ll_brightness);
        brightnessProgress = (ProgressBar)findViewById(R.id.vctrl_pb_brightness);

        // bbs
        dataUsageLayout = (LinearLayout)findViewById(R.id.bbsvc_ll_data_usage);
        dataUsageText = (TextView)findViewById(R.id.bbsvc_tv_data_usage);
        playText = (TextView)findViewById(R.id.bbsvc_tv_play);

        bottomBar = (RelativeLayout)findViewById(R.id.bbsvc_rl_bottom_bar);
        fullScreenButton = (ImageView)findViewById(R.id.bbsvc_iv_full_screen);
        downloadButton = (ImageView)findViewById(R.id.bbsvc_iv_download);
        shareButton = (ImageView)findViewById(R.id.bbsvc_iv_share);
        bottomPlayButton = (ImageView)findViewById(R.id.bbsvc_iv_play_bottom);
        positionText = (TextView)findViewById(R.id.bbsvc_tv_postion);
        durationText = (TextView)findViewById(R.id.bbsvc_tv_duration);
        seekBar = (DefaultTimeBar)findViewById(R.id.bbsvc_tb_seek_bar);
        progressBar = (DefaultTimeBar)findViewById(R.id.bbsvc_tb_progress_bar);
    }

    private void setupViews() {
        // Disabled, so it only mirrors progress written by the callbacks.
        progressBar.setEnabled(false);

        // hide() clears the prompt, so the prompt is made visible after it.
        if (!NetworkStateManager.getInstance().isWifiConnected()) {
            hide();
            dataUsageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        playButton.setOnClickListener(this);
        playText.setOnClickListener(this);
        bottomPlayButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        seekBar.addListener(new SeekBarListener());
    }

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    /**
     * The position text is reset to zero only for videos under an hour; longer ones keep their
     * current text.
     */
    public void setTimeText(long duration) {
        if (duration < ONE_HOUR_MILLIS) {
            positionText.setText(TimeUtils2.formatDuration(0L));
        }
        durationText.setText(TimeUtils2.formatDuration(duration));
    }

    public void setDataUsageText(long size) {
        // Bytes to MiB with one decimal: 5,242,880 bytes gives 5.0.
        double usage = size * 1.0 / 1024 / 1024;
        dataUsageText.setText(String.format(Locale.CHINA, "当前为非wifi网络，播放需要约%.1fM流量", usage));
    }

    /**
     * Resizes the centre play button to 60 dp or 48 dp, swaps the full-screen icon and then
     * notifies the listener.
     */
    @Override
    public void setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);

        if (fullScreen) {
            playButton.getLayoutParams().width = DisplayUtils.dipToPx(getContext(), 60);
            playButton.getLayoutParams().height = DisplayUtils.dipToPx(getContext(), 60);
            fullScreenButton.setImageResource(R.drawable.icon_video_play_quit_full_screen);
        } else {
            playButton.getLayoutParams().width = DisplayUtils.dipToPx(getContext(), 48);
            playButton.getLayoutParams().height = DisplayUtils.dipToPx(getContext(), 48);
            fullScreenButton.setImageResource(R.drawable.icon_video_play_full_screen);
        }

        if (listener != null) {
            listener.onFullScreenChanged(fullScreen);
        }
    }

    @Override
    protected void onSeekPreview(float percent, boolean forward) {
        super.onSeekPreview(percent, forward);

        // Converts the fraction back to ms for the preview text; a duration of 120000 at 0.25
        // shows 30000 ms.
        seekPositionText.setText(TimeUtils2.formatDuration((long) (videoView.getDuration() * percent)));
        seekInfoLayout.setVisibility(View.VISIBLE);
        seekFlag.setImageResource(forward ? R.drawable.ic_video_seek_forward : R.drawable.ic_video_seek_backward);
    }

    @Override
    protected void onBrightnessChanged(float brightness) {
        super.onBrightnessChanged(brightness);

        brightnessLayout.setVisibility(View.VISIBLE);
        // Fractions are scaled to 0–100 for the bar: 0.42 gives 42.
        brightnessProgress.setProgress((int)(brightness * 100));
    }

    @Override
    protected void onVolumeChanged(float volume) {
        super.onVolumeChanged(volume);

        volumeLayout.setVisibility(View.VISIBLE);
        // Same scale as brightness: 0.7 gives 70.
        volumeProgress.setProgress((int)(volume * 100));
    }

    @Override
    protected void onTouchGestureEnd(long duration, TouchType type) {
        // After the base class handles the tap or seek, all three gesture overlays are hidden
        // whatever the gesture was.
        super.onTouchGestureEnd(duration, type);

        seekInfoLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
        brightnessLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bbsvc_tv_play) {
            // Play text in the data-usage prompt. Setting started turns on gestures and stops
            // onPrepared from showing the prompt again.
            started = true;
            startPlayback();
            show();

        } else if (view.getId() == R.id.vctrl_iv_play || view.getId() == R.id.bbsvc_iv_play_bottom) {
            togglePlayPause();

        } else if (view.getId() == R.id.bbsvc_iv_full_screen) {
            // Goes through the override, so the icon, button size and listener are all updated.
            setFullScreen(!fullScreen);

        } else if (view.getId() == R.id.bbsvc_iv_download) {
            if (listener != null) {
                listener.onDownloadClick();
            }
        } else if (view.getId() == R.id.bbsvc_iv_share) {
            if (listener != null) {
                listener.onShareClick();
            }
        }
    }

    @Override
    public void show() {
        // Full controls come up while the thin bar and the data prompt go away; hide is the
        // reverse, except that it also clears the prompt.
        super.show();
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }

        playButton.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        dataUsageLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void hide() {
        super.hide();
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }

        playButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        dataUsageLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayProgress(float percent) {
        // The play position goes to both bars, and the buffered amount goes to
        // setSecondaryProgress in onBufferingUpdate.
        long progress = (long) (videoView.getDuration() * percent);
        seekBar.setCurrentPosition(progress);
        progressBar.setCurrentPosition(progress);
        positionText.setText(TimeUtils2.formatDuration(progress));
    }

    @Override
    public void onBufferingUpdate(float percent) {
        // Same conversion for the buffered amount, drawn as the secondary progress on both bars.
        long progress = (long) (videoView.getDuration() * percent);
        seekBar.setSecondaryProgress(progress);
        progressBar.setSecondaryProgress(progress);
    }

    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public void onStarted() {
        super.onStarted();
        playButton.setImageResource(R.drawable.ic_video_pause);
        bottomPlayButton.setImageResource(R.drawable.ic_video_pause_bottom);
    }

    @Override
    public void onPaused() {
        super.onPaused();
        playButton.setImageResource(R.drawable.ic_video_play);
        bottomPlayButton.setImageResource(R.drawable.ic_video_play_bottom);
    }

    @Override
    public void onResumed() {
        super.onResumed();
        playButton.setImageResource(R.drawable.ic_video_pause);
        bottomPlayButton.setImageResource(R.drawable.ic_video_pause_bottom);
    }

    @Override
    public void onStopped() {
        // Stopped, completed, reset and error all return to the shown state with play icons and no
        // spinner.
        show();
        loadingProgress.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ic_video_play);
        bottomPlayButton.setImageResource(R.drawable.ic_video_play_bottom);
    }

    @Override
    public void onCompletion() {
        show();
        loadingProgress.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ic_video_play);
        bottomPlayButton.setImageResource(R.drawable.ic_video_play_bottom);
    }

    @Override
    public void onPreparing() {
        // While preparing, the spinner replaces the play button and the data prompt.
        loadingProgress.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        dataUsageLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPrepared() {
        loadingProgress.setVisibility(View.GONE);
        // Before the user has started playback, off Wi-Fi shows the prompt in place of the
        // controls; otherwise only the play button comes back.
        if (!started && !NetworkStateManager.getInstance().isWifiConnected()) {
            hide();
            dataUsageLayout.setVisibility(View.VISIBLE);

        } else {
            playButton.setVisibility(View.VISIBLE);
        }

        // Fills every duration consumer at once: the bottom text, the seek preview text and both
        // bars.
        long duration = videoView.getDuration();

        if (duration < ONE_HOUR_MILLIS) {
            positionText.setText(TimeUtils2.formatDuration(0L));
        }
        durationText.setText(TimeUtils2.formatDuration(duration));
        seekDurationText.setText(TimeUtils2.formatDuration(duration));
        seekBar.setDuration(duration);
        progressBar.setDuration(duration);
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onSeeking() {
        super.onSeeking();

        // The spinner shows during a seek and is cleared in onSeekComplete.
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();

        // Reads back the player's actual position instead of the requested target, so the bars and
        // text match where playback landed.
        long position = videoView.getCurrentPosition();

        seekBar.setCurrentPosition(position);
        progressBar.setCurrentPosition(position);
        positionText.setText(TimeUtils2.formatDuration(position));
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onReset() {
        show();
        loadingProgress.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ic_video_play);
        bottomPlayButton.setImageResource(R.drawable.ic_video_play_bottom);
    }

    @Override
    public void onError() {
        show();

        playButton.setImageResource(R.drawable.ic_video_play);
        bottomPlayButton.setImageResource(R.drawable.ic_video_play_bottom);

        loadingProgress.setVisibility(View.GONE);
    }

    // // inner interface

    public interface ControllerListener {

        /**
         * Callbacks for the button taps and visibility changes; onVisibilityChanged fires on each
         * show() and hide(), including the hide on every handled drag move.
         */
        void onDownloadClick();
        void onShareClick();
        void onFullScreenChanged(boolean fullScreen);
        void onVisibilityChanged(boolean visibility);
    }
}
