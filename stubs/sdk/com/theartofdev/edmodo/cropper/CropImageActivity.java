/*
 * Replacement for Android-Image-Cropper 2.8's CropImageActivity (not served here): it really crops,
 * with no screen. It reads the source Uri (content or file), decodes it upright (EXIF orientation),
 * takes the crop window the library would first show (the image inset by the padding ratio, then
 * the largest centred rectangle of the asked aspect ratio, or all of it when none is asked),
 * writes that part as a JPEG into the app's cache dir and finishes with RESULT_OK and a
 * CropImage.ActivityResult whose getUri() is the file Uri of the JPEG. A source it cannot read
 * ends with RESULT_CANCELED.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final String TAG = "CropImageActivity";
    /** Larger sources are decoded subsampled, so that neither side is above this. */
    private static final int MAX_DECODE_SIDE = 4096;
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bundle options = intent.getBundleExtra(CropImage.EXTRA_OPTIONS);
        if (options == null) {
            options = new Bundle();
        }
        CharSequence title = options.getCharSequence(CropImage.OPT_ACTIVITY_TITLE);
        if (title != null) {
            setTitle(title);
        }
        try {
            Uri cropped = crop(source, options);
            Intent data = new Intent();
            data.putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(source, cropped));
            setResult(RESULT_OK, data);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot crop " + source, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Uri crop(Uri source, Bundle options) throws IOException {
        if (source == null) {
            throw new IOException("no source Uri");
        }
        Bitmap image = decodeUpright(source);
        Rect window = cropWindow(image.getWidth(), image.getHeight(),
                options.getFloat(CropImage.OPT_PADDING_RATIO, 0.1f),
                options.getBoolean(CropImage.OPT_FIX_ASPECT_RATIO, false),
                options.getInt(CropImage.OPT_ASPECT_X, 1),
                options.getInt(CropImage.OPT_ASPECT_Y, 1));
        Bitmap cropped = Bitmap.createBitmap(image, window.left, window.top, window.width(), window.height());

        File out = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                throw new IOException("cannot write " + out);
            }
        }
        return Uri.fromFile(out);
    }

    /** The image, subsampled if it is very large, turned as its EXIF orientation says. */
    private Bitmap decodeUpright(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + source);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (bounds.outWidth / decode.inSampleSize > MAX_DECODE_SIDE
                || bounds.outHeight / decode.inSampleSize > MAX_DECODE_SIDE) {
            decode.inSampleSize *= 2;
        }
        Bitmap image;
        try (InputStream in = open(source)) {
            image = BitmapFactory.decodeStream(in, null, decode);
        }
        if (image == null) {
            throw new IOException("cannot decode " + source);
        }

        Matrix orientation = exifOrientation(source);
        if (orientation.isIdentity()) {
            return image;
        }
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), orientation, true);
    }

    /** The turn and mirror that make the image upright; identity when it has no EXIF orientation. */
    private Matrix exifOrientation(Uri source) {
        Matrix matrix = new Matrix();
        int orientation;
        try (InputStream in = open(source)) {
            orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            return matrix;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                break;
        }
        return matrix;
    }

    /**
     * The image inset by paddingRatio on each side; with a fixed aspect ratio, the largest
     * rectangle of that ratio centred in it.
     */
    static Rect cropWindow(int width, int height, float paddingRatio, boolean fixAspectRatio,
                           int aspectX, int aspectY) {
        int insetX = Math.round(width * paddingRatio);
        int insetY = Math.round(height * paddingRatio);
        Rect window = new Rect(insetX, insetY, width - insetX, height - insetY);
        if (fixAspectRatio && aspectX > 0 && aspectY > 0) {
            int w = window.width();
            int h = window.height();
            if ((long) w * aspectY > (long) h * aspectX) {
                w = (int) ((long) h * aspectX / aspectY);
            } else {
                h = (int) ((long) w * aspectY / aspectX);
            }
            w = Math.max(w, 1);
            h = Math.max(h, 1);
            int left = window.left + (window.width() - w) / 2;
            int top = window.top + (window.height() - h) / 2;
            window.set(left, top, left + w, top + h);
        }
        if (window.isEmpty()) {
            window.set(0, 0, width, height);
        }
        return window;
    }

    private InputStream open(Uri source) throws IOException {
        if ("file".equals(source.getScheme())) {
            return new FileInputStream(source.getPath());
        }
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("cannot open " + source);
        }
        return in;
    }
}
