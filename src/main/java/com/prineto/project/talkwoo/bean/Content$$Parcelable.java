/*
 * Packs a Content into an Android Parcel and rebuilds it, following the Parceler wrapper pattern.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the static write
 * and read. These two must visit the same fields in the same order, because the parcel carries no
 * field names. Every object is preceded by an integer identity, so an instance seen twice in one
 * pass is written once and read back as the same reference.
 */
package com.prineto.project.talkwoo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Content$$Parcelable
        implements Parcelable, ParcelWrapper<com.prineto.project.talkwoo.bean.Content>
{

    private com.prineto.project.talkwoo.bean.Content content;

    public Content$$Parcelable(com.prineto.project.talkwoo.bean.Content content)
    {
        this.content = content;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(content, parcel, flags, new IdentityCollection());
    }

    public static void write(com.prineto.project.talkwoo.bean.Content content, Parcel parcel, int flags, IdentityCollection identitycollection)
    {
        // getKey yields -1 for an object not yet written in this pass. Any other value means the
        // object is already in the parcel, so only its identity is written as a back-reference.
        int identity = identitycollection.getKey(content);
        if (identity != -1)
        {
            parcel.writeInt(identity);
            return;
        } else
        {
            // put registers the object and returns its new identity, which is written first so
            // read can map it back.
            parcel.writeInt(identitycollection.put(content));
            // Boxed fields use a marker: -1 for null, otherwise 1 followed by the value. For
            // example, duration 30 writes 1 then 30L, while a null duration writes only -1 and no
            // long.
            if (content.isLock == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(content.isLock.intValue());
            }
            if (content.duration == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeLong(content.duration.longValue());
            }
            parcel.writeString(content.userThumbnailUrl);
            parcel.writeString(content.nickname);
            if (content.end == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeLong(content.end.longValue());
            }
            parcel.writeString(content.id);
            parcel.writeString(content.type);
            parcel.writeString(content.title);
            parcel.writeString(content.userId);
            parcel.writeString(content.url);
            parcel.writeString(content.thumbnailUrl);
            parcel.writeInt(content.points);
            return;
        }
    }

    public com.prineto.project.talkwoo.bean.Content getParcel()
    {
        return content;
    }

    public static final android.os.Parcelable.Creator<com.prineto.project.talkwoo.bean.Content$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.prineto.project.talkwoo.bean.Content$$Parcelable>() {

        public com.prineto.project.talkwoo.bean.Content$$Parcelable createFromParcel(Parcel parcel)
        {
            return new com.prineto.project.talkwoo.bean.Content$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public com.prineto.project.talkwoo.bean.Content$$Parcelable[] newArray(int i)
        {
            return new com.prineto.project.talkwoo.bean.Content$$Parcelable[i];
        }

    };

    public static com.prineto.project.talkwoo.bean.Content read(Parcel parcel, IdentityCollection identitycollection)
    {
        int identity = parcel.readInt();
        // An identity already in the collection refers to an instance built earlier in this pass,
        // so that same object is returned instead of a copy.
        if (identitycollection.containsKey(identity))
        {
            // A slot that is reserved but not yet filled means the instance is still being built,
            // which signals a reference loop that cannot be resolved.
            if (identitycollection.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.prineto.project.talkwoo.bean.Content)identitycollection.get(identity);
        }
        // The slot is reserved and filled right after the no-arg constructor runs, so a nested
        // reference to this object met while reading its fields resolves to it.
        int index = identitycollection.reserve();
        com.prineto.project.talkwoo.bean.Content content = new com.prineto.project.talkwoo.bean.Content();
        identitycollection.put(index, content);
        // Reads mirror the write order exactly. The check accepts marker 1 and rejects -1, and
        // reads the value only when present, so a null field consumes one int instead of two
        // values.
        content.isLock = parcel.readInt() >= 0 ? Integer.valueOf(parcel.readInt()) : null;
        content.duration = parcel.readInt() >= 0 ? Long.valueOf(parcel.readLong()) : null;
        content.userThumbnailUrl = parcel.readString();
        content.nickname = parcel.readString();
        content.end = parcel.readInt() >= 0 ? Long.valueOf(parcel.readLong()) : null;
        content.id = parcel.readString();
        content.type = parcel.readString();
        content.title = parcel.readString();
        content.userId = parcel.readString();
        content.url = parcel.readString();
        content.thumbnailUrl = parcel.readString();
        content.points = parcel.readInt();
        // Registers the object under the identity the writer emitted, so later back-references in
        // the same parcel find it.
        identitycollection.put(identity, content);
        return content;
    }

}
