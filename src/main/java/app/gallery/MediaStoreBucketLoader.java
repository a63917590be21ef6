/*
 * Loads the device's media files from MediaStore and turns them into one cursor of album rows for
 * a picker. createLoader picks a selection, JPEG images, MP4 videos or both, each with size and
 * duration limits; the base CursorLoader runs the query newest first, and loadInBackground then
 * counts files per bucket, keeps the first row of each bucket as its cover, and puts a synthetic
 * all-media row in front. The returned MergeCursor closes the underlying media cursor when it is
 * closed itself.
 */
package app.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 指的是 bucket , 也就是資料夾.
 */
public class MediaStoreBucketLoader extends CursorLoader {

    /**
     * Both are the string -1 and mark the leading all-media row in the _id and bucket_id columns.
     */
    public static final String ALL_ID = String.valueOf(-1);
    public static final String ALL_BUCKET_ID = String.valueOf(-1);

    public static final Uri EXTERNAL_URI = MediaStore.Files.getContentUri("external");

    /**
     * Columns of the rows this loader returns, in the order addRow fills them; count is the number
     * of matching files in that bucket.
     */
    public static final String[] BUCKET_PROJECTION = new String[]{
            "_id",
            "bucket_id",
            "bucket_display_name",
            "uri",
            "count"
    };

    /**
     * Columns requested from MediaStore; _id, bucket_id and bucket_display_name are what
     * loadInBackground reads back.
     */
    public static final String[] ITEM_PROJECTION = new String[]{
            "_id",
            "bucket_id",
            "bucket_display_name"
    };

    /**
     * A row matches either branch: a JPEG image of non-zero size under 20971520 bytes (20 MiB), or
     * an MP4 video of non-zero size under 104857600 bytes (100 MiB) with a duration under 31000
     * ms.
     */
    public static final String IMAGE_AND_VIDEO_SELECTION = String.format(
            "( %s = ? AND %s = ? AND %s < 20971520 AND %s > 0) OR ( %s = ? AND %s = ? AND %s < 104857600 AND %s > 0 AND %s < 31000)",
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION
    );

    /**
     * Fill the four placeholders in order, media type then MIME type for each branch, so this
     * order must match the selection text.
     */
    public static final String[] IMAGE_AND_VIDEO_ARGS = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            "image/jpeg",
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
            "video/mp4"
    };

    public static final String IMAGE_SELECTION = String.format(
            "%s = ? AND %s = ? AND %s < 20971520 AND %s > 0",
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.SIZE
    );

    public static final String[] IMAGE_ARGS = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            "image/jpeg"
    };

    /**
     * The video-only filter allows durations under 11000 ms, shorter than the 31000 ms limit of
     * the combined filter.
     */
    public static final String VIDEO_SELECTION = String.format(
            "%s = ? AND %s = ? AND %s < 104857600 AND %s > 0 AND %s < 11000",
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION
    );

    public static final String[] VIDEO_ARGS = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
            "video/mp4"
    };

    public MediaStoreBucketLoader(@NonNull Context context, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Sorting by DATE_TAKEN descending makes the first row met for each bucket in
        // loadInBackground that bucket's newest item, which becomes its cover.
        super(context, EXTERNAL_URI, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_TAKEN + " DESC");
    }

    // type 1: images only, 2: videos only, anything else: both
    public static CursorLoader createLoader(Context context, int type) {
        CursorLoader loader = null;
        if (type == 1) {
            loader = new MediaStoreBucketLoader(context, ITEM_PROJECTION, IMAGE_SELECTION, IMAGE_ARGS);
        }else if(type == 2) {
            loader = new MediaStoreBucketLoader(context, ITEM_PROJECTION, VIDEO_SELECTION, VIDEO_ARGS);
        } else {
            loader = new MediaStoreBucketLoader(context, ITEM_PROJECTION, IMAGE_AND_VIDEO_SELECTION, IMAGE_AND_VIDEO_ARGS);
        }
        return loader;
    }

    /**
     * Walks from the cursor's current position to the end, so it must run on an unmoved cursor and
     * leaves it past the last row, which is why loadInBackground calls moveToFirst afterwards.
     * Example: rows in buckets 7, 7, 9 give {7=2, 9=1}.
     */
    public final Map<Integer, Integer> countByBucket(@NonNull Cursor cursor) {
        Map<Integer, Integer> map = new HashMap<>();
        while (cursor.moveToNext()) {
            // BUCKET_ID must be in the projection, or getColumnIndex returns -1; ITEM_PROJECTION
            // includes it.
            int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));
            Integer count = map.get(bucketId);
            count = count == null ? 1 : count + 1;
            map.put(bucketId, count);
        }
        return map;
    }


    public final Uri getItemUri(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        // Appends the row's _id to the external files Uri, e.g. id 42 gives EXTERNAL_URI followed
        // by /42.
        return ContentUris.withAppendedId(EXTERNAL_URI, id);
    }

    @Override
    public Cursor loadInBackground() {
        // Runs the MediaStore query set up in the constructor; if it returns null, only the
        // all-media row is produced, with a count of 0.
        Cursor mediaCursor = super.loadInBackground();
        MatrixCursor bucketCursor = new MatrixCursor(BUCKET_PROJECTION);
        MatrixCursor allCursor = new MatrixCursor(BUCKET_PROJECTION);

        Uri firstItemUri = null;
        int allCount = 0;

        if (mediaCursor != null) {
            Map<Integer, Integer> countMap = countByBucket(mediaCursor);

            if (mediaCursor.moveToFirst()) {
                // The first row overall is the newest matching item and becomes the cover of the
                // all-media row.
                firstItemUri = getItemUri(mediaCursor);
                // bucket do not allow duplicate
                Set<Integer> bucketIds = new HashSet<>();

                do {
                    int bucketId = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));
                    // Later rows of a seen bucket are skipped; continue in a do-while still
                    // evaluates moveToNext, so the loop advances.
                    if (bucketIds.contains(bucketId)) continue;

                    int id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    String title = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                    Uri uri = getItemUri(mediaCursor);
                    Integer count = countMap.get(bucketId);
                    // Each bucket's count is added once, so allCount equals the total number of
                    // rows, e.g. 2 + 1 = 3 for buckets {7=2, 9=1}.
                    allCount += count != null ? count : 0;

                    bucketCursor.addRow(new String[]{
                            String.valueOf(id),
                            String.valueOf(bucketId),
                            title,
                            uri.toString(),
                            String.valueOf(count)
                    });

                    bucketIds.add(bucketId);

                } while (mediaCursor.moveToNext());
            }
        }

        String allImageUrl = firstItemUri != null ? firstItemUri.toString() : "";

        // Leading row that stands for all media
        allCursor.addRow(new String[]{
                ALL_ID,
                ALL_BUCKET_ID,
                "全部",
                allImageUrl,
                String.valueOf(allCount)
        });

        // The all-media row comes first, so position 0 is always that row, even with no media.
        // mediaCursor carries the loader's content observer, so it stays open while these rows are
        // shown and is closed with them.
        return new MergeCursor(new Cursor[]{allCursor, bucketCursor}) {
            @Override
            public void close() {
                super.close();
                if (mediaCursor != null) {
                    mediaCursor.close();
                }
            }
        };
    }
}
