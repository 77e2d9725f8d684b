/*
 * Minimal controller with a play button and a bottom bar holding a disabled progress bar and time
 * labels. It offers no full screen, no mute icon and no gesture seeking. A touch of touchTime 200
 * or less toggles playback just like the play button, and both paths notify the optional
 * SimpleVideoListener. Each progress update is also forwarded to that listener as a millisecond
 * position. hideBottomBar and hidePlayButton let a host drop those views, though show makes the
 * play button visible again.
 */
package com.welvavan.widget.video.controller;

import com.welvavan.bbs.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.utils.TimeUtils2;
import com.welvavan.widget.video.DefaultTimeBar;

public class SimpleVideoController extends BaseVideoController implements View.OnClickListener
{
	/**
	 * onPlayToggled follows each toggle from a tap or the button. onSeekProgress receives every
	 * playback position in ms, not only positions reached by seeking.
	 */
	public interface SimpleVideoListener
	{

		void onPlayToggled();

		void onSeekProgress(long msec);
	}

	private SimpleVideoListener listener;

	private ImageView playButton;

	private LinearLayout bottomBar;
	private DefaultTimeBar progressBar;
	private TextView positionView;
	private TextView durationView;

	public SimpleVideoController(Context context)
	{
		super(context);
		init(context);
	}

	public SimpleVideoController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.view_simple_video_controller, this);

		initViews();
		initDefaultState();
		initListeners();
	}

	private void initViews()
	{
		playButton = (ImageView) findViewById(R.id.simvc_iv_play);
		bottomBar = (LinearLayout) findViewById(R.id.simvc_ll_bottom_bar);
		progressBar = (DefaultTimeBar) findViewById(R.id.simvc_tb_progress_bar);
		positionView = (TextView) findViewById(R.id.simvc_tv_postion);
		durationView = (TextView) findViewById(R.id.simvc_tv_duration);
	}

	private void initDefaultState()
	{
		// The bar only displays progress, because no listener is attached to it.
		progressBar.setEnabled(false);
	}

	private void initListeners()
	{
		playButton.setOnClickListener(this);
	}

	public void hideBottomBar()
	{
		bottomBar.setVisibility(View.GONE);
	}

	public void hidePlayButton()
	{
		// This lasts only until the next show call, which sets the button VISIBLE again.
		playButton.setVisibility(View.GONE);
	}

	public void setSimpleListener(SimpleVideoListener l)
	{
		this.listener = l;
	}

	@Override
	public boolean isFullScreen()
	{
		// 不提供全屏播放
		return false;
	}

	@Override
	public void setFullScreen(boolean full)
	{
		// 不提供全屏播放
	}

	@Override
	protected void handleTouchGesture(float currentX, float currentY, TouchType touchType)
	{
		// 不支持手势调节
	}

	@Override
	protected void onTouchGestureEnd(long touchTime, TouchType touchType)
	{
		// NONE is passed so the base does no gesture action. Only touches with touchTime of at
		// most 200 count as a tap; longer presses do nothing here.
		super.onTouchGestureEnd(touchTime, TouchType.NONE);
		if (touchTime <= 200)
		{
			this.togglePlayPause();
			if (null != listener)
			{
				listener.onPlayToggled();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.simvc_iv_play)
		{
			this.togglePlayPause();
			if (null != listener)
			{
				listener.onPlayToggled();
			}
		}
	}

	@Override
	public void show()
	{
		super.show();
		playButton.setVisibility(VISIBLE);
	}

	@Override
	public void hide()
	{
		super.hide();
		playButton.setVisibility(GONE);
	}

	@Override
	public void onPlayProgress(float percent)
	{
		// Position is duration times percent: 0.25 of 120000 ms gives 30000 ms, which goes to the
		// bar, the label and the listener.
		long position = (long) (videoView.getDuration() * percent);
		progressBar.setCurrentPosition(position);
		positionView.setText(TimeUtils2.formatDuration(position));
		if (null != listener)
		{
			listener.onSeekProgress(position);
		}
	}

	@Override
	public void onBufferingUpdate(float percent)
	{
		long position = (long) (videoView.getDuration() * percent);
		progressBar.setBufferedPosition(position);
	}

	/**
	 * No mute control exists in this layout, so mute changes are ignored.
	 */
	@Override
	public void setMuted(boolean muted)
	{ }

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
		// Every end state shows the controls with the play icon and skips the base method.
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
		long duration = videoView.getDuration();
		// Under 3600000 ms the position label is reset to formatDuration(0); at one hour or longer
		// it keeps its previous text.
		if (duration < 3600000L)
		{
			positionView.setText(TimeUtils2.formatDuration(0));
		}
		durationView.setText(TimeUtils2.formatDuration(duration));
		progressBar.setDuration(duration);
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
