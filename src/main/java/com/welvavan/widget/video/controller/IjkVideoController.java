/*
 * Draws the playback overlay for the inherited videoView. It inflates its own layout, wires the
 * play, full-screen and mute buttons and a seek bar, and turns player callbacks into icons, time
 * labels and bar positions. Progress and buffering arrive as fractions, which are multiplied by
 * videoView.getDuration() and pushed to both time bars. show and hide swap the full bottom bar for
 * a thin read-only progress bar, so exactly one of the two is visible. The seek, volume and
 * brightness callbacks each pop up a panel, and onTouchGestureEnd hides all of them again.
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

import com.welvavan.utils.TimeUtils2;
import com.welvavan.widget.video.DefaultTimeBar;

public class IjkVideoController extends BaseVideoController implements View.OnClickListener
{

	/**
	 * Told of every change made through setFullScreen, including the ones started by the
	 * full-screen button in onClick.
	 */
	public interface FullScreenListener
	{

		void onFullScreenChanged(boolean full);
	}

	private ImageView playButton;

	/**
	 * Overlay shown during a seek gesture with the target time, the total duration and a forward
	 * or backward arrow.
	 */
	private LinearLayout seekInfoLayout;
	private ImageView seekFlagView;
	private TextView seekPositionView;
	private TextView seekDurationView;

	/**
	 * Panel shown by onVolumeChanged and hidden again in onTouchGestureEnd. The brightness panel
	 * below works the same way.
	 */
	private LinearLayout volumeLayout;
	private ProgressBar volumeProgress;

	private LinearLayout brightnessLayout;
	private ProgressBar brightnessProgress;

	/**
	 * The bottom bar holds the interactive seekBar. progressBar is the thin bar shown while the
	 * bottom bar is hidden, so both bars are fed the same positions.
	 */
	private RelativeLayout bottomBar;
	private DefaultTimeBar seekBar;
	private DefaultTimeBar progressBar;
	private TextView positionView;
	private TextView durationView;
	private ImageView fullScreenButton;
	private ImageView muteButton;

	private FullScreenListener fullScreenListener;

	public IjkVideoController(Context context)
	{
		super(context);
		init(context);
	}

	public IjkVideoController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * The layout must be inflated into this view before initViews, because findViewById searches
	 * the inflated children. Listeners come last because they need the fields that initViews
	 * fills.
	 */
	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.view_ijk_video_controller, this);

		initViews();
		initListeners();
	}

	private void initViews()
	{
		playButton = (ImageView) findViewById(R.id.vctrl_iv_play);

		seekInfoLayout = (LinearLayout) findViewById(R.id.vctrl_ll_seek_info);
		seekFlagView = (ImageView) findViewById(R.id.vctrl_iv_seek_flag);
		seekPositionView = (TextView) findViewById(R.id.vctrl_tv_seek_postion);
		seekDurationView = (TextView) findViewById(R.id.vctrl_tv_seek_duration);

		brightnessLayout = (LinearLayout) findViewById(R.id.vctrl_ll_brightness);
		brightnessProgress = (ProgressBar) findViewById(R.id.vctrl_pb_brightness);

		volumeLayout = (LinearLayout) findViewById(R.id.vctrl_ll_volume);
		volumeProgress = (ProgressBar) findViewById(R.id.vctrl_pb_volume);

		bottomBar = (RelativeLayout) findViewById(R.id.ijkvc_rl_bottom_bar);
		fullScreenButton = (ImageView) findViewById(R.id.ijkvc_iv_full_screen);
		muteButton = (ImageView) findViewById(R.id.ijkvc_iv_mute);
		positionView = (TextView) findViewById(R.id.ijkvc_tv_postion);
		durationView = (TextView) findViewById(R.id.ijkvc_tv_duration);
		seekBar = (DefaultTimeBar) findViewById(R.id.ijkvc_tb_seek_bar);
		progressBar = (DefaultTimeBar) findViewById(R.id.ijkvc_tb_progress_bar);
	}

	private void initListeners()
	{
		playButton.setOnClickListener(this);
		fullScreenButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);

		// Only seekBar gets a SeekBarListener. progressBar is disabled and only mirrors positions.
		seekBar.addListener(new SeekBarListener());
		progressBar.setEnabled(false);
	}

	/**
	 * Lets a caller show the length before the player reports it. For durations under 3600000 ms
	 * the position label is reset to formatDuration(0); at one hour or more it is left as it was.
	 */
	public void setTotalDuration(long duration)
	{
		if (duration < 3600000L)
		{
			positionView.setText(TimeUtils2.formatDuration(0));
		}
		durationView.setText(TimeUtils2.formatDuration(duration));
	}

	public void setFullScreenListener(FullScreenListener l)
	{
		fullScreenListener = l;
	}

	@Override
	public void setFullScreen(boolean full)
	{
		// The base runs first, then the listener is notified, then the icon switches between enter
		// and quit full screen.
		super.setFullScreen(full);
		if (null != fullScreenListener)
		{
			fullScreenListener.onFullScreenChanged(full);
		}

		fullScreenButton.setImageResource(full ? R.drawable.icon_video_play_quit_full_screen
				: R.drawable.icon_video_play_full_screen);
	}

	@Override
	protected void onSeekPreview(float percent, boolean isIncrease)
	{
		super.onSeekPreview(percent, isIncrease);
		seekInfoLayout.setVisibility(VISIBLE);
		// The preview time is duration times percent: with percent 0.25 and a duration of 200000
		// ms the label shows 50000 ms.
		seekPositionView.setText(TimeUtils2.formatDuration((long) (videoView.getDuration() * percent)));
		seekFlagView.setImageResource(isIncrease ? R.drawable.ic_video_seek_forward
				: R.drawable.ic_video_seek_backward);
	}

	@Override
	protected void onBrightnessChanged(float percent)
	{
		super.onBrightnessChanged(percent);
		brightnessLayout.setVisibility(VISIBLE);
		// The fraction is scaled by 100 and truncated by the int cast, so 0.756 becomes 75.
		brightnessProgress.setProgress((int) (percent * 100));
	}

	@Override
	protected void onVolumeChanged(float percent)
	{
		super.onVolumeChanged(percent);
		volumeLayout.setVisibility(VISIBLE);
		volumeProgress.setProgress((int) (percent * 100));
	}

	@Override
	protected void onTouchGestureEnd(long touchTime, TouchType touchType)
	{
		super.onTouchGestureEnd(touchTime, touchType);
		// All three panels are hidden without checking which gesture ended.
		seekInfoLayout.setVisibility(GONE);
		volumeLayout.setVisibility(GONE);
		brightnessLayout.setVisibility(GONE);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.vctrl_iv_play)
		{
			this.togglePlayPause();
		}
		else if (v.getId() == R.id.ijkvc_iv_full_screen)
		{
			// fullScreen is the inherited flag. Going through setFullScreen keeps the listener and
			// the icon in step.
			setFullScreen(!fullScreen);
		}
		else if (v.getId() == R.id.ijkvc_iv_mute)
		{
			// Only the player is toggled here; the icon changes in setMuted.
			videoView.setMute(!videoView.isMuted());
		}
	}

	@Override
	public void show()
	{
		super.show();
		// show and hide are mirror images: the play button and bottom bar replace the thin
		// progress bar, and hide reverses that.
		playButton.setVisibility(VISIBLE);
		bottomBar.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
	}

	@Override
	public void hide()
	{
		super.hide();
		playButton.setVisibility(GONE);
		bottomBar.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
	}

	@Override
	public void onPlayProgress(float percent)
	{
		// For example, percent 0.5 of a 90000 ms video gives 45000 ms, which both bars and the
		// position label receive.
		long position = (long) (videoView.getDuration() * percent);
		seekBar.setCurrentPosition(position);
		progressBar.setCurrentPosition(position);
		positionView.setText(TimeUtils2.formatDuration(position));
	}

	@Override
	public void onBufferingUpdate(float percent)
	{
		// The buffered fraction becomes a millisecond position in the same way as playback
		// progress.
		long position = (long) (videoView.getDuration() * percent);
		seekBar.setBufferedPosition(position);
		progressBar.setBufferedPosition(position);
	}

	@Override
	public void setMuted(boolean muted)
	{
		if (muted)
		{
			muteButton.setImageResource(R.drawable.ic_video_mute);
		}
		else
		{
			muteButton.setImageResource(R.drawable.ic_video_volume);
		}
		updateLastActionTime();
	}

	@Override
	public void onStarted()
	{
		super.onStarted();
		playButton.setImageResource(R.drawable.ic_video_pause);
	}

	@Override
	public void onPaused()
	{
		super.onPaused();
		playButton.setImageResource(R.drawable.ic_video_play);
	}

	@Override
	public void onResumed()
	{
		super.onResumed();
		playButton.setImageResource(R.drawable.ic_video_pause);
	}

	@Override
	public void onStopped()
	{
		// Stop, completion, reset and error all show the controls with the play icon, and none of
		// them calls the base method, unlike onStarted, onPaused and onResumed.
		show();
		playButton.setImageResource(R.drawable.ic_video_play);
	}

	@Override
	public void onCompletion()
	{
		show();
		playButton.setImageResource(R.drawable.ic_video_play);
	}

	@Override
	public void onPreparing()
	{
	}

	@Override
	public void onPrepared()
	{
		show();
		// Both duration labels and both bars get the duration once the player knows it.
		durationView.setText(TimeUtils2.formatDuration(videoView.getDuration()));
		seekDurationView.setText(TimeUtils2.formatDuration(videoView.getDuration()));
		seekBar.setDuration(videoView.getDuration());
		progressBar.setDuration(videoView.getDuration());
	}

	@Override
	public void onSeeking()
	{
		super.onSeeking();
	}

	@Override
	public void onSeekComplete()
	{
		super.onSeekComplete();
		// After a seek the exact position is read from the player instead of being derived from a
		// fraction.
		long position = videoView.getCurrentPosition();
		seekBar.setCurrentPosition(position);
		progressBar.setCurrentPosition(position);
		positionView.setText(TimeUtils2.formatDuration(videoView.getCurrentPosition()));
	}

	@Override
	public void onReset()
	{
		show();
		playButton.setImageResource(R.drawable.ic_video_play);
	}

	@Override
	public void onError()
	{
		show();
		playButton.setImageResource(R.drawable.ic_video_play);
	}
}
