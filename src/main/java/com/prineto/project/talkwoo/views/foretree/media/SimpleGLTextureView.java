package com.prineto.project.talkwoo.views.foretree.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;

import com.prineto.project.talkwoo.views.VideoTextureView;

import java.io.IOException;

/**
 * Video player view of the galleries: a TextureView showing a MediaPlayer. setVideoSource makes a
 * new player for the url, hands it to the initialize callback, and hands it to the prepared
 * callback once it can play; starting it is the caller's part. The picture fits inside the view,
 * or fills it (cropping the overflow) with setFitFullView(true). pauseRendering detaches the
 * picture from the player and resumeRendering attaches it again; stopPlayback frees the player.
 */
public class SimpleGLTextureView extends VideoTextureView {
    public static final String TAG = "SimpleGLTextureView";

    /**
     * Gets each new player before its source is set, to add listeners to it.
     */
    public interface PlayerInitializeCallback {
        void onPlayerInitialized(MediaPlayer mediaPlayer);
    }

    /**
     * Gets the player once its source is prepared and it can start.
     */
    public interface VideoPreparedCallback {
        void onPrepared(MediaPlayer mediaPlayer);
    }

    public PlayerInitializeCallback playerInitializeCallback;
    public boolean renderingPaused;

    public SimpleGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isRenderingPaused() {
        return renderingPaused;
    }

    /**
     * true: the video covers the whole view, cropped at two sides; false: it is shown whole.
     */
    public void setFitFullView(boolean fitFullView) {
        this.fitFullView = fitFullView;
        updateTransform();
    }

    public void setPlayerInitializeCallback(PlayerInitializeCallback callback) {
        this.playerInitializeCallback = callback;
    }

    /**
     * Stops any earlier video and prepares url in a new player; preparedCallback gets it when
     * ready. A url that can't be opened is logged and never prepares.
     */
    public void setVideoSource(String url, VideoPreparedCallback preparedCallback) {
        stopPlayback();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp == mediaPlayer && preparedCallback != null) {
                preparedCallback.onPrepared(mp);
            }
        });
        if (playerInitializeCallback != null) {
            playerInitializeCallback.onPlayerInitialized(player);
        }
        attach(player);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "無法開啟影片：" + url, e);
        }
    }

    /**
     * Stops and frees the player, if there is one.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * The player keeps going, but draws nothing into the view until resumeRendering.
     */
    public void pauseRendering() {
        renderingPaused = true;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
    }

    public void resumeRendering() {
        renderingPaused = false;
        if (mediaPlayer != null && surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * A view that leaves the window (a recycled gallery page) frees its player.
     */
    @Override
    public void onDetachedFromWindow() {
        stopPlayback();
        super.onDetachedFromWindow();
    }
}
