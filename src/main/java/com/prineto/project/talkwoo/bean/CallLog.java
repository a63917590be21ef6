/*
 * Gson model of one call history entry that classifies itself for display. getLogType picks one of
 * the four type constants from the call type, from whether the friend is the callee, and from the
 * call status. getLogDescription maps the call type to a label, and needCollapse compares friend
 * id, type and label to decide whether two entries can be grouped; count has only a getter and
 * setter here.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CallLog {
  public static final int CALL_LOG_TYPE_OUTGOING = 0;
  public static final int CALL_LOG_TYPE_INCOMING = 1;
  public static final int CALL_LOG_TYPE_MISSING = 2;
  public static final int CALL_LOG_TYPE_PAIR = 3;
  @SerializedName("call_type")
  private String callType;
  @SerializedName("friend_profile_picture_thumbnail")
  private String thumbnail;
  @SerializedName("friend_user_id")
  private String userId;
  @SerializedName("friend_nickname")
  private String nickname;
  @SerializedName("caller_user_id")
  private String callerUserId;
  @SerializedName("callee_user_id")
  private String calleeUserId;
  @SerializedName("call_status")
  private String callStatus;
  @SerializedName("timestamp")
  private long timestamp;
  @SerializedName("is_block")
  private boolean isBlock;
  private int count;

  public int getCount() {
    return count;
  }

  public String getLogDescription() {
    // Unknown call types fall through to an empty string, and a null callType throws, as a string
    // switch on null does.
    switch (callType) {
      case "call":
        return "語音通話";
      case "call_video":
        return "視訊通話";
      case "pair":
        return "(速配)語音通話";
    }
    return "";
  }

  public int getLogType() {
    // A pair call is PAIR whatever its direction. Otherwise the entry is outgoing when the friend
    // is the callee, and incoming unless the status is exactly missed_call; a friend id equal to
    // the callee id gives OUTGOING (0) even with missed_call.
    if ("pair".equals(callType)) {
      return CALL_LOG_TYPE_PAIR;
    } else if (userId.equals(calleeUserId)) {
      return CALL_LOG_TYPE_OUTGOING;
    } else {
      if (callStatus.equals("missed_call")) {
        return CALL_LOG_TYPE_MISSING;
      } else {
        return CALL_LOG_TYPE_INCOMING;
      }
    }
  }

  public String getNickname() {
    return nickname;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getUserId() {
    return userId;
  }

  public boolean isBlock() {
    return isBlock;
  }

  public boolean needCollapse(CallLog other) {
    // Entries group only when friend, type and label all match, so a voice call and a video call
    // with the same friend stay separate.
    return other.getUserId().equals(getUserId()) && other.getLogType() == getLogType() && other.getLogDescription().equals(getLogDescription());
  }

  public void setCount(int count) {
    this.count = count;
  }
}
