package app.webrtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Receives a call's WebRTC events: local ICE candidates, remote SDP, connection state changes,
 * errors and remote text.
 */
public interface CallEventListener {

	void onIceCandidate(IceCandidate candidate);

	void onIceCandidatesRemoved(IceCandidate[] candidates);

	void onRemoteDescription(SessionDescription description);

	void onConnected();

	void onReady();

	void onHangUp();

	void onDisconnected();

	void onError(String message);

	void onRinging();

	void onRemoteText(String data);
}
