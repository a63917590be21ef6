/*
 * Stand-in for WebRTC's SdpObserver (its served build needs Android native libraries): the outcome
 * of creating or setting a session description.
 */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
