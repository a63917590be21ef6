/*
 * Stand-in for WebRTC's PeerConnection (its served build needs Android native libraries, and no
 * network path to a peer can be had here): the ICE server description that the app builds from the
 * server's answer, and a peer connection that lets the app's signalling run. Offers and answers are
 * plain SDP texts of its own (a random session id and one m-line per media kind); setting the local
 * description reports host candidates on 127.0.0.1 with made-up ports; once both descriptions are
 * set and the offer/answer exchange is complete (on both ends, when the other end is a peer
 * connection of this process too), it reports the ICE and connection states CONNECTED,
 * the remote stream, and opens its data channels. No media flows. When both ends are peer
 * connections of this same process (they know each other by the session ids in their
 * descriptions), data channel messages go from one to the other. Every callback runs on the
 * factory's single signalling thread.
 */
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs an offer/answer signalling state machine on one executor. Every public call posts its work
 * to the factory's signalling thread. There, applyDescription moves the signalling state,
 * gatherCandidates reports candidates after a local description, and connectWhenNegotiated raises
 * the ICE and connection states once the exchange is stable. Unlike WebRTC, nothing here touches
 * the network: the ICE servers in the configuration are never read, and CONNECTED is reached
 * without any connectivity check or DTLS handshake. When the remote session id matches no peer of
 * this process, it still connects on its own. The generated SDP has no DTLS fingerprint and offers
 * only Opus and VP8, where WebRTC lists many codecs.
 */
public class PeerConnection {

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public enum PeerConnectionState {
        NEW,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        FAILED,
        CLOSED
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_LOCAL_PRANSWER,
        HAVE_REMOTE_OFFER,
        HAVE_REMOTE_PRANSWER,
        CLOSED
    }

    /**
     * Called on the signalling thread.
     */
    public interface Observer {
        /**
         * This interface has fewer callbacks than WebRTC's Observer, which also has onDataChannel,
         * onRemoveStream and onRenegotiationNeeded. So a data channel created only by the remote
         * end is never announced here, and a message reaches only a channel created on this side
         * with the same label.
         */
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        private IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /**
     * The peer connections of this process by the session id of their descriptions, so that data
     * channel messages can go from one to the other.
     */
    private static final Map<String, PeerConnection> bySessionId = new ConcurrentHashMap<>();
    private static final Random random = new SecureRandom();

    private final RTCConfiguration configuration;
    private final Observer observer;
    private final Executor signalingThread;
    private final String sessionId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
    private int sessionVersion = 2;
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final List<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> localCandidates = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private MediaStream remoteStream;
    private volatile String remoteSessionId;
    private int messagesSent;
    private int messagesReceived;

    private volatile boolean closed;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;

