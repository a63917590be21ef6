/*
 * Holds one content item parsed from JSON, with each field's key given by @SerializedName. It is
 * marked for Parceler so Content$$Parcelable can pass it between components. Lock state is an
 * Integer flag that isLocked reads and that lock and unlock set, and the end value falls back to
 * duration when unset.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel @Keep
public class Content implements Serializable {

    @SerializedName("user_id") public String userId;
    @SerializedName("profile_picture_thumbnail") public String userThumbnailUrl;
    @SerializedName("content_id") public String id;
    @SerializedName("content_type") public String type;
    @SerializedName("content_title") public String title;
    @SerializedName("content_url") public String url;
    @SerializedName("content_thumbnail_url") public String thumbnailUrl;
    /**
     * Accepts either content_points or points as the JSON key.
     */
    @SerializedName(value = "content_points", alternate = "points") public int points;
    @SerializedName("seconds") public Long duration;
    @SerializedName("nickname") public String nickname;
    /**
     * Starts at 0, which isLocked reports as unlocked.
     */
    @SerializedName("is_lock") public Integer isLock = 0;
    public Long end;

    public Long getDuration() {
        return duration;
    }

    /**
     * Lazily copies duration into a null end and keeps it. With end null and duration 30, the call
     * stores 30 and returns it.
     */
    public Long getEnd() {
        if (end == null)
            end = duration;
        return end;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPoints() {
        return points;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserThumbnailUrl() {
        return userThumbnailUrl;
    }

    /**
     * Unboxes isLock and compares it with 1, so only the value 1 counts as locked.
     */
    public Boolean isLocked() {
        return isLock == 1;
    }

    public void lock() {
        this.isLock = 1;
    }

    public void resetEnd() {
        this.end = duration;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserThumbnailUrl(String userThumbnailUrl) {
        this.userThumbnailUrl = userThumbnailUrl;
    }

    public Content() {

    }

    public Content(String url, String thumbnail, String type) {
        this.url = url;
        this.thumbnailUrl = thumbnail;
        this.type = type;
    }

    public void unlock() {
        this.isLock = 0;
    }
}
