/*
 * Defines what a call presenter handles: reject, answer, timing, hang-up, busy, duration limit,
 * creation, user changes and ICE candidates, each with the server work it triggers. The on-call
 * flag is also set here. release ends the presenter's tracked work.
 */
package app.call.presenter;

import java.util.List;

import org.webrtc.IceCandidate;

public interface CallPresenter {

    void release();

    void onOnCallChanged(boolean value);

    void onReject(String callId, boolean isVideoCall);

    void onAnswer(String callId, boolean isVideoCall);

    void onCallTimed(String callId, boolean isVideoCall, int minutePrice, Long seconds, int pointMode);

    void onHangUp(String callId);

    void onBusy(String callId);

    void onMaxDuration(int socketTimeout, int minutePrice);

    void onCallCreated(String callId, boolean isCaller);

    void onCallerChanged(String callId, String duration);

    void onIceCandidates(String callId, String peerId, List<IceCandidate> candidates);
}
