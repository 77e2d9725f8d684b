/*
 * Defines the contract a video overlay must meet. It is a FrameLayout that keeps the IjkVideoView
 * it drives and takes show and hide requests, play and buffer progress as fractions, a mute flag,
 * and one callback for each player state change, from preparing through seeking to reset.
 */
package com.welvavan.widget.video.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvavan.widget.video.IjkVideoView;

public abstract class AbsVideoController extends FrameLayout {

    /**
     * Null until setVideoView runs; subclass code dereferences it without checking, so it has to
     * be set before callbacks or touches arrive.
     */
    protected IjkVideoView videoView;

    public AbsVideoController(Context context) {
        super(context);
    }

    public AbsVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    public abstract void show();
    public abstract void hide();

    public abstract void onPlayProgress(float percent);
    public abstract void onBufferingUpdate(float percent);
    public abstract void setMuted(boolean muted);

    public abstract void onStarted();
    public abstract void onResumed();
    public abstract void onPaused();
    public abstract void onStopped();
    public abstract void onError();
    public abstract void onCompletion();
    public abstract void onPreparing();
    public abstract void onPrepared();
    public abstract void onSeeking();
    public abstract void onSeekComplete();
    public abstract void onReset();
}
