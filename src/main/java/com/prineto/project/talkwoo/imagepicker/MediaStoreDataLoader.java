/*
 * Loads JPEG images and MP4 videos from the device media store on a background thread, optionally
 * limited to one bucket, and returns them newest first. loadInBackground picks image, video or
 * both queries from the filter value; each query builds its selection and arguments from bucketId,
 * reads the cursor into MediaStoreData items and closes it. While the loader is started, a content
 * observer on both media URIs forces a reload when media changes, and it is removed on abandon or
 * reset.
 */
package com.prineto.project.talkwoo.imagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.prineto.project.talkwoo.bean.MediaStoreData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreDataLoader extends AsyncTaskLoader<List<MediaStoreData>> {

    /**
     * Only these four columns are read; query looks up each of them by name, so any column it asks
     * for must be listed here.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE
    };

    /**
     * Placeholders are filled in order: MIME type, then a lower and an upper size bound in bytes.
     */
    private static final String IMAGE_SELECTION =
            String.format("%s = ? AND %s > ? AND %s < ?", MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.SIZE);

    /**
     * Allows only "image/jpeg" files bigger than 0 and smaller than 20 * 1024 * 1024 = 20971520
     * bytes.
     */
    private static final String[] IMAGE_SELECTION_ARGS = {"image/jpeg",
            "0",
            Integer.toString(20 * 1024 * 1024)};

    private static final String IMAGE_BY_BUCKET_SELECTION =
            String.format("%s = ? AND %s = ? AND %s > ? AND %s < ?",
                    MediaStore.MediaColumns.BUCKET_ID,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.SIZE);

    /**
     * Placeholder order is MIME type, maximum duration, minimum size and maximum size;
     * getVideoSelectionArgs must build its array in the same order.
     */
    private static final String VIDEO_SELECTION =
            String.format("%s = ? AND %s < ? AND %s > ? AND %s < ?",
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.SIZE);

    private static final String[] VIDEO_SELECTION_ARGS = {"video/mp4",
            "31000",
            "0",
            Integer.toString(100 * 1024 * 1024)};

    private static final String VIDEO_BY_BUCKET_SELECTION =
            String.format("%s = ? AND %s = ? AND %s < ? AND %s > ? AND %s < ?",
                    MediaStore.MediaColumns.BUCKET_ID,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.SIZE);

    /**
     * A bucketId of "-1" means no bucket filter. For example, "-1" with duration 30000 gives
     * {"video/mp4", "30000", "0", "104857600"}, which matches VIDEO_SELECTION. Any other id is put
     * in front to fill the extra BUCKET_ID placeholder of VIDEO_BY_BUCKET_SELECTION.
     */
    private static String[] getVideoSelectionArgs(String bucketId, int duration) {
        if ("-1".equals(bucketId)) {
            return new String[]{
                    "video/mp4",
                    String.valueOf(duration),
                    "0",
                    Integer.toString(100 * 1024 * 1024)
            };
        } else {
            return new String[]{
                    bucketId,
                    "video/mp4",
                    String.valueOf(duration),
                    "0",
                    Integer.toString(100 * 1024 * 1024)
            };
        }
    }

    /**
     * Follows the same "-1" rule as the video arguments. The shared IMAGE_SELECTION_ARGS array is
     * returned for all buckets, while a specific bucket gets a new array that starts with its id.
     */
    private static String[] getImageSelectionArgs(String bucketId) {
        if ("-1".equals(bucketId)) {
            return IMAGE_SELECTION_ARGS;
        } else {
            return new String[]{
                    bucketId,
                    "image/jpeg",
                    "0",
                    Integer.toString(20 * 1024 * 1024)
            };
        }
    }

    private static String getImageSelection(String bucketId) {
        if ("-1".equals(bucketId)) {
            return IMAGE_SELECTION;
        } else {
            return IMAGE_BY_BUCKET_SELECTION;
        }
    }

    private static String getVideoSelection(String bucketId) {
        if ("-1".equals(bucketId)) {
            return VIDEO_SELECTION;
        } else {
            return VIDEO_BY_BUCKET_SELECTION;
        }
    }

    /**
     * The arguments are reversed so that the larger dateTaken sorts first; Long.compare avoids the
     * overflow that subtracting two longs could cause.
     */
    private static int compareByDateTakenDesc(MediaStoreData m1, MediaStoreData m2) {
        return Long.compare(m2.getDateTaken(), m1.getDateTaken());
    }


    /**
     * A single observer instance is registered on both media URIs, so one unregister call removes
     * it from both.
     */
    private final ForceLoadContentObserver forceLoadContentObserver = new ForceLoadContentObserver();

    private List<MediaStoreData> cached;
    /**
     * Guards registration so that repeated onStartLoading calls do not register the same observer
     * more than once.
     */
    private boolean observerRegistered = false;
    private String bucketId;
    private int filter;
    private int duration;

    public MediaStoreDataLoader(@NonNull Context context, String bucketId, int filter, int duration) {
        super(context);
        this.bucketId = bucketId;
        this.filter = filter;
        this.duration = duration;
    }

    /**
     * Returns an empty, mutable list when the resolver gives no cursor. The list is an ArrayList,
     * so callers may add to it.
     */
    @NonNull
    private List<MediaStoreData> query(Uri contentUri, final String[] projection, String selection,
                                       String[] selectionArgs, String sortBy, String idColumn,
                                       String dateTakenColumn, String dateModifiedColumn,
                                       String mimeTypeColumn, MediaStoreData.Type type) {
        final List<MediaStoreData> content = new ArrayList<>();

        // Each query is sorted on its own, newest first by sortBy; merging images and videos
        // therefore needs a separate sort.
        final Cursor cursor = getContext().getContentResolver().query(contentUri, projection,
                selection, selectionArgs, sortBy + " DESC");
        if (cursor == null) {
            return content;
        }

        try {
            final int idColumnIndex = cursor.getColumnIndexOrThrow(idColumn);
            final int dateTakenColumnIndex = cursor.getColumnIndexOrThrow(dateTakenColumn);
            final int dateModifiedColumnIndex = cursor.getColumnIndexOrThrow(dateModifiedColumn);

            int mimeTypeColumnIndex = cursor.getColumnIndex(mimeTypeColumn);

            while (cursor.moveToNext()) {
                final long id = cursor.getLong(idColumnIndex);
                final long dateTaken = cursor.getLong(dateTakenColumnIndex);
                final String mimeType = cursor.getString(mimeTypeColumnIndex);
                final long dateModified = cursor.getLong(dateModifiedColumnIndex);

                // Builds each item's content URI by appending the row id, so id 42 becomes the
                // collection URI followed by "/42".
                final Uri uri = Uri.withAppendedPath(contentUri, Long.toString(id));

                content.add(new MediaStoreData(id, uri, mimeType, dateTaken, dateModified, type));
            }
        } finally {
            cursor.close();
        }
        return content;
    }

    @NonNull
    private List<MediaStoreData> queryImages() {
        return query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                getImageSelection(bucketId),
                getImageSelectionArgs(bucketId),
                MediaStore.MediaColumns.DATE_TAKEN,
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATE_TAKEN,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStoreData.Type.IMAGE);
    }

    @NonNull
    private List<MediaStoreData> queryVideos() {
        return query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                getVideoSelection(bucketId),
                getVideoSelectionArgs(bucketId, duration),
                MediaStore.MediaColumns.DATE_TAKEN,
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATE_TAKEN,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStoreData.Type.VIDEO);
    }


    /**
     * Uses notifyForDescendants false, so the observer reacts to notifications on the collection
     * URIs themselves.
     */
    private void registerContentObserver() {
        if (!observerRegistered) {
            ContentResolver contentResolver = getContext().getContentResolver();
            contentResolver
                    .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            false,
                            forceLoadContentObserver);
            contentResolver
                    .registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            false,
                            forceLoadContentObserver);
            observerRegistered = true;
        }
    }

    /**
     * The flag is cleared before unregistering, so calling this twice through onAbandon and
     * onReset makes only one unregister call.
     */
    private void unregisterContentObserver() {
        if (observerRegistered) {
            observerRegistered = false;
            getContext().getContentResolver().unregisterContentObserver(forceLoadContentObserver);
        }
    }

    /**
     * Handles a request to abandon the Loader.
     */
    @Override
    public void onAbandon() {
        super.onAbandon();

        unregisterContentObserver();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    public void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'cached'.
        cached = null;

        unregisterContentObserver();
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    public void onStartLoading() {
        if (cached != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(cached);
        }

        // Reading the flag also clears it, so a change the observer saw while the loader was
        // stopped leads to exactly one reload here.
        boolean contentChanged = takeContentChanged();

        if (contentChanged || cached == null) {
            // If the data has changed since the last time it was loaded or is not currently
            // available, start a load.
            forceLoad();
        }

        // Begin monitoring the underlying data source.
        registerContentObserver();
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void deliverResult(List<MediaStoreData> data) {
        if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the data.
            // This can happen when the Loader is reset while an asynchronous query is working in the
            // background. That is, when the background thread finishes its work and attempts to
            // deliver the results to the client, it will see here that the Loader has been reset and
            // discard any resources associated with the new data as necessary.
            return;
        }

        // Results that arrive while the loader is stopped are neither delivered nor kept.
        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the client. The superclass
            // method does this for us.
            super.deliverResult(data);
        }
    }

    /**
     * Implements the core asynchronous load logic.
     */
    @Override
    public List<MediaStoreData> loadInBackground() {
        // A filter of 1 loads only images and 2 only videos; any other value loads both.
        if (filter == 1) {
            return queryImages();
        } else if (filter == 2) {
            return queryVideos();
        } else {
            final List<MediaStoreData> content = queryImages();
            content.addAll(queryVideos());

            // Collections.sort is stable, so an image and a video with the same dateTaken keep
            // images ahead of videos. Otherwise, for example, a video taken at 300 goes before an
            // image taken at 200.
            Collections.sort(content, MediaStoreDataLoader::compareByDateTakenDesc);

            return content;
        }
    }
}
