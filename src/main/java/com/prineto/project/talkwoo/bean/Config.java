/*
 * Gson model of server configuration covering price tiers, default call rates, cash-out values and
 * feature flags. The integer flags are exposed as booleans that are true only for the value 1. The
 * fast-pair state arrives as a separate field, and getMatchConfig copies it into the nested Match
 * before returning it.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Config {

  public static final String CALL_RATE_TYPE = "call_points_per_minute";
  public static final String CALL_VIDEO_RATE_TYPE = "call_video_points_per_minute";
  public static final String MESSAGE_RATE_TYPE = "message_points_per_time";
  @SerializedName("message_points_tiers")
  private List<Integer> messageRateTiers;
  private List<Integer> content_points_tiers;
  private List<Integer> content_home_page_points_tiers;
  private List<Integer> content_video_points_tiers;
  private List<Integer> content_video_home_page_points_tiers;
  private List<Integer> call_points_tiers;
  private List<Integer> call_video_points_tiers;
  private int default_call_points_per_minute;
  private int default_videocall_points_per_minute;
  private int register_free_points;
  private int android_min_version_code;

  @SerializedName("fast_pair_metadata") private Match matchConfig;
  @SerializedName("fast_pair_status") private int matchState;

  // 匯率
  @SerializedName("cashout_rate_ntd") private float cashoutRateNtd;
  // 最低兌換點數
  @SerializedName("min_cashout_points_ntd") private int minCashoutPointsNtd;
  @SerializedName("phone_auth_way") @Nullable private String phoneAuthWay;

  @SerializedName("games_lobby_status") public int gameLobbyStatus;

  @SerializedName("unlock_leaderboard") private int showUnlockRank;
  @SerializedName("gift_leaderboard") private int showGiftRank;
  @SerializedName("daily_leaderboard") private int showDailyFilter;

  public int getAndroid_min_version_code() {
    return android_min_version_code;
  }

  public List<Integer> getCall_points_tiers() {
    return call_points_tiers;
  }

  public List<Integer> getCall_video_points_tiers() {
    return call_video_points_tiers;
  }

  public float getCashoutRateNtd() {
    return cashoutRateNtd;
  }

  public List<Integer> getContent_home_page_points_tiers() {
    return content_home_page_points_tiers;
  }

  public List<Integer> getContent_points_tiers() {
    return content_points_tiers;
  }

  public List<Integer> getContent_video_home_page_points_tiers() {
    return content_video_home_page_points_tiers;
  }

  public List<Integer> getContent_video_points_tiers() {
    return content_video_points_tiers;
  }

  public int getDefault_call_points_per_minute() {
    return default_call_points_per_minute;
  }

  public int getDefault_videocall_points_per_minute() {
    return default_videocall_points_per_minute;
  }

  public Match getMatchConfig() {
    // The state sits outside the fast_pair_metadata object in the JSON, so it is copied in on
    // every call; if fast_pair_metadata is missing, matchConfig stays null and this line throws.
    matchConfig.setState(matchState);
    return matchConfig;
  }

  public List<Integer> getMessageRateTiers() {
    return messageRateTiers;
  }

  public int getMinCashoutPointsNtd() {
    return minCashoutPointsNtd;
  }

  public String getPhoneAuthWay() {
    return phoneAuthWay;
  }

  public int getRegister_free_points() {
    return register_free_points;
  }

  public boolean isGameOpen() {
    // Games count as open only for the value 1; 0 or any other value means closed.
    return gameLobbyStatus == 1;
  }

  public boolean showDailyFilter() {
    return showDailyFilter == 1;
  }

  public boolean showGiftRank() {
    return showGiftRank == 1;
  }

  public boolean showUnlockRank() {
    return showUnlockRank == 1;
  }

  public static class Match {
    public static final int STATE_HIDE = 0;
    public static final int STATE_CLOSE = 1;
    public static final int STATE_OPEN = 2;
    /**
     * Whatever Gson puts here is overwritten with fast_pair_status by getMatchConfig.
     */
    public int state;
    @SerializedName("description") public String description;

    public String getDescription() {
      return description;
    }

    public int getState() {
      return state;
    }

    public boolean isClose() {
      // isClose, isHide and isOpen each compare against one constant, so a state outside 0 to 2
      // makes all three false.
      return STATE_CLOSE == state;
    }

    public boolean isHide() {
      return state == STATE_HIDE;
    }

    public boolean isOpen() {
      return STATE_OPEN == state;
    }

    public void setState(int state) {
      this.state = state;
    }
  }
}
