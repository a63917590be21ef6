/*
 * Reason and result strings shared by the response models that extend this class.
 */
package com.prineto.project.talkwoo.bean;

public class BaseResponse {

  public String reason;
  public String result;

  public String getReason() {
    return reason;
  }

  public String getResult() {
    return result;
  }
}
