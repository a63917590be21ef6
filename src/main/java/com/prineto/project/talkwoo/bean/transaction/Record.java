/*
 * Describes one point transaction read from JSON with Gson: an amount, a timestamp, a reason, a
 * thumbnail, a system flag, and a metadata object for each kind of transaction (call, content,
 * gift, guardian, message, payout). Each @SerializedName ties a JSON key to a field, and the
 * getters return the nested beans as Gson filled them.
 */
package com.prineto.project.talkwoo.bean.transaction;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Record {

    private int amount;
    /**
     * A metadata object whose key is missing from the JSON stays null, so callers check the one
     * they read.
     */
    @SerializedName("call_metadata")
    private CallBean callBean;
    @SerializedName("content_metadata")
    private ContentBean contentBean;
    @SerializedName("gift_metadata")
    private GiftBean giftBean;
    @SerializedName("guardian_metadata")
    private GuardBean guardBean;
    /**
     * Stored as an int; isSystem() reads only 1 as true, so 0 or 2 both give false.
     */
    @SerializedName("is_system")
    private int isSystem;
    @SerializedName("message_metadata")
    private MessageBean messageBean;
    @SerializedName("payout_metadata")
    private PayoutBean payoutBean;
    @SerializedName("point_transaction_reason")
    private String reason;
    @SerializedName("point_transaction_picture_thumbnail")
    private String thumbnail;
    private long timestamp;

    public int getAmount() {
        return amount;
    }

    public CallBean getCallMetadata() {
        return callBean;
    }

    public ContentBean getContentMetadata() {
        return contentBean;
    }

    public GiftBean getGiftMetadata() {
        return giftBean;
    }

    public GuardBean getGuardBean() {
        return guardBean;
    }

    public MessageBean getMessageMetadata() {
        return messageBean;
    }

    public PayoutBean getPayoutMetadata() {
        return payoutBean;
    }

    public String getReason() {
        return reason;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSystem() {
        return isSystem == 1;
    }

}
