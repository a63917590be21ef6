/*
 * Holds only a three-value enum for the state of an RTC event log.
 */
package com.prineto.project.talkwoo.apprtc;

public class RtcEventLog {
  public enum RtcEventLogState { INACTIVE, STARTED, STOPPED }
}
