package com.prineto.project.talkwoo.bean;

import android.database.Cursor;

/**
 * One album (MediaStore bucket) of the image picker: a row of the cursor that
 * MediaStoreBucketLoader builds, with the columns _id, bucket_id, bucket_display_name, uri
 * (the cover, the newest item) and count. The leading "全部" row has the id "-1".
 */
public class Bucket {

    public String id;
    public String displayName;
    public String coverPath;
    public int count;

    public Bucket(String id, String displayName, String coverPath, int count) {
        this.id = id;
        this.displayName = displayName;
        this.coverPath = coverPath;
        this.count = count;
    }

    /**
     * Reads the row the cursor stands on; it doesn't move the cursor. A count that isn't a
     * number (the loader writes "null" for a bucket it didn't count) reads as 0.
     */
    public static Bucket valueOf(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndexOrThrow("bucket_id"));
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
        String coverPath = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
        int count;
        try {
            count = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("count")));
        } catch (NumberFormatException e) {
            count = 0;
        }
        return new Bucket(id, displayName, coverPath, count);
    }

    /**
     * The bucket_id, which the media loader filters on; "-1" stands for all media.
     */
    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The cover's content uri as a string; "" for the all-media row when there is no media.
     */
    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }
}
