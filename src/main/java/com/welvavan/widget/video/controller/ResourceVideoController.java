/*
 * Controls a resource video that must be started from a start panel showing its file size. Until
 * the inherited started flag is set, onClick ignores every view except that panel, and the first
 * onStarted hides the controls once. Every drag is handled as a seek through the inherited
 * seekByOffset. setFullScreen resizes the play and icon buttons, shows or hides the rotate button,
 * and unmutes in full screen and mutes inline, but only until the user presses a mute button. A
 * loading spinner shows while preparing or seeking, and the matching completion or end-state
 * handler clears it.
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

import java.util.Locale;

/**
 * Controller for Resource Video Play.
 */
public class ResourceVideoController extends BaseVideoController implements View.OnClickListener
{
	/**
	 * Icon edge lengths in dp for inline and full-screen mode; setFullScreen converts them to
	 * pixels with DisplayUtils.dipToPx.
	 */
	private static final int ICON_SIZE_NORMAL = 28;
	private static final int ICON_SIZE_FULL_SCREEN = 32;

	/**
	 * Host callback for full-screen changes and rotation requests. The DEGREE constants cover four
	 * angles, but toggleRotation only ever sends 0 and 90.
	 */
	public interface ResourceVideoListener
	{

		void onFullScreenChanged(boolean full);

		void onRotationChanged(@RotationDegree int degree);

		public @interface RotationDegree
		{
		}

		int DEGREE_0 = 0;
		int DEGREE_90 = 90;
		int DEGREE_180 = 180;
		int DEGREE_270 = 270;
	}

	// 资源类视频专有 Views，如文件大小、视频初始播放按钮，屏幕旋转按钮
	private LinearLayout playInitLayout;
	/**
	 * fileSizeView sits inside playInitLayout and is filled by setFileSize. The two mute buttons
	 * are one in the bottom bar and one shown only while that bar is hidden.
	 */
	private TextView fileSizeView;
	private ImageView playButton;
	private ImageView rotateButton;
	private ProgressBar loadingView;
	private ImageView muteInShowingButton;
	private ImageView muteInHiddenButton;

	private LinearLayout seekInfoLayout;
	private ImageView seekFlagView;
	private TextView seekPositionView;
	private TextView seekDurationView;

	private RelativeLayout bottomBar;
	private DefaultTimeBar seekBar;
	private DefaultTimeBar progressBar;
	private TextView positionView;
	private TextView durationView;
	private ImageView fullScreenButton;

	/**
	 * Last angle sent to the listener; toggleRotation flips it between 0 and 90.
	 */
	private int rotation = 0;
	/**
	 * Set by the first press on either mute button and never cleared in this class. From then on
	 * setFullScreen leaves the mute state alone.
	 */
	private boolean mutedByUser = false;
	/**
	 * True until the first onStarted, which hides the controls once. Later starts keep whatever
	 * visibility the controls have.
	 */
	private boolean firstStart = true;

	private ResourceVideoListener listener;

	public ResourceVideoController(Context context)
	{
		super(context);
		init(context);
	}

