/*
 * Wraps an ijkplayer media player in a FrameLayout that stacks a centered surface, a black
 * overlay, a cover image and a playback controller, and tracks playback with its own State value.
 * A caller sets a data source (state IDLE), then calls prepareAsync, which builds a fresh player;
 * preparation begins only once a surface exists, either right away or later in surfaceCreated.
 * Player callbacks update the state, notify the controller first and then the registered
 * listeners, and hide the cover when the first frame renders. While in a playback state, a
 * main-thread Handler polls the position every 50 ms and reports it to the controller as a
 * fraction.
 */
package com.welvavan.widget.video;

import com.welvavan.bbs.R;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.widget.video.controller.AbsVideoController;
import com.welvavan.widget.video.controller.IjkVideoController;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkDataSource;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private final static String TAG = "IjkVideoView";

    /**
     * Mirrors the player lifecycle as this view sees it; NONE holds until a data source is set,
     * and the can and is checks below gate most player calls on it.
     */
    private enum State {
        NONE("NONE"),
        IDLE("IDLE"),
        PREPARING("PREPARING"),
        PREPARED("PREPARED"),
        PLAYING("PLAYING"),
        PAUSED("PAUSED"),
        COMPLETED("COMPLETED"),
        STOPPED("STOPPED"),
        RELEASED("RELEASED"),
        ERROR("ERROR"),;

        private String mName;

        private State(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    private SurfaceRenderView surfaceView;
    private AbsVideoController videoController;
    private View blackOverlay;
    private PaintView coverView;

    public IjkVideoView(Context context) {
        super(context);
        init(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Children are added in drawing order, so the controller sits on top, the cover above the
     * black overlay, and the surface at the bottom; overlay and cover hide the video until its
     * first frame renders.
     */
    private void init(Context context, AttributeSet attrs) {
        surfaceView = new SurfaceRenderView(context, attrs);
        initSurfaceView();
        addView(surfaceView);

        blackOverlay = new View(context, attrs);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        blackOverlay.setLayoutParams(lp);
        blackOverlay.setBackgroundColor(0xff000000);
        addView(blackOverlay);

        coverView = new PaintView(context, attrs);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverView.setLayoutParams(lp2);
        coverView.placeHolder(R.drawable.shape_black_rect);
        addView(coverView);

        videoController = new IjkVideoController(context, attrs);
        LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoController.setLayoutParams(lp3);
        videoController.setVideoView(this);
        addView(videoController);
    }

    private void initSurfaceView() {
        // Field initializers have already run here, so the surface starts as WRAP_CONTENT by
        // WRAP_CONTENT, centered, until setVideoSize changes it.
        LayoutParams lp = new LayoutParams(videoWidth, videoHeight, Gravity.CENTER);
        surfaceView.setLayoutParams(lp);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            // Attaches a new surface to an existing player, and completes a prepare that
            // prepareAsync deferred because no surface existed yet. Its state is still IDLE, so
            // canPrepare passes here.
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
                if (mediaPlayer != null && canPrepare()) {
                    mediaPlayer.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
                    mediaPlayer.prepareAsync();
                    state = State.PREPARING;
                    if (videoController != null) {
                        videoController.onPreparing();
                    }
                }
            }

            // Losing the surface brings back the cover and overlay, and setting shouldShowCover
            // keeps them shown if setVisibility(VISIBLE) is called before playback starts again.
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                coverView.setVisibility(VISIBLE);
                blackOverlay.setVisibility(VISIBLE);
                shouldShowCover = true;
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
    }

    /**
     * Null until surfaceCreated and again after surfaceDestroyed; prepareAsync begins preparing
     * only while it is set.
     */
    private SurfaceHolder mSurfaceHolder;
    private IjkMediaPlayer mediaPlayer;
    private IjkDataSource dataSource;

    /**
     * Extra listeners, called after the controller in insertion order; a listener added twice
     * fires twice.
     */
    private List<IMediaPlayer.OnPreparedListener> preparedListeners = new ArrayList<IMediaPlayer.OnPreparedListener>();
    private List<IMediaPlayer.OnSeekCompleteListener> seekCompleteListeners = new ArrayList<IMediaPlayer.OnSeekCompleteListener>();
    private List<IMediaPlayer.OnBufferingUpdateListener> bufferingUpdateListeners = new ArrayList<IMediaPlayer.OnBufferingUpdateListener>();
    private List<IMediaPlayer.OnCompletionListener> completionListeners = new ArrayList<IMediaPlayer.OnCompletionListener>();
    private List<IMediaPlayer.OnErrorListener> errorListeners = new ArrayList<IMediaPlayer.OnErrorListener>();

    /**
     * Rebuilt by createInternalListeners on each prepareAsync and attached to the new player.
     */
    private IMediaPlayer.OnPreparedListener internalPreparedListener;
    private IMediaPlayer.OnSeekCompleteListener internalSeekCompleteListener;
    private IMediaPlayer.OnBufferingUpdateListener internalBufferingUpdateListener;
    private IMediaPlayer.OnCompletionListener internalCompletionListener;
    private IMediaPlayer.OnErrorListener internalErrorListener;
    private IMediaPlayer.OnInfoListener internalInfoListener;

    /**
     * Bound to the main looper so progress runnables touch views on the UI thread;
     * removeCallbacksAndMessages(null) drops every pending runnable and so ends the progress loop.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private State state = IjkVideoView.State.NONE;
    private float volume = 1.0f;

    private int videoWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int videoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * A seek requested before playback, applied on the first rendered frame; 0 means none, so
     * asking for position 0 before playback leaves no seek pending.
     */
    private long pendingSeekPosition = 0;

    private boolean looping = false;
    private boolean startOnPrepared = false;
    private boolean mScreenOnWhilePlaying = false;
    private boolean muted = false;
    /**
     * True until playback starts and again after the surface is destroyed; setVisibility reads it
     * to decide whether cover and overlay come back.
     */
    private boolean shouldShowCover = true;

    public void setDataSourceRawResource(int id) throws IOException {
        AssetFileDescriptor afd = getResources().openRawResourceFd(id);
        setDataSource(afd);
    }

    public void setDataSourceAsset(String assetName) throws IOException {
        AssetManager assetManager = getContext().getAssets();
        AssetFileDescriptor afd = assetManager.openFd(assetName);
        setDataSource(afd);
    }

    /**
     * Passes afd's FileDescriptor to the overload below, then closes afd.
     */
    public void setDataSource(AssetFileDescriptor afd) throws IOException {
        setDataSource(afd.getFileDescriptor());
        afd.close();
    }

    /**
     * Each setDataSource overload only stores the source and sets IDLE; an existing player keeps
     * its old source until the next prepareAsync replaces that player.
     */
    public void setDataSource(FileDescriptor fd) {
        dataSource = new IjkDataSource(fd);
        state = IjkVideoView.State.IDLE;
    }

    public void setDataSource(String path) {
        dataSource = new IjkDataSource(path);
        state = IjkVideoView.State.IDLE;
    }

    public void setDataSource(Uri uri) {
        dataSource = new IjkDataSource(getContext(), uri);
        state = IjkVideoView.State.IDLE;
    }

    public void setDataSourceWithHeaders(Uri uri, Map<String, String> headers) {
        dataSource = new IjkDataSource(getContext(), uri, headers);
        state = IjkVideoView.State.IDLE;
    }

    public void addOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListeners.add(listener);
    }

    public void addOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListeners.add(listener);
    }

    public void addOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        bufferingUpdateListeners.add(listener);
    }

    public void addOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListeners.add(listener);
    }

    public void addOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * Removes the previous controller view and adds the new one last so it draws above the cover;
     * null leaves no controller, and each controller call in this class checks for null.
     */
    public void setVideoController(AbsVideoController videoController) {
        if (this.videoController != null) {
            removeView(this.videoController);
        }
        this.videoController = videoController;
        if (videoController != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            this.videoController.setLayoutParams(lp);
            this.videoController.setVideoView(this);
            addView(this.videoController);
        }
    }

    /**
     * Applied to a live player now and to each new player in prepareAsync.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * Example: setMute(true) sets volume to 0f on both channels; setMute(false) restores 1f, not
     * any earlier level.
     */
    public void setMute(boolean bMute) {
        this.muted = bMute;
        volume = bMute ? 0f : 1f;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
        if (videoController != null) {
            videoController.setMuted(bMute);
        }
    }

    /**
     * The stored width and height are read only when the surface is first laid out in init; later
     * changes reach the surface through its own setVideoSize.
     */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        surfaceView.setVideoSize(width, height);
    }

    /**
     * Read at the next prepareAsync, where it becomes the start-on-prepared option and makes
     * onPrepared record playback as started.
     */
    public void setStartOnPrepared(boolean enable) {
        this.startOnPrepared = enable;
    }

    /**
     * Read when a player is given a surface, in prepareAsync or surfaceCreated.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.mScreenOnWhilePlaying = screenOn;
    }

    public void setCoverDrawable(Drawable drawable) {
        coverView.setImageDrawable(drawable);
    }

    public void setCoverUri(Uri uri) {
        coverView.uri(uri)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .load();
    }

    public void setCoverBitmap(Bitmap bitmap) {
        coverView.setImageBitmap(bitmap);
    }

    public void setCoverResource(int resId) {
        coverView.setImageResource(resId);
    }

    public void showCover() {
        coverView.setVisibility(View.VISIBLE);
    }

    public void hideCover() {
        coverView.setVisibility(View.GONE);
    }

    /**
     * Also passes the visibility to the controller. Cover and overlay show only when
     * shouldShowCover is true and the view becomes VISIBLE; INVISIBLE, GONE, or any call after
     * playback has started hides both.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (videoController != null) {
            videoController.setVisibility(visibility);
        }
        if (shouldShowCover && (visibility == VISIBLE)) {
            coverView.setVisibility(View.VISIBLE);
            blackOverlay.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
            blackOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the progress loop; the player itself is left for release.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isPaused() {
        return state == State.PAUSED;
    }

    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public State getState() {
        return state;
    }

    /**
     * Counts PREPARED, PLAYING, PAUSED, COMPLETED and STOPPED, so the progress loop keeps polling
     * while paused or stopped.
     */
    public boolean isInPlaybackState() {
        return (mediaPlayer != null && !EnumSet.of(State.NONE, State.IDLE, State.PREPARING,
                State.RELEASED, State.ERROR).contains(state));
    }

    public boolean isPreparing() {
        return state == State.PREPARING;
    }

    /**
     * Needs a source and a state of IDLE, RELEASED, ERROR or STOPPED; a prepared or playing player
     * must be stopped or released before preparing again.
     */
    public boolean canPrepare() {
        return (dataSource != null && EnumSet.of(State.IDLE, State.RELEASED, State.ERROR, State.STOPPED).contains(
                        state));
    }

    /**
     * Unlike canResume, accepts PREPARED, which is how playback first begins when
     * start-on-prepared is off.
     */
    public boolean canStart() {
        return (mediaPlayer != null && EnumSet.of(State.PREPARED, State.PLAYING, State.PAUSED,
                State.COMPLETED).contains(state));
    }

    public boolean canResume() {
        return (mediaPlayer != null && EnumSet.of(State.PLAYING, State.PAUSED,
                State.COMPLETED).contains(state));
    }

    /**
     * Discards any previous player and builds a new one, attaching fresh internal listeners and
     * reapplying the stored source, volume, looping and options. Without a surface the state is
     * left unchanged, so surfaceCreated can still pass canPrepare and begin preparing.
     */
    public void prepareAsync() throws IOException {
        if (!canPrepare()) {
            Log.e(TAG, "IjkVideoView prepareAsync error");
            return;
        }

        // Making the surface visible lets Android create it if it does not exist yet, which a
        // deferred prepare waits for.
        surfaceView.setVisibility(VISIBLE);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        mediaPlayer = new IjkMediaPlayer();

        createInternalListeners();

        mediaPlayer.setOnPreparedListener(internalPreparedListener);
        mediaPlayer.setOnSeekCompleteListener(internalSeekCompleteListener);
        mediaPlayer.setOnBufferingUpdateListener(internalBufferingUpdateListener);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);
        mediaPlayer.setOnInfoListener(internalInfoListener);

        mediaPlayer.setDataSource(dataSource);
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setLooping(looping);

        // 1 makes the player start by itself once prepared; onPrepared then only records PLAYING.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "start-on-prepared", startOnPrepared ? 1 : 0);

        // software decoding only
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "mediacodec", 0);

        if (mSurfaceHolder != null) {
            mediaPlayer.setDisplay(mSurfaceHolder);
            mediaPlayer.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
            mediaPlayer.prepareAsync();
            state = State.PREPARING;
            if (videoController != null) {
                videoController.onPreparing();
            }
        }
    }

    private void createInternalListeners() {
        internalPreparedListener = new IMediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(IMediaPlayer mp) {
                state = IjkVideoView.State.PREPARED;
                if (videoController != null) {
                    videoController.onPrepared();
                }
                for (IMediaPlayer.OnPreparedListener listener : preparedListeners) {
                    listener.onPrepared(mp);
                }
                // The player starts itself through the start-on-prepared option, so it is not
                // started again here. This overrides whatever state a listener set.
                if (startOnPrepared) {
                    onPlaybackStarted();
                }
            }
        };

        internalSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
            @Override public void onSeekComplete(IMediaPlayer mp) {
                if (videoController != null) {
                    videoController.onSeekComplete();
                }
                for (IMediaPlayer.OnSeekCompleteListener listener : seekCompleteListeners) {
                    listener.onSeekComplete(mp);
                }
            }
        };

        internalBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
            @Override public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (videoController != null) {
                    // The controller gets a fraction, the listeners the raw percent: 45 becomes
                    // 0.45f for the controller while listeners still receive 45.
                    videoController.onBufferingUpdate(1.0f * percent / 100);
                }
                for (IMediaPlayer.OnBufferingUpdateListener listener : bufferingUpdateListeners) {
                    listener.onBufferingUpdate(mp, percent);
                }
            }
        };

        internalCompletionListener = new IMediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(IMediaPlayer mp) {
                state = IjkVideoView.State.COMPLETED;
                if (videoController != null) {
                    videoController.onCompletion();
                }
                for (IMediaPlayer.OnCompletionListener listener : completionListeners) {
                    listener.onCompletion(mp);
                }
            }
        };

        internalErrorListener = new IMediaPlayer.OnErrorListener() {
            @Override public boolean onError(IMediaPlayer mp, int what, int extra) {
                state = IjkVideoView.State.ERROR;
                if (videoController != null) {
                    videoController.onError();
                }
                for (IMediaPlayer.OnErrorListener listener : errorListeners) {
                    listener.onError(mp, what, extra);
                }
                // Returning true reports the error to the player as handled.
                return true;
            }
        };

        internalInfoListener = new IMediaPlayer.OnInfoListener() {
            @Override public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                boolean ret = false;
                switch (what) {
                    // The first rendered frame reveals the video by hiding cover and overlay, then
                    // applies any seek queued by seekTo before playback.
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        coverView.setVisibility(GONE);
                        blackOverlay.setVisibility(GONE);
                        if (pendingSeekPosition != 0) {
                            mediaPlayer.seekTo(pendingSeekPosition);
                            pendingSeekPosition = 0;
                        }
                        ret = true;
                        break;
                    default:
                        break;
                }
                return ret;
            }
        };
    }

    /**
     * Plays from PREPARED, PLAYING, PAUSED or COMPLETED; in other states the call does nothing.
     */
    public void start() {
        if (canStart()) {
            mediaPlayer.start();
            onPlaybackStarted();
        }
    }

    private void onPlaybackStarted() {
        state = State.PLAYING;
        shouldShowCover = false;

        if (videoController != null) {
            // Clearing first keeps a single progress loop even if start is called again while
            // playing.
            mHandler.removeCallbacksAndMessages(null);
            scheduleProgressUpdate();
            videoController.onStarted();
        }
    }

    // reports progress every 50 ms while in a playback state
    private void scheduleProgressUpdate() {
        // The loop reschedules itself and stops once the state leaves the playback states, as
        // after an error.
        if (isInPlaybackState()) {
            updateProgress();
            mHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    scheduleProgressUpdate();
                }
            }, 50);
        }
    }

    private void updateProgress() {
        // Reports only while the player says it is playing. Example: at 15000 ms of a 60000 ms
        // video the controller receives 0.25f.
        if (mediaPlayer.isPlaying() && videoController != null) {
            long time = getCurrentPosition();
            long duration = getDuration();
            float pos = 1.0f * time / duration;
            videoController.onPlayProgress(pos);
        }
    }

    /**
     * In a playback state the seek goes to the player and the controller shows seeking; otherwise
     * the position waits in pendingSeekPosition, and a later call overwrites an earlier one.
     */
    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            if (videoController != null) {
                videoController.onSeeking();
            }
        } else {
            pendingSeekPosition = msec;
        }
    }

    /**
     * Acts only while the player reports playing, so pausing an already paused player changes
     * nothing.
     */
    public void pause() {
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                state = IjkVideoView.State.PAUSED;
                if (videoController != null) {
                    videoController.onPaused();
                }
            }
        }
    }

    /**
     * Restarts the player without touching the progress loop, which kept running while paused;
     * PREPARED is excluded, so a first start must go through start.
     */
    public void resume() {
        if (canResume()) {
            mediaPlayer.start();
            state = State.PLAYING;
            if (videoController != null) {
                videoController.onResumed();
            }
        }
    }

    /**
     * STOPPED lets canPrepare pass, and the next prepareAsync releases this player and builds a
     * new one.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            state = State.STOPPED;
            if (videoController != null) {
                videoController.onStopped();
            }
        }
    }

    /**
     * Frees the player and clears all pending handler work; RELEASED still lets prepareAsync build
     * a new player from the stored source. Does nothing when there is no player.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            state = State.RELEASED;

            if (videoController != null) {
                videoController.onReset();
            }
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
