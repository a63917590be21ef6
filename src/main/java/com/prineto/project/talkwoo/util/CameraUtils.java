package com.prineto.project.talkwoo.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Utility class for certain operations related to camera.
 */

public final class CameraUtils {

    /**
     * utilities method, check the Phone has Camera hardware or not.
     *
     * @param context
     *         Context for querying PackageManager.
     * @return true if the Phone has Camera.
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    /**
     * this algorithm is used to compare the target resolution and real resolution.
     */
    public abstract static class ClosestComparator<T> implements Comparator<T> {
        private ClosestComparator() {}

        @Override
        public int compare(T lhs, T rhs) {
            return diff(lhs) - diff(rhs);
        }

        public abstract int diff(T object);
    }

    /**
     * find the most proper size.
     *
     * @param sizes
     *         The selections of Camera's Configuration
     * @param videoWidth
     *         The target record's width
     * @param videoHeight
     *         The target record's height
     * @return The most closed size.
     */
    public static Size findClosestSize(List<Size> sizes, final int videoWidth, final int
            videoHeight) {

        // Picks the size with the smallest sum of width and height differences. For a 1280x720
        // target, 1920x1080 scores 1000, 1280x960 scores 240 and 640x480 scores 880, so 1280x960
        // wins. Ties keep the earlier entry, and an empty list throws NoSuchElementException.
        return Collections.min(sizes, new ClosestComparator<Size>() {
            @Override
            public int diff(Size possible) {
                return Math.abs(videoWidth - possible.width)
                        + Math.abs(videoHeight - possible.height);
            }
        });
    }

    /**
     * create Folder to store the video file
     *
     * @param context
     *         the context
     * @return the file created, or null if storage is unavailable.
     */
    public static File createVideoFile(Context context) {
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        // The name has one-second resolution, so two calls within the same second get the same
        // display name.
        String fileName = "VID_" +
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.TAIWAN).format(new Date());
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

        String path;
        File realExternalDir;
        // From Android Q, MediaStore places the file under DCIM/talkwoo through RELATIVE_PATH.
        // Earlier versions need the folder created by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            v.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/talkwoo");
        } else {
            realExternalDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File file = new File(realExternalDir, "/talkwoo/");
            if (!file.exists() && !file.mkdirs()) {
                Log.d("ShortVideo", "failed to create directory");
                return null;
            }
        }
        Uri uri =
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        // Throws NullPointerException if the insert returns no URI or no file path.
        Cursor cursor = context.getContentResolver().query(Objects.requireNonNull(uri),
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        path = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        path = Objects.requireNonNull(path);
        return new File(path);
    }

    public static void removeAudioTracks(String srcPath, String dstPath) throws IOException {
        Movie video = MovieCreator.build(srcPath);
        List<Track> tracks = new ArrayList<>();
        for (Track track : video.getTracks()) {
            // "soun" is the MP4 handler type for audio, so every non-audio track is kept for
            // dstPath.
            if (!"soun".equals(track.getHandler())) {
                tracks.add(track);
            }
        }
        video.setTracks(tracks);
        DefaultMp4Builder mp4Builder = new DefaultMp4Builder();
        mp4Builder.build(video).writeContainer(new FileOutputStream(dstPath).getChannel());
    }

}
