/*
 * Describes one media store row: its id, Uri, MIME type, taken and modified date values, and
 * whether it is a video or an image. Parceler builds it through the six-argument
 * @ParcelConstructor. The two-argument constructor sets only uri and mimeType, leaving rowId and
 * both dates at 0 and type null.
 */
package com.prineto.project.talkwoo.bean;

import android.net.Uri;

import androidx.annotation.Keep;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

@Parcel @Keep
public class MediaStoreData
{
    public enum Type {
        VIDEO, IMAGE
    }

    public long rowId;
    public Uri uri;
    public long dateTaken;
    public long dateModified;
    public String mimeType;
    public Type type;

    public String getMimeType() {
        return mimeType;
    }

    public Uri getUri() {
        return uri;
    }

    public Type getType() {
        return type;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public long getRowId() {
        return rowId;
    }

    public MediaStoreData(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    @ParcelConstructor
    public MediaStoreData(long rowId, Uri uri, String mimeType, long dateTaken, long dateModified, Type type) {
        this.rowId = rowId;
        this.uri = uri;
        this.dateModified = dateModified;
        this.mimeType = mimeType;
        this.type = type;
        this.dateTaken = dateTaken;
    }
}
