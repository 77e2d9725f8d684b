package com.welvavan.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one sound at a time, such as a ring preview, from a URL or file path. Starting a new
 * sound stops the one playing.
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    private static AudioPlayer instance;

    private MediaPlayer player;

    private AudioPlayer() {
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
    }

    public static synchronized AudioPlayer getInstance() {
        return instance;
    }

    /**
     * Prepares in the background and starts once ready.
     */
    public synchronized void play(String source) {
        release();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + source, e);
            release();
        }
    }

    public synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
