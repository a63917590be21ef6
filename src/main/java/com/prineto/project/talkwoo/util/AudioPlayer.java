/*
 * Wraps one MediaPlayer with its own State value and prepared/dataSourceSet flags, so play and
 * pause calls that do not fit the current state are ignored. setDataSource resets the player, sets
 * the path and starts asynchronous preparation. onPrepared then sets prepared and tells the
 * listener; completion moves state to END and calls onCompleted. play2 does nothing until
 * preparation has finished, so to play at once call it from PlaybackListener.onPrepared, with the
 * listener set before setDataSource.
 */
package com.prineto.project.talkwoo.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Audio Player.
 */
public class AudioPlayer {

    public static final String TAG = AudioPlayer.class.getCanonicalName();

    public MediaPlayer mediaPlayer;

    /**
     * Set once a path is accepted; play2 refuses to start without it.
     */
    public boolean dataSourceSet;
    public boolean prepared;

    public PlaybackListener listener;

    /**
     * Tracks what this class last asked for, separately from MediaPlayer's internal state; play2
     * and pause2 branch on it.
     */
    public State state;

    public AudioPlayer() {
        resetPlayer();
    }

    public interface PlaybackListener {

        void onPrepared();

        void onCompleted();
    }

    public enum State {
        UNINITIALIZED,
        PLAY,
        STOP,
        PAUSE,
        END
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    private void onCompletion(MediaPlayer mp) {
        state = State.END;
        log("Video has ended.");
        if (listener != null) {
            listener.onCompleted();
        }
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    public final void resetPlayer() {
        // After release the field is null, so this also recreates a player, letting setDataSource
        // work again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        state = State.UNINITIALIZED;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void pause2() {
        if (state == State.PAUSE) {
            log("pause() was called but video already paused.");
            return;
        }
        if (state == State.STOP) {
            log("pause() was called but video already stopped.");
            return;
        }
        if (state == State.END) {
            log("pause() was called but video already ended.");
            return;
        }

        // State becomes PAUSE even when nothing is playing, such as before the first play2, so the
        // next play2 takes the resume branch.
        state = State.PAUSE;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void play2() {
        if (!dataSourceSet) {
            log("play() was called but data source was not set.");
            return;
        }

        if (!prepared) {
            log("play() was called but video is not prepared yet, waiting.");
            return;
        }

        if (state == State.PLAY) {
            log("play() was called but video is already playing.");
        } else if (state == State.PAUSE) {
            log("play() was called but video is paused, resuming.");
            state = State.PLAY;
            mediaPlayer.start();
        } else if (state == State.END || state == State.STOP) {
            log("play() was called but video already ended, starting over.");
            state = State.PLAY;
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } else {
            state = State.PLAY;
            mediaPlayer.start();
        }
    }

    public final void prepare() {
        try {
            mediaPlayer.setOnCompletionListener(this::onCompletion);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this::onPrepared);
        } catch (IllegalArgumentException | SecurityException ioE) {
            Log.e(TAG, ioE.getMessage());
        } catch (IllegalStateException illegalE) {
            Log.e(TAG, illegalE.toString());
        }
    }


    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setDataSource(String path) {
        resetPlayer();
        try {
            mediaPlayer.setDataSource(path);
            dataSourceSet = true;
            prepare();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }
}
