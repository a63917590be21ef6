package com.prineto.project.talkwoo.call;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import app.webrtc.CallEventListener;
import app.webrtc.CallSessionConfig;
import app.webrtc.PeerConnectionClient;

/**
 * The other side of a call: a user whose phone calls the server (call/…) with its token, reads
 * the pushes the server queues for it, and has a peer connection of its own (the WebRTC
 * stand-in's), so that the app's offer, answer and data channel have a real counterpart.
 */
final class OtherPhone implements CallEventListener {

    final String token;
    final String userId;
    /** The pushes taken from the server so far, oldest first. */
    final List<Map<String, String>> pushes = new ArrayList<>();
    /** Text the app sent over the data channel. */
    final List<String> received = new CopyOnWriteArrayList<>();
    final PeerConnectionClient peer;
    /** The app's offer or answer, as taken from the server. */
    String remoteSdp;
    private volatile SessionDescription local;
    private final List<IceCandidate> candidates = new CopyOnWriteArrayList<>();

    OtherPhone(String[] session, boolean video) {
        token = session[0];
        userId = session[1];
        Context app = RuntimeEnvironment.getApplication();
        peer = new PeerConnectionClient(app, EglBase.create(),
                new CallSessionConfig.Builder().setVideoEnabled(video).build(), this);
        peer.createPeerConnectionFactory(new PeerConnectionFactory.Options());
        peer.createPeerConnection(null, null, null, null);
    }

    /** A call/… request; the envelope must say "0000". */
    JsonObject call(String path, String json) {
        JsonObject answer = Backend.post(token, "v1/call/" + path, json);
        assertEquals(answer.toString(), "0000", answer.get("result").getAsString());
        return answer;
    }

    /** Waits (running the app's main looper) for a push with that push_key; answers its data. */
    Map<String, String> awaitPush(String pushKey) {
        Map<String, String>[] found = new Map[1];
        Backend.await(pushKey, () -> {
            pushes.addAll(Backend.get().takePushes(userId));
            for (Map<String, String> push : pushes) {
                if (pushKey.equals(push.get("push_key"))) {
                    found[0] = push;
                }
            }
            return found[0] != null;
        });
        pushes.remove(found[0]);
        return found[0];
    }

    /** As the caller: makes the offer and sends it with its candidates. */
    void offer(String callId) {
        peer.createOffer();
        sendDescription(callId);
    }

    /** As the callee: takes the app's offer, answers it and sends the answer with its candidates. */
    void answer(String callId) {
        takeDescription(callId, "caller", SessionDescription.Type.OFFER);
        peer.createAnswer();
        sendDescription(callId);
    }

    /** As the caller: takes the app's answer. */
    void takeAnswer(String callId) {
        takeDescription(callId, "callee", SessionDescription.Type.ANSWER);
    }

    private void takeDescription(String callId, String role, SessionDescription.Type type) {
        JsonObject data = call("getSdpAndIceCandidates", "{\"call_id\":\"" + callId + "\",\"call_role\":\"" + role + "\"}");
        for (JsonElement candidate : new Gson().fromJson(data.get("ice_candidates").getAsString(), JsonArray.class)) {
            peer.addRemoteIceCandidate(new Gson().fromJson(candidate, IceCandidate.class));
        }
        remoteSdp = data.get("sdp").getAsString();
        peer.setRemoteDescription(new SessionDescription(type, remoteSdp));
    }

    private void sendDescription(String callId) {
        // one host candidate a media line, reported right after the description is set
        Backend.await("the local description", () -> local != null
                && candidates.size() == local.description.split("m=", -1).length - 1);
        JsonObject body = new JsonObject();
        body.addProperty("call_id", callId);
        body.addProperty("sdp", local.description);
        body.addProperty("ice_candidates", new Gson().toJson(candidates));
        call("updateSdpAndIceCandidates", body.toString());
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        candidates.add(candidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onLocalDescription(SessionDescription description) {
        local = description;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onHangUp() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onError(String message) {
        received.add(message);
    }

    @Override
    public void onPeerConnectionError(String description) {
        throw new AssertionError(description);
    }
}
