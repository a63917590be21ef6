package com.prineto.project.talkwoo.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

/**
 * A TextureView that shows a MediaPlayer's picture: it hands the player its surface whenever the
 * surface exists (and drawing isn't paused), and scales the picture back to the video's aspect
 * ratio, centred: fitted inside the view, or filling it (cropping the overflow) with fitFullView.
 */
public abstract class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public volatile MediaPlayer mediaPlayer;
    public Surface surface;
    public boolean fitFullView;
    public int videoWidth;
    public int videoHeight;

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** Whether the picture is kept off the view for now. */
    protected boolean isRenderingPaused() {
        return false;
    }

    /** Follows the player's video size and gives it the surface if it can draw now. */
    protected void attach(MediaPlayer player) {
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            updateTransform();
        });
        if (surface != null && !isRenderingPaused()) {
            player.setSurface(surface);
        }
    }

    /**
     * A TextureView stretches the picture over the whole view; this scales it back: the smaller
     * scale to fit, the larger one to fill.
     */
    public void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float scaleX = (float) viewWidth / videoWidth;
        float scaleY = (float) viewHeight / videoHeight;
        float scale = fitFullView ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null && !isRenderingPaused()) {
            mediaPlayer.setSurface(surface);
        }
        updateTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
