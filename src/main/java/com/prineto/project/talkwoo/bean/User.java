/*
 * Holds profile, points, call, payout, bank and review fields, which Gson fills from JSON and the
 * generated User$$Parcelable copies through a Parcel. Many flags are ints, and the boolean helpers
 * compare them with 1, so 0 or any other value reads as false. Besides plain getters, it works out
 * whether calls are enabled from a timestamp in seconds, picks a call rate by call type, decides
 * admin status from adminLevel, and reports unread state from a count. Fields are public and
 * mostly set directly, with setMessageRate as the only setter.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import io.reactivex.annotations.Nullable;

import java.io.Serializable;
import java.util.List;

import org.parceler.Parcel;

@Parcel
@Keep
public class User extends BaseResponse implements Serializable {
    /**
     * These strings are static and not final, so they are not copied per instance by Gson or by
     * the Parcelable wrapper.
     */
    public static String visible = "visible";
    public static String hidden = "hidden";
    public static String highlight = "highlight";
    /**
     * The JSON key user_id fills id; a field with no annotation is matched by its own name, such
     * as email or greeting.
     */
    @SerializedName("user_id")
    public String id;
    @SerializedName("fans_count")
    public int fansCount;
    public String email;
    public String greeting;
    @SerializedName("admin_level")
    public String adminLevel;
    /**
     * Declared as a boolean here, but the Parcelable wrapper carries it as the int 1 or 0.
     */
    @SerializedName("is_customer")
    public boolean isCustomer;
    @SerializedName("sent_points")
    public int sentPoints;
    public String account_status;
    public String bank_account_beneficiary_name;
    public String bank_account_bank_name;
    public String bank_account_branch_name;
    public int is_payout_apply;
    public int payout_info_need_review;
    public int payout_apply_rejected;
    public int payout_info_rejected;
    public long payout_info_review_time;
    public String profile_picture_reject_reason;
    public String nickname_reject_reason;
    @SerializedName("liking_count")
    public int likingCount;

    @SerializedName("is_private")
    public int isPrivate;
    public int profile_picture_rejected;
    public int nickname_rejected;
    public String company_code;
    public int is_on_call;

    @SerializedName("mass_message_enabled")
    public int massMessageEnabled;
    @SerializedName("mass_message_visibility")
    public String massMessageVisibility;
    public String bank_account_number;
    public String id_card_picture;
    public String id_card_picture_second;
    public String profile_picture_thumbnail;
    public String address;
    public String profile_picture;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("message_points_per_time")
    public int messageRate;

    public int points;
    /**
     * Can be null; the wrapper keeps null and an empty list apart.
     */
    public List<String> interest_tags;
    public String id_number;
    public int is_call_video;
    public int call_points_per_minute;
    public int call_video_points_per_minute;
    public String intro;
    public String intro_voice;
    @SerializedName("is_vip")
    public int isVip;
    @SerializedName("gender")
    public String gender;
    /**
     * Marked nullable, so callers of guard or getGuard must allow for a missing value.
     */
    @SerializedName("guardian_info")
    @Nullable
    public Guard guard;
    public int age;
    @SerializedName("unread_message_count")
    public int unreadMessageCount;

    public long call_duration_summation;
    public long call_video_duration_summation;
    /**
     * Treated as seconds, because isCallEnabled multiplies it by 1000 before comparing it with the
     * current time in milliseconds.
     */
    public long reject_calling_until;
    @SerializedName("gift_count")
    public int giftCount;
    @SerializedName("sent_gift_count")
    public int sentGiftCount;
    @SerializedName("received_points")
    public int receivedPoints;

    @SerializedName("display_points_enabled")
    public int displayPointsEnabled;

    public int getLikingCount() { return likingCount; }

    /**
     * The match uses String equality and is case-sensitive: "admin", "pm" and "broker" return
     * true, while "Admin" or any other text returns false.
     */
    public boolean isAdmin() {
        switch (adminLevel) {
            case "admin":
            case "pm":
            case "broker":
                return true;
            default:
                return false;
        }
    }

    public int getReceivedPoints() { return receivedPoints; }

    public int getSentPoints() {
        return sentPoints;
    }

    public int getSentGiftCount() {
        return sentGiftCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getPayout_apply_rejected() {
        return payout_apply_rejected;
    }

    public String getGender() {
        return gender;
    }

    public long getCall_duration_summation() {
        return call_duration_summation;
    }

    public long getCall_video_duration_summation() {
        return call_video_duration_summation;
    }

    public int getCall_points_per_minute() {
        return call_points_per_minute;
    }

    public String getId_card_picture() {
        return id_card_picture;
    }

    public String getId_card_picture_second() {
        return id_card_picture_second;
    }

    public String getId_number() {
        return id_number;
    }

    public String getId() {
        return id;
    }

    public int getFansCount() {
        return fansCount;
    }

    public boolean isCustomer() {
        return isCustomer;
    }

    /**
     * True only when the flag is exactly 1; isNicknameRejected, isVideoCallEnabled, isVip and
     * isPrivate follow the same rule.
     */
    public boolean isPhotoRejected() {
        return profile_picture_rejected == 1;
    }

    public boolean isNicknameRejected() {
        return nickname_rejected == 1;
    }

    public boolean isVideoCallEnabled() {
        return is_call_video == 1;
    }

    public int getCall_video_points_per_minute() {
        return call_video_points_per_minute;
    }

    /** Per-minute rate for a video call or a voice call. */
    public int getCallRate(boolean isVideo) {
        // With video 30 and voice 20, getCallRate(true) returns 30 and getCallRate(false) returns
        // 20.
        return isVideo ? call_video_points_per_minute : call_points_per_minute;
    }

    public boolean isCallEnabled() {
        // A value of 100 seconds becomes 100000 ms; calls are enabled only once the current time
        // is strictly greater, so a value of 0 enables them at any time after the epoch.
        return System.currentTimeMillis() > reject_calling_until * 1000;
    }

    public boolean isVip() {
        return isVip == 1;
    }

    public boolean isPrivate() {
        return isPrivate == 1;
    }

    public String getGreeting() {
        return greeting;
    }

    public String getAdminLevel() {
        return adminLevel;
    }

    public String getAddress() {
        return address;
    }

    public int getAge() {
        return age;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getProfile_picture_thumbnail() {
        return profile_picture_thumbnail;
    }

    public String getIntro() {
        return intro;
    }

    public String getIntro_voice() {
        return intro_voice;
    }

    public String getEmail() {
        return email;
    }

    public int getMessageRate() {
        return messageRate;
    }

    public int getPoints() { return this.points; }

    public String getBank_account_bank_name() {
        return bank_account_bank_name;
    }

    public String getBank_account_beneficiary_name() {
        return bank_account_beneficiary_name;
    }

    public String getBank_account_number() {
        return bank_account_number;
    }

    public String getBank_account_branch_name() { return bank_account_branch_name; }

    public String getProfile_picture_reject_reason() { return this.profile_picture_reject_reason; }

    public String getNickname_reject_reason() { return this.nickname_reject_reason; }

    @Nullable
    public List<String> getInterest_tags() {
        return interest_tags;
    }

    public String getCompany_code() {
        return company_code;
    }

    public String getAccount_status() {
        return account_status;
    }

    public int getIs_call_video() {
        return is_call_video;
    }

    public int getIs_payout_apply() { return this.is_payout_apply; }

    public int getPayout_info_need_review() { return this.payout_info_need_review; }

    public int getPayout_info_rejected() { return payout_info_rejected; }

    public int getIs_on_call() { return this.is_on_call; }

    public String getMassMessageVisibility() { return this.massMessageVisibility; }

    public int getDisplayPointsEnabled() { return this.displayPointsEnabled; }

    public long getPayout_info_review_time() {
        return payout_info_review_time;
    }

    public long getReject_calling_until() {
        return reject_calling_until;
    }

    /**
     * This is the only setter; every other field is assigned directly, by Gson or by the
     * Parcelable wrapper.
     */
    public void setMessageRate(int messageRate) {
        this.messageRate = messageRate;
    }

    public String getNickname() {
        return nickname;
    }

    @Nullable
    public Guard getGuard() {
        return this.guard;
    }

    /**
     * True for any positive count; zero or a negative count gives false.
     */
    public boolean hasUnreadMessage() {
        return unreadMessageCount > 0;
    }
}
