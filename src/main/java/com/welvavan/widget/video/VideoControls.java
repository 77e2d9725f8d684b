/*
 * Declares playback controls that are fed duration, position, buffered progress, play state and
 * cue points from outside, and that report user seeking to listeners added through addListener.
 */
package com.welvavan.widget.video;

import android.support.annotation.Nullable;

public interface VideoControls {
    void addListener(VideoControlsListener listener);

    void removeListener(VideoControlsListener listener);

    void setPlayState(int playState);

    void setDuration(long duration);

    void setCurrentPosition(long currentPosition);

    void setSecondaryProgress(long secondaryProgress);

    void setBufferedPosition(long bufferedPosition);

    void setCuePoints(@Nullable long[] cuePointsUs, @Nullable boolean[] playedCuePoints, int cuePointCount);

    void setEnabled(boolean enabled);

    /**
     * Each callback receives the controls that raised it along with the seek position.
     */
    public interface VideoControlsListener {
        void onSeekStarted(VideoControls videoControls, long seekPosition);

        void onSeekChanged(VideoControls videoControls, long seekPosition, boolean canceled);

        void onSeekStopped(VideoControls videoControls, long seekPosition);
    }
}
