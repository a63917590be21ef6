/*
 * Moves a MediaStoreData through an Android Parcel using Parceler's identity scheme. Unlike the
 * wrappers that assign fields, read gathers every value into locals first and then builds the
 * object through its @ParcelConstructor, so the instance exists only after all fields are read.
 * write and read share one field order: rowId, uri, mimeType, dateTaken, dateModified, type.
 */
package com.prineto.project.talkwoo.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MediaStoreData$$Parcelable
        implements Parcelable, ParcelWrapper<com.prineto.project.talkwoo.bean.MediaStoreData>
{

    private com.prineto.project.talkwoo.bean.MediaStoreData mediaStoreData;

    public MediaStoreData$$Parcelable(com.prineto.project.talkwoo.bean.MediaStoreData mediaStoreData)
    {
        this.mediaStoreData = mediaStoreData;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(mediaStoreData, parcel, flags, new IdentityCollection());
    }

    public static void write(com.prineto.project.talkwoo.bean.MediaStoreData mediaStoreData, Parcel parcel, int flags, IdentityCollection identitycollection)
    {
        int identity = identitycollection.getKey(mediaStoreData);
        if (identity != -1)
        {
            parcel.writeInt(identity);
            return;
        } else
        {
            parcel.writeInt(identitycollection.put(mediaStoreData));
            parcel.writeLong(mediaStoreData.rowId);
            // The Uri is written as a nested Parcelable with the same flags and is read back with
            // this class's loader.
            parcel.writeParcelable(mediaStoreData.uri, flags);
            parcel.writeString(mediaStoreData.mimeType);
            parcel.writeLong(mediaStoreData.dateTaken);
            parcel.writeLong(mediaStoreData.dateModified);
            // The enum goes out by name, or as a null string when unset; for example IMAGE is
            // written as "IMAGE".
            MediaStoreData.Type type = mediaStoreData.type;
            parcel.writeString(type == null ? null : type.name());
            return;
        }
    }

    public com.prineto.project.talkwoo.bean.MediaStoreData getParcel()
    {
        return mediaStoreData;
    }

    public static final android.os.Parcelable.Creator<com.prineto.project.talkwoo.bean.MediaStoreData$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.prineto.project.talkwoo.bean.MediaStoreData$$Parcelable>() {

        public com.prineto.project.talkwoo.bean.MediaStoreData$$Parcelable createFromParcel(Parcel parcel)
        {
            return new com.prineto.project.talkwoo.bean.MediaStoreData$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public com.prineto.project.talkwoo.bean.MediaStoreData$$Parcelable[] newArray(int i)
        {
            return new com.prineto.project.talkwoo.bean.MediaStoreData$$Parcelable[i];
        }
    };

    public static com.prineto.project.talkwoo.bean.MediaStoreData read(Parcel parcel, IdentityCollection identitycollection)
    {
        int identity = parcel.readInt();
        if (identitycollection.containsKey(identity))
        {
            // A reserved slot here means the object is referenced from within its own fields
            // before construction has finished. With constructor-based building, that loop cannot
            // be resolved.
            if (identitycollection.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.prineto.project.talkwoo.bean.MediaStoreData)identitycollection.get(identity);
        }
        // The slot stays reserved while the fields are read, because no instance exists yet to
        // place in it.
        int index = identitycollection.reserve();
        long rowId = parcel.readLong();
        Uri uri = (Uri)parcel.readParcelable(com.prineto.project.talkwoo.bean.MediaStoreData$$Parcelable.class.getClassLoader());
        String mimeType = parcel.readString();
        long dateTaken = parcel.readLong();
        long dateModified = parcel.readLong();
        String typeName = parcel.readString();
        // A null name gives a null type. Otherwise Enum.valueOf maps the name back, for example
        // "VIDEO" to VIDEO, and throws IllegalArgumentException for a name that is not in Type.
        MediaStoreData.Type type = typeName == null ? null : Enum.valueOf(MediaStoreData.Type.class, typeName);
        // The arguments follow the constructor's parameter order, not the order in which the
        // fields are declared.
        com.prineto.project.talkwoo.bean.MediaStoreData mediaStoreData = new com.prineto.project.talkwoo.bean.MediaStoreData(rowId, uri, mimeType, dateTaken, dateModified, type);
        // Fills the reserved slot and then registers the writer's identity, so later
        // back-references resolve to this instance.
        identitycollection.put(index, mediaStoreData);
        identitycollection.put(identity, mediaStoreData);
        return mediaStoreData;
    }

}
