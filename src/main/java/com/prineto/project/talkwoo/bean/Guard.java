/*
 * Describes a guardian entry parsed from JSON: user id, nickname, thumbnail, bid points and a
 * guardian_until value, all with read-only getters. It is marked for Parceler so Guard$$Parcelable
 * can pass it between components, and it is also Serializable.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel @Keep
public class Guard implements Serializable {

    @SerializedName("guardian_user_id") public String id;
    @SerializedName("guardian_nickname") public String nickname;
    @SerializedName("guardian_profile_picture_thumbnail") public String thumbnailUrl;
    @SerializedName("bid_points") public int lastBid;
    @SerializedName("guardian_until") public long expire;

    public long getExpire() {
        return expire;
    }

    public String getId() {
        return id;
    }

    public int getLastBid() {
        return lastBid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
