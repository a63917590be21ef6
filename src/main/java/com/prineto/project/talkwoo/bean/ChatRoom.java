/*
 * Chat room model filled both by Gson, through the serialized names, and by the parcel wrapper,
 * through the public fields and the no-argument constructor. Equality uses the room id alone, the
 * unread count is the badge field, and getChatRoomBody builds the preview text from the latest
 * message and the first member.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.parceler.Parcel;

@Parcel
@Keep
public class ChatRoom {
  @SerializedName("room_id")
  public String id;
  @SerializedName("room_name")
  public String name;
  @SerializedName("message_info")
  public Message message;
  @SerializedName("member_infos")
  public List<Member> members;
  @SerializedName("room_badge")
  public int badge;

  public ChatRoom() {
  }

  public ChatRoom(String id, String name, Message message, List<Member> members) {
    this.id = id;
    this.name = name;
    this.message = message;
    this.members = members;
  }

  @Override public boolean equals(Object obj) {
    if (obj instanceof ChatRoom) {
      ChatRoom other = (ChatRoom) obj;
      // Two rooms are equal when their ids match, even if other fields differ; this room's id must
      // be non-null here.
      return id.equals(other.getId());
    } else {
      return super.equals(obj);
    }
  }

  public int getBadge() {
    return badge;
  }

  public String getChatRoomBody() {
    // The room name is prefixed only when the first member sent the message and it is not a text
    // message; otherwise the body is shown alone. A non-empty member list and a message are
    // required.
    if (!members.get(0).getUserId().equals(message.getFromId()) || message.isTextType()) {
      return message.getMessageBody();
    } else {
      return name + message.getMessageBody();
    }
  }

  public String getId() {
    return id;
  }

  public List<Member> getMembers() {
    return members;
  }

  public Message getMessage() {
    return message;
  }

  public String getName() {
    return name;
  }

  public int getUnreadCount() {
    return badge;
  }

  public void resetUnreadCount() {
    setBadge(0);
  }

  public void setBadge(int number) {
    this.badge = number;
  }

  public void setMembers(List<Member> members) {
    this.members = members;
  }

  public void setMessage(Message message) {
    this.message = message;
  }

  /**
   * Serializable because the parcel wrapper writes each member with writeSerializable.
   */
  @Keep
  public static class Member implements Serializable {
    @SerializedName("profile_picture_thumbnail")
    private String thumbnail;
    @SerializedName("user_id")
    private String userId;

    public Member(String userId, String thumbnail) {
      this.userId = userId;
      this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
      return thumbnail;
    }

    public String getUserId() {
      return userId;
    }
  }
}
