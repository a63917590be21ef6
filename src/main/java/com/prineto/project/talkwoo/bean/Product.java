/*
 * Store product entry that Gson deserializes and Product$$Parcelable passes between screens.
 * Fields marked Nullable may be absent from the server reply. subscription, read from
 * monthly_info, holds an optional expiry time.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel @Keep
public class Product {

    @SerializedName("price_tag")
    public String priceTag;
    @SerializedName("product_id")
    public String id;

    @SerializedName("product_name_extension")
    @Nullable
    public String extensionInfo;
    @SerializedName("product_name")
    public String name;
    @SerializedName("product_purchase_channel")
    public String payment;
    @SerializedName("product_purchase_url")
    @Nullable
    public String ecUrl;
    @SerializedName("point_amount")
    public int point;

    @SerializedName("monthly_info")
    @Nullable
    public Subscription subscription;

    /**
     * Has no SerializedName, so Gson maps it from a key named revenue. It is parceled like the
     * other fields.
     */
    public int revenue;

    @Nullable
    public String getEcUrl() {
        return ecUrl;
    }

    @Nullable
    public String getExtensionInfo() {
        return extensionInfo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPayment() {
        return payment;
    }

    public int getPoint() {
        return point;
    }

    public String getPriceTag() {
        return priceTag;
    }

    public int getRevenue() {
        return revenue;
    }

    @Nullable
    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * Parceled by its own wrapper. expireTime is a boxed Long, so a missing value stays null
     * instead of 0, and the wrapper's -1 marker keeps that null through parceling.
     */
    @Parcel
    public static class Subscription {

        @SerializedName("expire_time")
        public Long expireTime;

        public Long getExpireTime() {
            return expireTime;
        }
    }
}