    PeerConnection(RTCConfiguration configuration, Observer observer, Executor signalingThread) {
        this.configuration = configuration;
        this.observer = observer;
        this.signalingThread = signalingThread;
        bySessionId.put(sessionId, this);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceGatheringState iceGatheringState() {
        return iceGatheringState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    /**
     * Its tracks' kinds go into the offers; an answer takes the offer's kinds.
     */
    public boolean addStream(MediaStream stream) {
        if (closed) {
            return false;
        }
        localStreams.add(stream);
        return true;
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    /**
     * This stub ignores the init argument, so ordered, negotiated, id and the retransmit limits
     * have no effect, unlike WebRTC, which applies them. The channel opens in the posted task only
     * if the connection is already CONNECTED; otherwise connectWhenNegotiated opens it later.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(this, label);
        dataChannels.add(channel);
        post(() -> {
            if (connectionState == PeerConnectionState.CONNECTED) {
                channel.setState(DataChannel.State.OPEN);
            }
        });
        return channel;
    }

    /**
     * Media kinds: those of the local tracks, plus audio or video when the constraints say
     * "OfferToReceiveAudio" or "OfferToReceiveVideo" is "true", plus an application line when a
     * data channel exists.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            post(() -> sdpObserver.onCreateFailure("PeerConnection is closed."));
            return;
        }
        post(() -> {
            if (closed) {
                return;
            }
            boolean audio = constraints != null && constraints.isTrue("OfferToReceiveAudio");
            boolean video = constraints != null && constraints.isTrue("OfferToReceiveVideo");
            for (MediaStream stream : localStreams) {
                audio |= !stream.audioTracks.isEmpty();
                video |= !stream.videoTracks.isEmpty();
            }
            List<String> kinds = new ArrayList<>();
            if (audio) {
                kinds.add(MediaStreamTrack.AUDIO_TRACK_KIND);
            }
            if (video) {
                kinds.add(MediaStreamTrack.VIDEO_TRACK_KIND);
            }
            if (!dataChannels.isEmpty()) {
                kinds.add("application");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp(kinds)));
        });
    }

    /**
     * Needs a remote offer; the answer has the offer's media kinds, in its order.
     */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("PeerConnection is closed.");
                return;
            }
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER && signalingState != SignalingState.HAVE_LOCAL_PRANSWER) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is in a wrong state: " + signalingState);
                return;
            }
            List<String> kinds = mediaKinds(remoteDescription.description);
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildSdp(kinds)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            String error = applyDescription(sdp, true);
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            sdpObserver.onSetSuccess();
            // WebRTC gathers asynchronously from network interfaces and STUN or TURN servers. Here
            // one host candidate per m-line is reported in this same task, right after
            // onSetSuccess, and the gathering state only ever goes from NEW to COMPLETE once.
            if (sdp.type != SessionDescription.Type.ROLLBACK && iceGatheringState == IceGatheringState.NEW) {
                gatherCandidates(sdp.description);
            }
            connectWhenNegotiated();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            String error = applyDescription(sdp, false);
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            if (sdp.type != SessionDescription.Type.ROLLBACK) {
                remoteSessionId = sessionIdOf(sdp.description);
            }
            sdpObserver.onSetSuccess();
            connectWhenNegotiated();
        });
    }

    /**
     * Kept for the stats; false once closed.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || candidate == null) {
            return false;
        }
        // The candidate is only stored so that getStats can count it; unlike WebRTC, it is never
        // checked for connectivity and has no effect on reaching CONNECTED.
        post(() -> remoteCandidates.add(candidate));
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        if (closed || candidates == null) {
            return false;
        }
        post(() -> {
            for (IceCandidate candidate : candidates) {
                remoteCandidates.removeIf(c -> c.sdp.equals(candidate.sdp) && c.sdpMLineIndex == candidate.sdpMLineIndex);
            }
        });
        return true;
    }

    /**
     * One report of type "peerConnection" with the states and counts; the track makes no
     * difference. False once closed.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (closed) {
            return false;
        }
        post(() -> {
            StatsReport.Value[] values = {
                    new StatsReport.Value("signalingState", signalingState.name()),
                    new StatsReport.Value("iceConnectionState", iceConnectionState.name()),
                    new StatsReport.Value("connectionState", connectionState.name()),
                    new StatsReport.Value("localCandidates", String.valueOf(localCandidates.size())),
                    new StatsReport.Value("remoteCandidates", String.valueOf(remoteCandidates.size())),
                    new StatsReport.Value("dataMessagesSent", String.valueOf(messagesSent)),
                    new StatsReport.Value("dataMessagesReceived", String.valueOf(messagesReceived))};
            statsObserver.onComplete(new StatsReport[]{
                    new StatsReport("pc_" + sessionId, "peerConnection", System.currentTimeMillis(), values)});
        });
        return true;
    }

    /**
     * States become CLOSED without callbacks; data channels close.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        bySessionId.remove(sessionId);
        signalingState = SignalingState.CLOSED;
        iceConnectionState = IceConnectionState.CLOSED;
        connectionState = PeerConnectionState.CLOSED;
        for (DataChannel channel : dataChannels) {
            channel.close();
        }
    }

    public void dispose() {
        close();
        for (DataChannel channel : dataChannels) {
            channel.dispose();
        }
        dataChannels.clear();
        localStreams.clear();
    }

    void sendData(String label, DataChannel.Buffer buffer) {
        post(() -> {
            messagesSent++;
            PeerConnection peer = remoteSessionId == null ? null : bySessionId.get(remoteSessionId);
            if (peer != null && sessionId.equals(peer.remoteSessionId)) {
                peer.post(() -> peer.receiveData(label, buffer));
            }
        });
    }

    private void receiveData(String label, DataChannel.Buffer buffer) {
        if (closed) {
            return;
        }
        messagesReceived++;
        for (DataChannel channel : dataChannels) {
            if (channel.label().equals(label)) {
                channel.receive(buffer);
            }
        }
    }

    private void post(Runnable task) {
        try {
            signalingThread.execute(task);
        } catch (RejectedExecutionException e) {
            // The factory is disposed: nothing is reported any more.
        }
    }

    /**
     * Moves the signalling state as the offer/answer exchange allows; returns an error message, or
     * null when the description was taken.
     */
    private String applyDescription(SessionDescription sdp, boolean local) {
        if (closed) {
            return "PeerConnection is closed.";
        }
        if (sdp == null || sdp.type == null
                || (sdp.type != SessionDescription.Type.ROLLBACK && (sdp.description == null || !sdp.description.startsWith("v=")))) {
            return "SessionDescription is NULL or not SDP.";
        }
        SignalingState from = signalingState;
        SignalingState to;
        switch (sdp.type) {
            case OFFER:
                to = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
                if (from != SignalingState.STABLE && from != to) {
                    return wrongState(sdp, local);
                }
                break;
            case PRANSWER:
                to = local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
                if (from != (local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER) && from != to) {
                    return wrongState(sdp, local);
                }
                break;
            case ANSWER:
                to = SignalingState.STABLE;
                if (local ? (from != SignalingState.HAVE_REMOTE_OFFER && from != SignalingState.HAVE_LOCAL_PRANSWER)
                        : (from != SignalingState.HAVE_LOCAL_OFFER && from != SignalingState.HAVE_REMOTE_PRANSWER)) {
                    return wrongState(sdp, local);
                }
                break;
            default:
                to = SignalingState.STABLE;
                if (from != (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER)) {
                    return wrongState(sdp, local);
                }
                if (local) {
                    localDescription = null;
                } else {
                    remoteDescription = null;
                }
                break;
        }
        if (sdp.type != SessionDescription.Type.ROLLBACK) {
            if (local) {
                localDescription = sdp;
            } else {
                remoteDescription = sdp;
            }
        }
        if (from != to) {
            signalingState = to;
            observer.onSignalingChange(to);
        }
        return null;
    }

    private String wrongState(SessionDescription sdp, boolean local) {
        return "Failed to set " + (local ? "local " : "remote ") + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState;
    }

    /**
     * One host candidate on 127.0.0.1 with a made-up port for each m-line.
     */
    private void gatherCandidates(String description) {
        iceGatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(iceGatheringState);
        List<String> kinds = mediaKinds(description);
        for (int index = 0; index < kinds.size(); index++) {
            int port = 40000 + random.nextInt(20000);
            String sdp = "candidate:" + (1000000000L + (random.nextLong() & 0x7fffffffL)) + " 1 udp 2122260223 127.0.0.1 "
                    + port + " typ host generation 0";
            IceCandidate candidate = new IceCandidate(String.valueOf(index), index, sdp);
            localCandidates.add(candidate);
            observer.onIceCandidate(candidate);
        }
        iceGatheringState = IceGatheringState.COMPLETE;
        observer.onIceGatheringChange(iceGatheringState);
    }

    /**
     * With both descriptions set and the exchange complete: the remote stream, the ICE and
     * connection states up to CONNECTED, and the data channels open. Once. A peer of this process
     * must have completed its side too (an answerer is not connected before the offerer has its
     * answer); the one that completes last connects both.
     */
    private void connectWhenNegotiated() {
        if (closed || localDescription == null || remoteDescription == null || signalingState != SignalingState.STABLE
                || connectionState != PeerConnectionState.NEW) {
            return;
        }
        PeerConnection peer = bySessionId.get(remoteSessionId);
        if (peer != null && !(sessionId.equals(peer.remoteSessionId) && peer.localDescription != null
                && peer.signalingState == SignalingState.STABLE)) {
            return;
        }
        List<String> kinds = mediaKinds(remoteDescription.description);
        remoteStream = new MediaStream("remote_" + remoteSessionId);
        if (kinds.contains(MediaStreamTrack.AUDIO_TRACK_KIND)) {
            remoteStream.addTrack(new AudioTrack("remote_audio"));
        }
        if (kinds.contains(MediaStreamTrack.VIDEO_TRACK_KIND)) {
            remoteStream.addTrack(new VideoTrack("remote_video"));
        }
        if (!remoteStream.audioTracks.isEmpty() || !remoteStream.videoTracks.isEmpty()) {
            observer.onAddStream(remoteStream);
        }
        iceConnectionState = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(iceConnectionState);
        connectionState = PeerConnectionState.CONNECTING;
        observer.onConnectionChange(connectionState);
        iceConnectionState = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(iceConnectionState);
        connectionState = PeerConnectionState.CONNECTED;
        observer.onConnectionChange(connectionState);
        for (DataChannel channel : dataChannels) {
            channel.setState(DataChannel.State.OPEN);
        }
        if (peer != null) {
            peer.post(peer::connectWhenNegotiated);
        }
    }

    private String buildSdp(List<String> kinds) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
        for (int index = 0; index < kinds.size(); index++) {
            bundle.append(' ').append(index);
        }
        sdp.append(bundle).append("\r\n");
        String ufrag = Long.toString(random.nextLong() & 0xffffffL, 36);
        for (int index = 0; index < kinds.size(); index++) {
            String kind = kinds.get(index);
            switch (kind) {
                case MediaStreamTrack.AUDIO_TRACK_KIND:
                    sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n");
                    break;
                case MediaStreamTrack.VIDEO_TRACK_KIND:
                    sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\n");
                    break;
                default:
                    sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
                    break;
            }
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=ice-ufrag:").append(ufrag).append("\r\n");
            sdp.append("a=mid:").append(index).append("\r\n");
            if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind)) {
                sdp.append(sendsKind(kind) ? "a=sendrecv\r\n" : "a=recvonly\r\n");
                sdp.append("a=rtpmap:111 opus/48000/2\r\n");
            } else if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(kind)) {
                sdp.append(sendsKind(kind) ? "a=sendrecv\r\n" : "a=recvonly\r\n");
                sdp.append("a=rtpmap:96 VP8/90000\r\n");
            }
        }
        return sdp.toString();
    }

    private boolean sendsKind(String kind) {
        for (MediaStream stream : localStreams) {
            if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind) ? !stream.audioTracks.isEmpty() : !stream.videoTracks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The kinds of the m-lines ("audio", "video", "application"), in order.
     */
    static List<String> mediaKinds(String description) {
        if (description == null) {
            return Collections.emptyList();
        }
        List<String> kinds = new ArrayList<>();
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                int end = line.indexOf(' ');
                kinds.add(line.substring(2, end < 0 ? line.length() : end));
            }
        }
        return kinds;
    }

    /**
     * The session id of the "o=" line; null when there is none.
     */
    static String sessionIdOf(String description) {
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("o=")) {
                String[] fields = line.substring(2).split(" ");
                return fields.length > 1 ? fields[1] : null;
            }
        }
        return null;
    }
}
