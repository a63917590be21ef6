package app.glide.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs a picture: it is first scaled down by sampling (5 gives a fifth
 * of the width and height), then blurred in Java with a stack blur of the given radius in pixels
 * of the small bitmap. The result keeps the small size; the view scales it back up, which adds to
 * the blur. Two instances with the same radius and sampling are equal, so Glide's caches share
 * their results.
 */
public class BlurTransformation extends BitmapTransformation {
    public static final String ID = "app.glide.blur.BlurTransformation.1";
    public static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

    public int radius;
    public int sampling;

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int sample = Math.max(1, sampling);
        int width = Math.max(1, toTransform.getWidth() / sample);
        int height = Math.max(1, toTransform.getHeight() / sample);

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sample, 1f / sample);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        canvas.setBitmap(null);

        stackBlur(bitmap, radius);
        return bitmap;
    }

    /**
     * Blurs bitmap in place with Mario Klingemann's stack blur: a horizontal then a vertical pass,
     * each weighting the pixels within radius by a triangle. Alpha is blurred like the colours.
     * A radius below 1 leaves the bitmap as it is.
     */
    public static void stackBlur(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int[] line = new int[Math.max(w, h)];
        int[] out = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            System.arraycopy(pixels, y * w, line, 0, w);
            blurLine(line, out, w, radius);
            System.arraycopy(out, 0, pixels, y * w, w);
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                line[y] = pixels[y * w + x];
            }
            blurLine(line, out, h, radius);
            for (int y = 0; y < h; y++) {
                pixels[y * w + x] = out[y];
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * One pass over length pixels of in, written to out. Pixels past either end repeat the edge
     * pixel. Each output is the sum of the neighbours at distance d weighted (radius + 1 - d),
     * divided by (radius + 1)² and rounded; the sums are kept running, so the cost doesn't grow
     * with the radius.
     */
    public static void blurLine(int[] in, int[] out, int length, int radius) {
        int div = (radius + 1) * (radius + 1);
        // Running weighted sums, and the sums of the rising (incoming) and falling (outgoing) halves.
        long[] sum = new long[4];
        long[] inSum = new long[4];
        long[] outSum = new long[4];

        for (int i = -radius; i <= radius; i++) {
            int p = in[clamp(i, length)];
            int weight = radius + 1 - Math.abs(i);
            for (int c = 0; c < 4; c++) {
                int v = (p >>> (c * 8)) & 0xff;
                sum[c] += (long) v * weight;
                if (i > 0) {
                    inSum[c] += v;
                } else {
                    outSum[c] += v;
                }
            }
        }

        for (int x = 0; x < length; x++) {
            int pixel = 0;
            for (int c = 0; c < 4; c++) {
                pixel |= (int) ((sum[c] + div / 2) / div) << (c * 8);
            }
            out[x] = pixel;

            // Slide the window one pixel: the left half loses its oldest pixel and the right half
            // takes in the next one; the centre pixel moves from the right half to the left.
            int leaving = in[clamp(x - radius, length)];
            int entering = in[clamp(x + radius + 1, length)];
            int centre = in[clamp(x + 1, length)];
            for (int c = 0; c < 4; c++) {
                int shift = c * 8;
                sum[c] -= outSum[c];
                outSum[c] -= (leaving >>> shift) & 0xff;
                inSum[c] += (entering >>> shift) & 0xff;
                sum[c] += inSum[c];
                int centreValue = (centre >>> shift) & 0xff;
                outSum[c] += centreValue;
                inSum[c] -= centreValue;
            }
        }
    }

    public static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return radius == other.radius && sampling == other.sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(sampling).array());
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
