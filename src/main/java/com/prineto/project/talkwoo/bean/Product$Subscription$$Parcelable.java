/*
 * Parcels Product.Subscription, whose only field is a nullable Long expiry. A marker int comes
 * first: -1 for null, or 1 followed by the long. read checks the marker before deciding whether a
 * long follows. Identity caching works as in the other wrappers, so a Subscription reached twice
 * in one pass is written once.
 */
package com.prineto.project.talkwoo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Product$Subscription$$Parcelable
    implements Parcelable, ParcelWrapper<Product.Subscription> {

    private Product.Subscription subscription;
    public static final Creator<Product$Subscription$$Parcelable> CREATOR = new Creator<Product$Subscription$$Parcelable>() {

        @Override
        public Product$Subscription$$Parcelable createFromParcel(Parcel parcel) {
            return new Product$Subscription$$Parcelable(Product$Subscription$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Product$Subscription$$Parcelable[] newArray(int size) {
            return new Product$Subscription$$Parcelable[size] ;
        }
    }
    ;

    public Product$Subscription$$Parcelable(Product.Subscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(subscription, parcel, flags, new IdentityCollection());
    }

    public static void write(Product.Subscription subscription, Parcel parcel, int flags, IdentityCollection identitycache) {
        int identity = identitycache.getKey(subscription);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identitycache.put(subscription));
            // -1 marks a null expire time
            if (subscription.getExpireTime() == null) {
                parcel.writeInt(-1);
            } else {
                // Any non-negative marker tells read that a long follows. For example, an
                // expireTime of 5000 writes 1 and then 5000.
                parcel.writeInt(1);
                parcel.writeLong(subscription.getExpireTime());
            }
        }
    }

    public static Product.Subscription read(Parcel parcel, IdentityCollection identitycache) {
        int identity = parcel.readInt();
        // A known key is a back-reference to an object that was already rebuilt. A key that is
        // still reserved is treated as a loop.
        if (identitycache.containsKey(identity)) {
            if (identitycache.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Product.Subscription) identitycache.get(identity);
            }
        } else {
            // The object is registered before its field is read, then put under the parcel's key
            // once it is complete.
            int identity2 = identitycache.reserve();
            Product.Subscription subscription = new Product.Subscription();
            identitycache.put(identity2, subscription);
            // A marker below zero gives null and reads no long, which leaves the next value for
            // the caller. The pair 1, 5000 gives 5000. Reading a long that was never written would
            // shift every read after it.
            subscription.expireTime = (parcel.readInt() < 0) ? null : Long.valueOf(parcel.readLong());
            identitycache.put(identity, subscription);
            return subscription;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Product.Subscription getParcel() {
        return subscription;
    }
}
