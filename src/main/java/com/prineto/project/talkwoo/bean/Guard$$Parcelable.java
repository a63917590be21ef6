/*
 * Writes a Guard into an Android Parcel and rebuilds it through Parceler's identity scheme. write
 * emits an identity integer and then five fields in a fixed order, and read consumes them in that
 * same order. Each writeToParcel or createFromParcel call starts a fresh IdentityCollection, so
 * shared references are detected only within one pass.
 */
package com.prineto.project.talkwoo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Guard$$Parcelable implements Parcelable, ParcelWrapper<com.prineto.project.talkwoo.bean.Guard> {

    private com.prineto.project.talkwoo.bean.Guard guard;

    public Guard$$Parcelable(com.prineto.project.talkwoo.bean.Guard guard) {
        this.guard = guard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(guard, parcel, flags, new IdentityCollection());
    }

    public static void write(com.prineto.project.talkwoo.bean.Guard guard, Parcel parcel, int flags, IdentityCollection identitycollection) {
        int identity = identitycollection.getKey(guard);
        // A key other than -1 means this guard was already written in the current pass, so only
        // its identity goes out as a back-reference.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identitycollection.put(guard));
            // None of the five fields needs a null marker: lastBid and expire are primitives, and
            // Parcel.writeString accepts null strings itself.
            parcel.writeInt(guard.lastBid);
            parcel.writeLong(guard.expire);
            parcel.writeString(guard.nickname);
            parcel.writeString(guard.id);
            parcel.writeString(guard.thumbnailUrl);
        }
    }

    @Override
    public com.prineto.project.talkwoo.bean.Guard getParcel() {
        return guard;
    }

    public static final android.os.Parcelable.Creator<com.prineto.project.talkwoo.bean.Guard$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.prineto.project.talkwoo.bean.Guard$$Parcelable>() {

        @Override
        public com.prineto.project.talkwoo.bean.Guard$$Parcelable createFromParcel(Parcel parcel) {
            return new com.prineto.project.talkwoo.bean.Guard$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public com.prineto.project.talkwoo.bean.Guard$$Parcelable[] newArray(int size) {
            return new com.prineto.project.talkwoo.bean.Guard$$Parcelable[size];
        }

    };

    public static com.prineto.project.talkwoo.bean.Guard read(Parcel parcel, IdentityCollection identitycollection) {
        int identity = parcel.readInt();
        // An existing identity returns the guard already built. If its slot is only reserved, the
        // graph loops back on an unfinished guard, and reading stops with an exception.
        if (identitycollection.containsKey(identity)) {
            if (identitycollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.prineto.project.talkwoo.bean.Guard) identitycollection.get(identity);
        }
        // The reserved slot is filled at once with the new guard, so references met while reading
        // its fields resolve to it.
        int index = identitycollection.reserve();
        com.prineto.project.talkwoo.bean.Guard guard = new com.prineto.project.talkwoo.bean.Guard();
        identitycollection.put(index, guard);
        guard.lastBid = parcel.readInt();
        guard.expire = parcel.readLong();
        guard.nickname = parcel.readString();
        guard.id = parcel.readString();
        guard.thumbnailUrl = parcel.readString();
        // Registers the guard under the identity read from the parcel, for later back-references.
        identitycollection.put(identity, guard);
        return guard;
    }
}
