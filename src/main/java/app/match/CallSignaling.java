/*
 * Defines how a call screen talks to a WebRTC signaling transport. The caller starts pairing on a
 * list of channels, sends its offer, answer and ICE candidates, and ends the call. A listener
 * receives the remote side's messages and errors, and gets a CallSetup once a peer is paired.
 */
package app.match;

import com.prineto.project.talkwoo.bean.User;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public interface CallSignaling {
  void startPairing(List<String> channels);
  /**
   * In PubNubCallSignaling, null ends the call without telling the peer, while true or false is
   * sent to the peer as the points-insufficient flag.
   */
  void endCall(Boolean data);
  void sendAnswer(SessionDescription answer);
  void sendOffer(SessionDescription offer);
  void sendCandidate(IceCandidate iceCandidate);
  void sendRemoveCandidates(IceCandidate[] candidates);

  interface CallSignalingListener {
    void onCallEnded(boolean insufficientPoints);
    void onError2(String description);
    void onRemoteCandidate(IceCandidate candidate);
    void onRemoteCandidates(IceCandidate[] candidates);
    void onRemoteDescription2(SessionDescription description);
    void onPaired(CallSetup callSetup);
  }

  /**
   * Immutable pairing result built from the pairing message plus the locally loaded current user.
   */
  class CallSetup {
    public final List<PeerConnection.IceServer> iceServers;
    public final boolean initiator;
    public final String callId;
    public final String userId;
    public final String nickname;
    public final String pictureThumbnail;
    public final User user;

    public CallSetup(List<PeerConnection.IceServer> iceServers, boolean initiator, String callId, String userId, String nickname,
        String pictureThumbnail, User user) {
      this.iceServers = iceServers;
      this.initiator = initiator;
      this.callId = callId;
      this.userId = userId;
      this.nickname = nickname;
      this.pictureThumbnail = pictureThumbnail;
      this.user = user;
    }
  }
}
