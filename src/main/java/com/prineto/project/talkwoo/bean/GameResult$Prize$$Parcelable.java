/*
 * Writes a GameResult.Prize to an Android Parcel and rebuilds it through Parceler's identity
 * scheme. An identity integer precedes each object so that repeated instances become
 * back-references. The two string fields then follow in a fixed order that write and read share.
 */
package com.prineto.project.talkwoo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GameResult$Prize$$Parcelable implements Parcelable, ParcelWrapper<GameResult.Prize> {

    private GameResult.Prize prize;

    public GameResult$Prize$$Parcelable(GameResult.Prize prize) {
        this.prize = prize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(prize, parcel, flags, new IdentityCollection());
    }

    public static void write(GameResult.Prize prize, Parcel parcel, int flags, IdentityCollection identitycollection) {
        // A key of -1 means this prize has not yet appeared in the current pass, so its fields are
        // written; otherwise only its identity is.
        int identity = identitycollection.getKey(prize);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identitycollection.put(prize));
            // The name is written before the id, and read must consume them in that order or the
            // two strings swap.
            parcel.writeString(prize.prizeName);
            parcel.writeString(prize.prizeId);
        }
    }

    @Override
    public GameResult.Prize getParcel() {
        return prize;
    }

    public static final Parcelable.Creator<GameResult$Prize$$Parcelable> CREATOR = new Parcelable.Creator<GameResult$Prize$$Parcelable>() {

        @Override
        public GameResult$Prize$$Parcelable createFromParcel(Parcel parcel) {
            return new GameResult$Prize$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public GameResult$Prize$$Parcelable[] newArray(int size) {
            return new GameResult$Prize$$Parcelable[size];
        }

    };

    public static GameResult.Prize read(Parcel parcel, IdentityCollection identitycollection) {
        int identity = parcel.readInt();
        if (identitycollection.containsKey(identity)) {
            // A slot that is reserved but not yet filled means this prize is still being built, so
            // a loop is reported.
            if (identitycollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (GameResult.Prize) identitycollection.get(identity);
        }
        // Reserving and filling the slot before reading the fields lets nested references resolve
        // to this instance.
        int index = identitycollection.reserve();
        GameResult.Prize prize = new GameResult.Prize();
        identitycollection.put(index, prize);
        prize.prizeName = parcel.readString();
        prize.prizeId = parcel.readString();
        identitycollection.put(identity, prize);
        return prize;
    }
}
