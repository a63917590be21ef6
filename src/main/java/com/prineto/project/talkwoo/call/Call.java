package com.prineto.project.talkwoo.call;

import androidx.annotation.Keep;

import org.parceler.Parcel;
import org.webrtc.IceCandidate;

import java.util.ArrayList;
import java.util.List;

/**
 * One 1:1 call as CallService runs it: who calls whom, the remote user's name and picture, the
 * call type and rate, and what the call gathers on the way (the server's call id, the local SDP
 * and ICE candidates, the male side's points). Travels in the service's start intent through
 * Parcels.wrap (Call$$Parcelable).
 */
@Parcel @Keep
public class Call {

    /**
     * One-off things the call screen is told about (CallBinder.getEvents).
     */
    public enum Event {
        /**
         * The server refused a step with error 1002: not enough points.
         */
        OUT_OF_POINTS
    }

    public String localUserId;
    public String remoteUserId;
    /**
     * The remote user's nickname, as the caller or the incoming push knew it.
     */
    public String nickname;
    /**
     * The remote user's picture address.
     */
    public String remoteImage;
    /**
     * True on the calling side (ProfileFragment, ChatRoomFragment), false on the called side
     * (CallPushHandler): the caller makes the offer, the callee answers.
     */
    public boolean isInitiator;
    public boolean isVideoCall;
    /**
     * Points per minute.
     */
    public Integer callRate;
    public String callId;
    public String sdp;
    public List<IceCandidate> iceCandidates = new ArrayList<>();
    /**
     * The male side's points when the call started, less what gifts took since; the call's
     * length limit comes from it.
     */
    public int malePoints;

    public Call() {
    }

    public Call(String localUserId, String remoteUserId, String nickname, String remoteImage, boolean isInitiator,
                boolean isVideoCall, int callRate) {
        this.localUserId = localUserId;
        this.remoteUserId = remoteUserId;
        this.nickname = nickname;
        this.remoteImage = remoteImage;
        this.isInitiator = isInitiator;
        this.isVideoCall = isVideoCall;
        this.callRate = callRate;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getLocalUserId() {
        return localUserId;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemoteImage() {
        return remoteImage;
    }

    public String getSdp() {
        return sdp;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

    /**
     * Called from WebRTC's signalling thread while the main thread may read the list.
     */
    public synchronized void addIceCandidate(IceCandidate candidate) {
        iceCandidates.add(candidate);
    }

    /**
     * A copy, so it can be read while candidates keep coming.
     */
    public synchronized List<IceCandidate> getIceCandidates() {
        return new ArrayList<>(iceCandidates);
    }

    public int getMalePoints() {
        return malePoints;
    }

    public void setMalePoints(int malePoints) {
        this.malePoints = malePoints;
    }

    /**
     * Replaces the points with a fresh reckoning (CallBinder.deductPoints: the balance after a
     * gift less what the call has used so far); never below 0.
     */
    public void updateMalePoints(int points) {
        this.malePoints = Math.max(points, 0);
    }
}
