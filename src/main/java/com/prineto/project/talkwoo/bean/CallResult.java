/*
 * Gson model of a call setup response whose nested CallInfo holds the call id and ICE servers, and
 * which turns those servers into WebRTC PeerConnection.IceServer objects.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

import org.webrtc.PeerConnection;

@Keep
public class CallResult extends BaseResponse {

  @SerializedName("call_info")
  public CallInfo callInfo;

  public String getCallId() {
    return callInfo.getCallId();
  }

  public List<PeerConnection.IceServer> getPeerIceServers() {
    String username = "";
    String password = "";
    List<PeerConnection.IceServer> iceServers = new LinkedList<>();
    for (IceServer iceServer : callInfo.getIceServers()) {
      // A null username or credential becomes an empty string, so the builder always gets a
      // non-null value; one server is built per entry, in list order, from its single URL.
      username = iceServer.getUsername() != null ? iceServer.getUsername() : "";
      password = iceServer.getCredential() != null ? iceServer.getCredential() : "";
      iceServers.add(
          PeerConnection.IceServer.builder(iceServer.getUrl()).setUsername(username).setPassword(password).createIceServer());
    }
    return iceServers;
  }

  public class CallInfo {
    @SerializedName("call_id")
    public String callId;
    @SerializedName("ice_servers")
    public List<IceServer> iceServers;

    public String getCallId() {
      return callId;
    }

    public List<IceServer> getIceServers() {
      return iceServers;
    }
  }
}