	public ResourceVideoController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.view_res_video_controller, this);

		initViews();
		// initDefaultState needs the fields from initViews. It leaves the play button GONE, so the
		// start panel is the only way to begin until show runs.
		initDefaultState();
		initListeners();
	}

	private void initViews()
	{
		playButton = (ImageView) findViewById(R.id.vctrl_iv_play);
		loadingView = (ProgressBar) findViewById(R.id.vctrl_pb_loading);

		seekInfoLayout = (LinearLayout) findViewById(R.id.vctrl_ll_seek_info);
		seekFlagView = (ImageView) findViewById(R.id.vctrl_iv_seek_flag);
		seekPositionView = (TextView) findViewById(R.id.vctrl_tv_seek_postion);
		seekDurationView = (TextView) findViewById(R.id.vctrl_tv_seek_duration);

		playInitLayout = (LinearLayout) findViewById(R.id.resvc_ll_play_init);
		fileSizeView = (TextView) findViewById(R.id.resvc_tv_file_size);

		bottomBar = (RelativeLayout) findViewById(R.id.resvc_rl_bottom_bar);
		fullScreenButton = (ImageView) findViewById(R.id.resvc_iv_full_screen);
		rotateButton = (ImageView) findViewById(R.id.resvc_iv_rotate_screen);
		muteInShowingButton = (ImageView) findViewById(R.id.resvc_iv_mute_in_showing);
		muteInHiddenButton = (ImageView) findViewById(R.id.resvc_iv_mute_in_hidden);
		positionView = (TextView) findViewById(R.id.resvc_tv_postion);
		durationView = (TextView) findViewById(R.id.resvc_tv_duration);
		seekBar = (DefaultTimeBar) findViewById(R.id.resvc_tb_seek_bar);
		progressBar = (DefaultTimeBar) findViewById(R.id.resvc_tb_progress_bar);
	}

	private void initDefaultState()
	{
		progressBar.setEnabled(false);
		playButton.setVisibility(GONE);
	}

	private void initListeners()
	{
		playInitLayout.setOnClickListener(this);
		playButton.setOnClickListener(this);
		fullScreenButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		muteInShowingButton.setOnClickListener(this);
		muteInHiddenButton.setOnClickListener(this);

		seekBar.addListener(new SeekBarListener());
	}

	public void setResourceListener(ResourceVideoListener l)
	{
		this.listener = l;
	}

	/**
	 * Bytes become megabytes with one decimal: 5767168 bytes gives 5.5, shown as "5.5M". The fixed
	 * Locale.CHINA formats the decimal point as a dot.
	 */
	public void setFileSize(long size)
	{
		double mb = 1.0 * size / 1024 / 1024;
		fileSizeView.setText(String.format(Locale.CHINA, "%.1fM", mb));
	}

	public void setTotalDuration(long duration)
	{
		durationView.setText(TimeUtils2.formatDuration(duration));
	}

	@Override
	public void setFullScreen(boolean full)
	{
		super.setFullScreen(full);
		if (full)
		{
			// Full screen unmutes and inline mode mutes, but only while the user has not chosen a
			// mute state.
			if (!mutedByUser)
			{
				videoView.setMute(false);
			}
			rotateButton.setVisibility(VISIBLE);

			// The full-screen button is hidden while in full screen, and the play button grows
			// from 48 dp to 60 dp. The layout params objects are changed in place.
			fullScreenButton.setVisibility(INVISIBLE);
			playButton.getLayoutParams().width = DisplayUtils.dipToPx(getContext(), 60);
			playButton.getLayoutParams().height = DisplayUtils.dipToPx(getContext(), 60);
			int iconSize = DisplayUtils.dipToPx(getContext(), ICON_SIZE_FULL_SCREEN);
			fullScreenButton.getLayoutParams().width = iconSize;
			fullScreenButton.getLayoutParams().height = iconSize;
			rotateButton.getLayoutParams().width = iconSize;
			rotateButton.getLayoutParams().height = iconSize;
			muteInHiddenButton.getLayoutParams().width = iconSize;
			muteInHiddenButton.getLayoutParams().height = iconSize;
			muteInShowingButton.getLayoutParams().width = iconSize;
			muteInShowingButton.getLayoutParams().height = iconSize;
		}
		else
		{
			if (!mutedByUser)
			{
				videoView.setMute(true);
			}
			rotateButton.setVisibility(INVISIBLE);

			fullScreenButton.setVisibility(VISIBLE);
			playButton.getLayoutParams().width = DisplayUtils.dipToPx(getContext(), 48);
			playButton.getLayoutParams().height = DisplayUtils.dipToPx(getContext(), 48);
			int iconSize = DisplayUtils.dipToPx(getContext(), ICON_SIZE_NORMAL);
			fullScreenButton.getLayoutParams().width = iconSize;
			fullScreenButton.getLayoutParams().height = iconSize;
			rotateButton.getLayoutParams().width = iconSize;
			rotateButton.getLayoutParams().height = iconSize;
			muteInHiddenButton.getLayoutParams().width = iconSize;
			muteInHiddenButton.getLayoutParams().height = iconSize;
			muteInShowingButton.getLayoutParams().width = iconSize;
			muteInShowingButton.getLayoutParams().height = iconSize;
		}
		// The listener is told only after mute, visibility and sizes have been updated.
		if (null != listener)
		{
			listener.onFullScreenChanged(full);
		}
	}

	@Override
	protected void handleTouchGesture(float currentX, float currentY, TouchType touchType)
	{
		// Every move seeks by the horizontal position. currentY and the type are ignored, so there
		// are no volume or brightness gestures here.
		seekByOffset(currentX);
	}

	@Override
	protected void onTouchGestureEnd(long touchTime, TouchType touchType)
	{
		// Every move here is a seek (handleTouchGesture), so a gesture that moved ends as that
		// seek. A long press without moves (type NONE) has no seek target and seeks nowhere.
		super.onTouchGestureEnd(touchTime, touchType == TouchType.NONE ? TouchType.NONE : TouchType.HORIZONTAL);
		seekInfoLayout.setVisibility(GONE);
	}

	@Override
	protected void onSeekPreview(float percent, boolean isIncrease)
	{
		super.onSeekPreview(percent, isIncrease);
		seekInfoLayout.setVisibility(VISIBLE);
		seekPositionView.setText(TimeUtils2.formatDuration((long) (videoView.getDuration() * percent)));
		seekFlagView.setImageResource(isIncrease ? R.drawable.ic_video_seek_forward
				: R.drawable.ic_video_seek_backward);
	}

	@Override
	public void onClick(View v)
	{
		// Before playback starts, clicks on anything but the start panel are dropped.
		if (!started)
		{
			if (v.getId() != R.id.resvc_ll_play_init)
			{
				return;
			}
		}

		if (v.getId() == R.id.resvc_ll_play_init)
		{
			this.startPlayback();
		}
		else if (v.getId() == R.id.vctrl_iv_play)
		{
			this.togglePlayPause();
		}
		else if (v.getId() == R.id.resvc_iv_full_screen)
		{
			// This button only enters full screen, and nothing in this class calls
			// setFullScreen(false).
			setFullScreen(true);
		}
		else if (v.getId() == R.id.resvc_iv_rotate_screen)
		{
			toggleRotation();
		}
		else if (v.getId() == R.id.resvc_iv_mute_in_showing
				|| v.getId() == R.id.resvc_iv_mute_in_hidden)
		{
			// Any press marks the mute state as user-chosen, so setFullScreen stops overriding it.
			mutedByUser = true;
			videoView.setMute(!videoView.isMuted());
		}
	}

	private void toggleRotation()
	{
		// Without a listener the angle is not flipped, so rotation always matches what the
		// listener last received.
		if (null == listener)
		{
			return;
		}

		if (rotation == 0)
		{
			rotation = 90;
		}
		else
		{
			rotation = 0;
		}
		listener.onRotationChanged(rotation);
	}

	@Override
	public void show()
	{
		// show hides the start panel and the hidden-mode mute button and brings back the bottom
		// bar; hide reverses that. The start panel is set GONE in both, so once either runs it
		// does not come back from this class.
		super.show();
		playButton.setVisibility(VISIBLE);
		bottomBar.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		playInitLayout.setVisibility(GONE);
		muteInHiddenButton.setVisibility(View.GONE);
	}

	@Override
	public void hide()
	{
		super.hide();

		playInitLayout.setVisibility(View.GONE);
		playButton.setVisibility(GONE);
		bottomBar.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
		muteInHiddenButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPlayProgress(float percent)
	{
		long position = (long) (videoView.getDuration() * percent);
		seekBar.setCurrentPosition(position);
		progressBar.setCurrentPosition(position);
		positionView.setText(TimeUtils2.formatDuration(position));
	}

	@Override
	public void onBufferingUpdate(float percent)
	{
		long position = (long) (videoView.getDuration() * percent);
		seekBar.setBufferedPosition(position);
		progressBar.setBufferedPosition(position);
	}

	@Override
	public void setMuted(boolean muted)
	{
		if (muted)
		{
			muteInShowingButton.setImageResource(R.drawable.ic_video_mute);
			muteInHiddenButton.setImageResource(R.drawable.ic_video_mute);
		}
		else
		{
			muteInShowingButton.setImageResource(R.drawable.ic_video_volume);
			muteInHiddenButton.setImageResource(R.drawable.ic_video_volume);
		}
		updateLastActionTime();
	}

	@Override
	public void onStarted()
	{
		super.onStarted();
		// The first start hides the controls, so the video begins with only the thin bar and the
		// hidden-mode mute button visible.
		if (firstStart)
		{
			hide();
			firstStart = false;
		}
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
		show();
		loadingView.setVisibility(View.GONE);
		playButton.setImageResource(R.drawable.ic_video_play);
	}

	@Override
	public void onCompletion()
	{
		show();
		loadingView.setVisibility(View.GONE);
		playButton.setImageResource(R.drawable.ic_video_play);
	}

	@Override
	public void onPreparing()
	{
		// The spinner stays up until onPrepared, onStopped, onCompletion, onReset or onError hides
		// it.
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPrepared()
	{
		// The duration is read once and shared by both labels and both bars.
		long duration = videoView.getDuration();
		durationView.setText(TimeUtils2.formatDuration(duration));
		seekDurationView.setText(TimeUtils2.formatDuration(duration));
		seekBar.setDuration(duration);
		progressBar.setDuration(duration);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onSeeking()
	{
		super.onSeeking();
		// The spinner shows while the player seeks and is cleared in onSeekComplete.
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSeekComplete()
	{
		super.onSeekComplete();
		// The exact position after the seek is read from the player and pushed to both bars and
		// the label.
		long position = videoView.getCurrentPosition();
		seekBar.setCurrentPosition(position);
		progressBar.setCurrentPosition(position);
		positionView.setText(TimeUtils2.formatDuration(position));
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onReset()
	{
		show();
		loadingView.setVisibility(View.GONE);
		playButton.setImageResource(R.drawable.ic_video_play);
	}

	@Override
	public void onError()
	{
		show();
		playButton.setImageResource(R.drawable.ic_video_play);
		loadingView.setVisibility(View.GONE);
	}
}
