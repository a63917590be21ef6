/*
 * Leaderboard row with a user and their top points, usable as an item in a multi-type list. The
 * guard helpers read the user's guard.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

@Keep
public class Rank implements MultiItemEntity {

    public static final int SWEET = 0;
    public static final int TIPPER = 1;
    public static final int GIFT = 2;
    public static final int UNLOCK = 3;

    @SerializedName("top_points")
    private int topPoints;
    @SerializedName("user_info")
    private User user;

    /**
     * Returns null when the user has no guard, so callers must handle a missing thumbnail.
     */
    public String getGuardThumbnail() {
        if (hasGuard()) {
            return user.getGuard().getThumbnailUrl();
        }
        return null;
    }

    public int getTopPoints() {
        return topPoints;
    }

    public User getUser() {
        return user;
    }

    public boolean hasGuard() {
        return user.getGuard() != null;
    }

    /**
     * Always returns SWEET, whatever board the row came from; TIPPER, GIFT and UNLOCK are never
     * returned here.
     */
    @Override
    public int getItemType() {
        return SWEET;
    }
}
