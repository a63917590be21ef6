package app.webrtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Receives a call's WebRTC events from PeerConnectionClient: the local SDP and ICE candidates,
 * connection state changes, data channel text and errors. Most arrive on WebRTC's signalling
 * thread, not the main thread.
 */
public interface CallEventListener {

	void onIceCandidate(IceCandidate candidate);

	void onIceCandidatesRemoved(IceCandidate[] candidates);

	/**
	 * The local offer or answer, once it is set on the peer connection; it goes to the peer.
	 */
	void onLocalDescription(SessionDescription description);

	/**
	 * DTLS connected: the call is up.
	 */
	void onConnected();

	/**
	 * ICE connected, just before onConnected.
	 */
	void onReady();

	/**
	 * The peer connection was closed by close().
	 */
	void onHangUp();

	void onDisconnected();

	/**
	 * Text that the peer sent over the data channel.
	 */
	void onError(String message);

	/**
	 * A peer connection failure (SDP, ICE or DTLS); reported once.
	 */
	void onPeerConnectionError(String description);
}
