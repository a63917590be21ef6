package com.prineto.project.talkwoo.views.textureview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;

import com.prineto.project.talkwoo.views.VideoTextureView;

import java.io.IOException;

/**
 * Plays one video file in a TextureView through a MediaPlayer, for the recorded short video.
 * setDataSource prepares the player at once; the picture is attached whenever the view's surface
 * becomes available, and the video is fitted into the view with its aspect ratio kept. Until the
 * player is prepared, the position and duration read 0 and start, pause and seekTo do nothing.
 * release frees the player; the view can't play again after it.
 */
public class TextureVideoView extends VideoTextureView {
    public static final String TAG = "TextureVideoView";

    /**
     * Playback callbacks, all on the main thread. Override the ones needed.
     */
    public static class ListenerAdapter {
        /** The video is ready: duration and seeking work from now on. */
        public void onPrepared() {
        }

        /** Playback reached the end. */
        public void onCompletion() {
        }

        /** Playback started (true) or stopped by pause, completion or an error (false). */
        public void onPlayingChanged(boolean playing) {
        }
    }

    public ListenerAdapter listener = new ListenerAdapter();
    public volatile boolean prepared;
    public float volume = 1f;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier video with the file or url at path and starts preparing it.
     */
    public void setDataSource(String path) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            listener.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            listener.onCompletion();
            listener.onPlayingChanged(false);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "播放錯誤 what=" + what + " extra=" + extra);
            prepared = false;
            listener.onPlayingChanged(false);
            return true;
        });
        mediaPlayer.setVolume(volume, volume);
        attach(mediaPlayer);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "無法開啟影片：" + path, e);
        }
    }

    public void setListener(ListenerAdapter listener) {
        this.listener = listener != null ? listener : new ListenerAdapter();
    }

    /**
     * 0 mutes, 1 is full volume; kept for a video set later too.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void start() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            listener.onPlayingChanged(true);
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            listener.onPlayingChanged(false);
        }
    }

    /**
     * Safe from any thread: a player released meanwhile reads as not playing.
     */
    public boolean isPlaying() {
        MediaPlayer player = mediaPlayer;
        try {
            return prepared && player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Milliseconds.
     */
    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Milliseconds; 0 until prepared.
     */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Milliseconds; 0 until prepared.
     */
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Stops and frees the player.
     */
    public void release() {
        releasePlayer();
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            boolean wasPlaying = isPlaying();
            mediaPlayer.release();
            mediaPlayer = null;
            if (wasPlaying) {
                listener.onPlayingChanged(false);
            }
        }
        prepared = false;
        videoWidth = 0;
        videoHeight = 0;
    }
}
