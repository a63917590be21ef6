/*
 * Read-only pair of bank code and bank name, with no setters or constructor.
 */
package com.prineto.project.talkwoo.bean;

public class Bank {

  private String bankCode;
  private String bankName;

  public String getBankCode() {
    return bankCode;
  }

  public String getBankName() {
    return bankName;
  }
}
