/*
 * Gson model of a bidding response that carries a point count and guardian info on top of the base
 * reason and result.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BiddingResult extends BaseResponse {

  @SerializedName("points")
  private int points;
  @SerializedName("guardian_info")
  private Guard guard;

  public Guard getGuard() {
    return guard;
  }

  public int getPoints() {
    return points;
  }
}
