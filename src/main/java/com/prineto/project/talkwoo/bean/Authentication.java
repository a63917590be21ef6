/*
 * Gson model of an authentication response that adds a token, user info and a new-user flag to the
 * base reason and result.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Authentication extends BaseResponse {

  @SerializedName("jwt")
  public String jwt;
  @SerializedName("user_info")
  public User user;
  @SerializedName("is_new_user")
  public int isNewUser;

  public String getJwt() {
    return jwt;
  }

  public User getUser() {
    return user;
  }

  public boolean isNewUser() {
    // Only the value 1 counts as new; 0 or any other number reads as false.
    return isNewUser == 1;
  }
}
