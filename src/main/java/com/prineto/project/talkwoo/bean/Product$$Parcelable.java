/*
 * Writes a Product into an Android Parcel and reads it back. Both entry points start a fresh
 * IdentityCollection. write and read then walk the fields in the same order and delegate the
 * nested Subscription to Product$Subscription$$Parcelable with the shared cache, so an instance
 * reached twice in one pass is stored once and rebuilt as a single object.
 */
package com.prineto.project.talkwoo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Product$$Parcelable
    implements Parcelable, ParcelWrapper<Product>
{

    public static final Creator<Product$$Parcelable> CREATOR = new Creator<Product$$Parcelable>() {

        @Override
        public Product$$Parcelable createFromParcel(Parcel parcel) {
            // A new cache for each top-level unparcel; keys written in another pass mean nothing
            // here.
            return new Product$$Parcelable(Product$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Product$$Parcelable[] newArray(int size) {
            return new Product$$Parcelable[size] ;
        }
    }
    ;
    private Product product;

    public Product$$Parcelable(Product product) {
        this.product = product;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(product, parcel, flags, new IdentityCollection());
    }

    public static void write(Product product, Parcel parcel, int flags, IdentityCollection identitycache) {
        // -1 means the object has not been written yet in this pass. Otherwise only the earlier
        // key is written, and read maps it back to the same instance.
        int identity = identitycache.getKey(product);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // After the key, the order must mirror read: revenue, extensionInfo, name, priceTag,
            // payment, id, subscription, ecUrl, point. Moving a field on only one side makes every
            // later read land on the wrong data.
            parcel.writeInt(identitycache.put(product));
            parcel.writeInt(product.getRevenue());
            parcel.writeString(product.getExtensionInfo());
            parcel.writeString(product.getName());
            parcel.writeString(product.getPriceTag());
            parcel.writeString(product.getPayment());
            parcel.writeString(product.getId());
            Product$Subscription$$Parcelable.write(product.getSubscription(), parcel, flags, identitycache);
            parcel.writeString(product.getEcUrl());
            parcel.writeInt(product.getPoint());
        }
    }

    public static Product read(Parcel parcel, IdentityCollection identitycache) {
        int identity = parcel.readInt();
        // A reserved key means the object is still being built, which is treated as a loop. A
        // completed key returns the earlier instance.
        if (identitycache.containsKey(identity)) {
            if (identitycache.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Product) identitycache.get(identity);
            }
        } else {
            // The object is registered before its fields are read so nested back-references can
            // resolve. It is then stored under the parcel's key once it is complete.
            int identity2 = identitycache.reserve();
            Product product = new Product();
            identitycache.put(identity2, product);
            product.revenue = parcel.readInt();
            product.extensionInfo = parcel.readString();
            product.name = parcel.readString();
            product.priceTag = parcel.readString();
            product.payment = parcel.readString();
            product.id = parcel.readString();
            // The same cache is passed on, so a Subscription shared by two Products in one pass
            // comes back as one instance.
            product.subscription = Product$Subscription$$Parcelable.read(parcel, identitycache);
            product.ecUrl = parcel.readString();
            product.point = parcel.readInt();
            identitycache.put(identity, product);
            return product;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Product getParcel() {
        return product;
    }
}
