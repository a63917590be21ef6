/*
 * Shows a Camera preview on a TextureView. The constructor registers the view as its own surface
 * listener. When the surface becomes available, the view stores the texture, applies a scaling
 * matrix built from the preview size, then binds the camera to the texture and starts the preview.
 * The caller must pass an already opened camera, and failures while binding or starting are only
 * logged. Size changes are logged but do not recompute the transform.
 */
package app.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;

public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    public Context context;
    public Camera camera;
    public SurfaceTexture surfaceTexture;

    /**
     * Preview size in pixels, kept as float so the ratios in updateTransform use floating-point
     * division.
     */
    public float previewWidth;
    public float previewHeight;

    public CameraTextureView(Context context, Camera camera, int previewWidth, int previewHeight) {
        super(context);

        this.context = context;
        this.camera = camera;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;

        setSurfaceTextureListener(this);
    }

    // Undo the default stretch to the view, then scale up so the preview fills the view with its own aspect ratio.
    public final void updateTransform() {
        float viewWidth = this.getWidth();
        float viewHeight = this.getHeight();

        // Pivot for both scale steps is the view centre, truncated to whole pixels, so a
        // 1081-pixel-wide view pivots at x = 540.
        int originalWidth = (int) (viewWidth / 2.0f);
        int originalHeight = (int) (viewHeight / 2.0f);
        float scaleX, scaleY;
        scaleX = this.previewWidth / viewWidth;
        scaleY = this.previewHeight / viewHeight;
        Matrix matrix = new Matrix();
        matrix.preScale(scaleX, scaleY, originalWidth, originalHeight);
        // Taking the larger ratio makes the preview cover the view and crop the overflow. Example:
        // a 1280x720 preview in a 1080x1920 view is first mapped back to 1280x720, then scaled by
        // max(0.844, 2.667) = 2.667 to 3413x1920, so only the sides are cut off.
        float scale = Math.max(viewWidth / this.previewWidth, viewHeight / this.previewHeight);
        matrix.postScale(scale, scale, originalWidth, originalHeight);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.i("TextureCameraView", "onSurfaceTextureAvailable...");
        this.surfaceTexture = surfaceTexture;

        updateTransform();

        try {
            this.camera.setPreviewTexture(this.surfaceTexture);
            this.camera.startPreview();
            Log.d("TextureCameraView", "Camera preview started.");
        } catch (Exception e) {
            Log.e("TextureCameraView", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.i("TextureCameraView", "onSurfaceTextureDestroyed...");
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.i("TextureCameraView", "onSurfaceTextureSizeChanged...");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
