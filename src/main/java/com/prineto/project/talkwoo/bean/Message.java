/*
 * Chat message model that Gson fills from the server's JSON names and that Message$$Parcelable
 * carries between screens. type holds content, text or gift. getType reports content messages with
 * AAC content as audio, and getDate turns the millisecond timestamp into a calendar day. Two
 * messages are equal when their ids match.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

@Parcel @Keep
public class Message {

    public static final String CONTENT_TYPE = "content";
    public static final String AUDIO_TYPE  = "audio";
    public static final String TEXT_TYPE = "text";
    public static final String GIFT_TYPE = "gift";

    /**
     * Server-assigned id. equals compares only this field, so two Messages with the same id are
     * equal whatever their other fields hold.
     */
    @SerializedName("message_id")
    public String id;
    @SerializedName("message_body")
    public String messageBody;
    /**
     * Read from message_points_per_time; it is parceled but not interpreted in this class.
     */
    @SerializedName("message_points_per_time")
    public int messageRate;
    @SerializedName("message_model")
    public String type;
    /**
     * Epoch milliseconds, which is how getDate reads it. It has no SerializedName, so Gson maps it
     * from a key named timestamp.
     */
    public long timestamp;

    @SerializedName("room_id")
    public String roomId;
    @SerializedName("sender_user_id")
    public String fromId;
    @SerializedName("receiver_user_id")
    public String toId;

    @SerializedName("content_metadata")
    public Content content;
    @SerializedName("gift_metadata")
    public Gift gift;
    /**
     * Kept as an int; isBlock treats only 1 as blocked, and every other value, including the
     * default 0, counts as not blocked.
     */
    @SerializedName("is_blocked")
    public int is_blocked;


    public Message() {
    }

    public Message(String id) {
        this.id = id;
    }


    /**
     * Builds a message created on the device with type fixed to CONTENT_TYPE. id, roomId and toId
     * stay null until they are set elsewhere.
     */
    public Message(String fromId, String messageBody, long timestamp, Content content) {
        this.fromId = fromId;
        this.messageBody = messageBody;
        this.timestamp = timestamp;
        this.content = content;
        this.type = CONTENT_TYPE;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Message) {
            Message message = (Message) obj;
            return this.id.equals(message.getId());
        }
        return super.equals(obj);
    }

    public Content getContent() {
        return content;
    }

    public LocalDate getDate() {
        // The result uses the device's zone, so the same timestamp can fall on different days on
        // phones set to different zones.
        return Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public String getFromId() {
        return fromId;
    }

    public Gift getGift() {
        return gift;
    }

    public String getId() {
        return id;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public int getMessageRate() {
        return messageRate;
    }

    public String getRoomId() {
        return roomId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToId() {
        return toId;
    }

    /**
     * Only the three stored types are accepted. AUDIO_TYPE never comes from the stored value; it
     * is produced only for a content message whose Content type is audio/aac. Any other stored
     * type throws.
     */
    public String getType() {
        switch (type) {
            case CONTENT_TYPE:
                // AAC content is reported as audio
                if ("audio/aac".equals(content.getType())) {
                    return AUDIO_TYPE;
                }
                return type;
            case TEXT_TYPE:
            case GIFT_TYPE:
                return type;
            default:
                throw new RuntimeException("Unknown type");
        }

    }

    public boolean isBlock() {
        return is_blocked == 1;
    }

    public boolean isTextType() {
        return TEXT_TYPE.equals(type);
    }

    public void setId(String id) {
        this.id = id;
    }
}
