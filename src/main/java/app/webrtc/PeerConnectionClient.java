/*
 * Calls must come in order: the factory first, then the peer connection, then the description
 * exchange. The calling side calls createOffer; the answering side calls setRemoteDescription with
 * the offer and then createAnswer. In both cases the listener gets the local description only
 * after WebRTC has set it. Remote candidates are held in a queue until the remote description is
 * applied, then added in arrival order. Mutable fields are guarded by the instance monitor, and
 * the volatile closed and errorReported flags let WebRTC callbacks read them without the lock.
 * close is one-way: it frees the native objects once and tells the listener the call has ended.
 */
package app.webrtc;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * One call's WebRTC side: the factory, one peer connection with the local audio (and, when the
 * config asks for video and a capturer is given, video) track, offers and answers, remote
 * descriptions and candidates, and an optional data channel. Everything it learns goes to the
 * CallEventListener, mostly on WebRTC's signalling thread. Used by CallService (1:1 calls) and
 * MatchService (random voice match).
 */
public class PeerConnectionClient {
    private static final String TAG = "PeerConnectionClient";

    /**
     * Ids given to the local stream and its tracks; they appear in the SDP sent to the peer.
     */
    public static final String STREAM_ID = "stream0";
    public static final String AUDIO_TRACK_ID = "audio0";
    public static final String VIDEO_TRACK_ID = "video0";
    /**
     * Label of the one data channel this side creates.
     */
    public static final String DATA_CHANNEL_LABEL = "call";

    /**
     * Holding the application context rather than an activity; it is used only to initialise the
     * capturer.
     */
    public final Context appContext;
    public final EglBase eglBase;
    /**
     * Read when the connection and tracks are built: it decides whether there is video, whether
     * there is a data channel, and which capture settings apply.
     */
    public final RtcConfig config;
    /**
     * Receives every event, mostly on WebRTC threads; onHangUp comes on the thread that calls
     * close.
     */
    public final CallEventListener listener;

    /**
     * Built once per client and reused by each peer connection, so the observers read the current
     * fields instead of keeping their own copies.
     */
    private final PeerConnection.Observer pcObserver = new PeerConnectionObserver();
    private final DataChannel.Observer dataChannelObserver = new DataChannelObserver();

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    /**
     * Rebuilt by each createPeerConnection and used by both createOffer and createAnswer.
     */
    private MediaConstraints sdpConstraints;
    private MediaStream localStream;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private VideoCapturer videoCapturer;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private VideoSink localSink;
    /**
     * Never null: it is an empty list by default and after a release, so the sink loops need no
     * null check.
     */
    private List<VideoSink> remoteSinks = Collections.emptyList();
    private DataChannel dataChannel;
    /**
     * Remote candidates that came before the remote description; null once it is set.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    /**
     * The wanted on/off states. They are kept even when no track exists, so a track made later
     * starts in the same state.
     */
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    /**
     * Set only by close and never cleared; callbacks read it without the lock.
     */
    private volatile boolean closed;
    /**
     * Never reset, not even by a new peer connection, so the listener hears at most one error from
     * this client.
     */
    private volatile boolean errorReported;

    /**
     * The EglBase is the one the renderers share; the context is kept as the application's.
     */
    public PeerConnectionClient(Context context, EglBase eglBase, RtcConfig config, CallEventListener listener) {
        // Falls back to the given context when it has no application context.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.eglBase = eglBase;
        this.config = config;
        this.listener = listener;
    }

    public synchronized void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        // The factory can be built only once per client; a second call throws.
        if (factory != null) {
            throw new IllegalStateException("PeerConnectionFactory has already been constructed");
        }
        factory = PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory();
        Log.d(TAG, "Peer connection factory created.");
    }

    /**
     * Every argument may be null: without a capturer nothing is sent but audio, and without sinks
     * video frames go nowhere. A peer connection made earlier is closed first.
     */
    public void createPeerConnection(VideoSink localSink, List<VideoSink> remoteSinks, VideoCapturer videoCapturer,
                                     List<PeerConnection.IceServer> iceServers) {
        // The whole setup runs under the lock, so calls from other threads never see a half-built
        // connection.
        synchronized (this) {
            // reportError stays silent once closed is set, so after close this only logs.
            if (factory == null || closed) {
                Log.e(TAG, "Peer connection factory is not created or the client is closed");
                reportError("Creating peer connection without initializing factory.");
                return;
            }
            if (peerConnection != null) {
                // Releasing the earlier connection also stops its capturer and drops its queued
                // candidates.
                releasePeerConnection();
            }
            this.localSink = localSink;
            this.remoteSinks = remoteSinks != null ? remoteSinks : Collections.emptyList();
            // The capturer is dropped when the config has no video, so no video track is made and
            // capture never starts.
            this.videoCapturer = config.videoEnabled ? videoCapturer : null;
            // A fresh empty queue: candidates that arrive before setRemoteDescription wait here.
            this.queuedRemoteCandidates = new ArrayList<>();

            sdpConstraints = new MediaConstraints();
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            // Audio is always requested from the peer; video only as config.videoEnabled says
            // ("true" or "false").
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(config.videoEnabled)));

            // The server list is copied. With an empty list only local host candidates can be
            // gathered.
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(
                    iceServers != null ? new ArrayList<>(iceServers) : new ArrayList<>());
            peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
            // If the factory returns null, an error is reported and no channel, stream or track is
            // made.
            if (peerConnection == null) {
                reportError("Failed to create a peer connection.");
                return;
            }
            if (config.dataChannelEnabled) {
                // Created before any offer, so the channel is described in the SDP. The default
                // Init gives an ordered, reliable channel.
                dataChannel = peerConnection.createDataChannel(DATA_CHANNEL_LABEL, new DataChannel.Init());
                dataChannel.registerObserver(dataChannelObserver);
            }
            localStream = factory.createLocalMediaStream(STREAM_ID);
            // There is always an audio track, and a video track only with a capturer. The create
            // methods store their sources and tracks in fields so a release can free them.
            localStream.addTrack(createAudioTrack());
            if (this.videoCapturer != null) {
                localStream.addTrack(createVideoTrack(this.videoCapturer));
            }
            // Attached before any offer or answer, so its tracks are part of the description.
            peerConnection.addStream(localStream);
            Log.d(TAG, "Peer connection created, video: " + (this.videoCapturer != null));
        }
    }

    /**
     * The offer comes back through onLocalDescription once it is set.
     */
    public synchronized void createOffer() {
        // Ignored before createPeerConnection and after close.
        if (peerConnection != null && !closed) {
            Log.d(TAG, "PC Create OFFER");
            // On success the CreateObserver sets the local description, and the SetLocalObserver
            // then hands it to the listener.
            peerConnection.createOffer(new CreateObserver(), sdpConstraints);
        }
    }

    /**
     * Needs the remote offer set first; the answer comes back through onLocalDescription.
     */
    public synchronized void createAnswer() {
        if (peerConnection != null && !closed) {
            Log.d(TAG, "PC create ANSWER");
            peerConnection.createAnswer(new CreateObserver(), sdpConstraints);
        }
    }

    /**
     * Remote candidates added before this are applied once it is set.
     */
    public synchronized void setRemoteDescription(SessionDescription sdp) {
        if (peerConnection != null && !closed) {
            Log.d(TAG, "Set remote SDP: " + sdp.type);
            // The queue is drained only when the set succeeds. On failure an error is reported and
            // the candidates stay queued.
            peerConnection.setRemoteDescription(new SetRemoteObserver(), sdp);
        }
    }

    public synchronized void addRemoteIceCandidate(IceCandidate candidate) {
        if (peerConnection == null || closed) {
            return;
        }
        // A non-null queue means there is no remote description yet; null means the candidate is
        // applied at once.
        if (queuedRemoteCandidates != null) {
            queuedRemoteCandidates.add(candidate);
        } else {
            peerConnection.addIceCandidate(candidate);
        }
    }

    public synchronized void removeRemoteIceCandidates(IceCandidate[] candidates) {
        if (peerConnection == null || closed) {
            return;
        }
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : candidates) {
                // Queued candidates are matched by SDP text and m-line index. A candidate with the
                // same text but another index stays queued.
                queuedRemoteCandidates.removeIf(queued -> queued.sdp.equals(candidate.sdp)
                        && queued.sdpMLineIndex == candidate.sdpMLineIndex);
            }
        } else {
            peerConnection.removeIceCandidates(candidates);
        }
    }

    /**
     * Turns the local video track on or off; the remote video keeps coming.
     */
    public synchronized void setVideoEnabled(boolean enable) {
        // Stored even when there is no track, so a video track made later by createPeerConnection
        // starts in this state.
        videoEnabled = enable;
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(enable);
        }
    }

    /**
     * Mutes or unmutes the microphone's track.
     */
    public synchronized void setAudioEnabled(boolean enable) {
        audioEnabled = enable;
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(enable);
        }
    }

    /**
     * Switches the capturer to the named camera of its enumerator; nothing happens without a
     * camera capturer.
     */
    public synchronized void switchCamera(String deviceName) {
        // Capturers that are not CameraVideoCapturer, such as screen capturers, cannot switch.
        if (closed || !(videoCapturer instanceof CameraVideoCapturer)) {
            Log.w(TAG, "Will not switch camera, video capturer is not a camera");
            return;
        }
        ((CameraVideoCapturer) videoCapturer).switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            // The outcome is only logged; the caller is not told whether the switch worked.
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                Log.d(TAG, "Switched camera, front: " + isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                Log.w(TAG, "Camera switch error: " + errorDescription);
            }
        }, deviceName);
    }

    /**
     * Sends text to the peer over the data channel; dropped while the channel is not open or when
     * the config has none.
     */
    public synchronized void sendMessage(String message) {
        // The state is checked under the lock, but the channel can still close before the send
        // reaches the peer.
        if (dataChannel == null || dataChannel.state() != DataChannel.State.OPEN) {
            Log.w(TAG, "Data channel not open, message dropped: " + message);
            return;
        }
        ByteBuffer data = ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8));
        // The binary flag is false, so the message goes as text. The peer's DataChannelObserver
        // drops binary messages.
        dataChannel.send(new DataChannel.Buffer(data, false));
    }

    /**
     * Asks the peer connection for its stats once; the observer gets them on the signalling
     * thread.
     */
    public synchronized void getStats(StatsObserver observer) {
        if (peerConnection == null || closed) {
            return;
        }
        // A null track asks for the stats of the whole connection. false means the request was not
        // accepted.
        if (!peerConnection.getStats(observer, null)) {
            Log.e(TAG, "getStats() returns false!");
        }
    }

    /**
     * Releases the capturer, tracks, peer connection and factory, then reports onHangUp. Later
     * calls do nothing.
     */
    public void close() {
        // Everything is released under the lock, but onHangUp is called after the lock is left, so
        // listener code does not run while this monitor is held.
        synchronized (this) {
            if (closed) {
                return;
            }
            // Set before releasing, so callbacks that race with the release see closed and do not
            // reach the listener.
            closed = true;
            Log.d(TAG, "Closing peer connection.");
            releasePeerConnection();
            if (factory != null) {
                // The factory is disposed after everything it made.
                factory.dispose();
                factory = null;
            }
        }
        listener.onHangUp();
    }

    /**
     * Frees what createPeerConnection built; callers hold the monitor. The factory and the closed
     * flag are left alone, so createPeerConnection can build again afterwards.
     */
    private void releasePeerConnection() {
        if (dataChannel != null) {
            // The observer is unregistered before dispose, so no callback reaches a disposed
            // channel.
            dataChannel.unregisterObserver();
            dataChannel.dispose();
            dataChannel = null;
        }
        if (remoteVideoTrack != null) {
            // The sinks are detached so the renderers stop getting frames from a track that is
            // going away.
            for (VideoSink sink : remoteSinks) {
                remoteVideoTrack.removeSink(sink);
            }
            remoteVideoTrack = null;
        }
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
            localStream = null;
        }
        if (videoCapturer != null) {
            try {
                // stopCapture waits for the capturer to stop. An interrupt is put back on the
                // thread's flag, and dispose still runs.
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (localStream != null) {
            localStream.dispose();
            localStream = null;
        }
        localAudioTrack = null;
        localVideoTrack = null;
        // The sources are disposed only after the capturer has stopped feeding them.
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        localSink = null;
        remoteSinks = Collections.emptyList();
        queuedRemoteCandidates = null;
    }

    private AudioTrack createAudioTrack() {
        MediaConstraints audioConstraints = new MediaConstraints();
        // With audio processing off, four constraints turn off echo cancellation, gain control,
        // the high-pass filter and noise suppression. With it on, nothing is added and the library
        // defaults apply.
        if (!config.mediaSettings.audioProcessingEnabled) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        }
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        // Starts in the last setAudioEnabled state, e.g. muted when mute was pressed before the
        // connection was built.
        localAudioTrack.setEnabled(audioEnabled);
        return localAudioTrack;
    }

    private VideoTrack createVideoTrack(VideoCapturer capturer) {
        MediaSettings settings = config.mediaSettings;
        videoSource = factory.createVideoSource(capturer.isScreencast());
        // The capturer must be initialised with the source's observer before capture starts, so
        // its frames reach the source.
        capturer.initialize(appContext, videoSource.getCapturerObserver());
        // Size and rate come from MediaSettings; a builder left at its defaults asks for 1280×720
        // at 30 fps.
        capturer.startCapture(settings.videoWidth, settings.videoHeight, settings.videoFps);
        localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        localVideoTrack.setEnabled(videoEnabled);
        // The local preview sink is optional; without it local frames are only sent.
        if (localSink != null) {
            localVideoTrack.addSink(localSink);
        }
        return localVideoTrack;
    }

    /**
     * Runs when the remote description has been set. The queue becomes null afterwards, even when
     * no connection exists, so later candidates go straight to the connection.
     */
    private synchronized void drainCandidates() {
        if (queuedRemoteCandidates != null && peerConnection != null) {
            Log.d(TAG, "Add " + queuedRemoteCandidates.size() + " remote candidates");
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
        }
        queuedRemoteCandidates = null;
    }

    /**
     * Each set gets a new SetLocalObserver that keeps the description, because onSetSuccess
     * carries none.
     */
    private synchronized void setLocalDescription(SessionDescription sdp) {
        if (peerConnection != null && !closed) {
            peerConnection.setLocalDescription(new SetLocalObserver(sdp), sdp);
        }
    }

    /**
     * Only the first video track of the remote stream is shown, and every remote sink gets its
     * frames. A stream with no video is ignored.
     */
    private synchronized void attachRemoteVideo(MediaStream stream) {
        if (closed || stream.videoTracks.isEmpty()) {
            return;
        }
        remoteVideoTrack = stream.videoTracks.get(0);
        for (VideoSink sink : remoteSinks) {
            remoteVideoTrack.addSink(sink);
        }
    }

    /**
     * Not synchronized; it relies on the volatile flags. Every error is logged, but the listener
     * hears only the first one, and none after close.
     */
    private void reportError(String description) {
        Log.e(TAG, "Peer connection error: " + description);
        if (!closed && !errorReported) {
            errorReported = true;
            listener.onPeerConnectionError(description);
        }
    }

    /**
     * Sets the offer or answer it created as the local description.
     */
    private class CreateObserver implements SdpObserver {
        /**
         * Given only to createOffer and createAnswer, so only the create callbacks do anything.
         */
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            setLocalDescription(sdp);
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
        }
    }

    /**
     * Hands the local description to the listener once it is set.
     */
    private class SetLocalObserver implements SdpObserver {
        private final SessionDescription sdp;

        SetLocalObserver(SessionDescription sdp) {
            this.sdp = sdp;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
            Log.d(TAG, "Local SDP set: " + sdp.type);
            // Skipped once closed, so a description set during close is not passed on.
            if (!closed) {
                listener.onLocalDescription(sdp);
            }
        }

        @Override
        public void onCreateFailure(String error) {
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }

    /**
     * Applies the queued remote candidates once the remote description is set.
     */
    private class SetRemoteObserver implements SdpObserver {
        /**
         * Given only to setRemoteDescription, so only the set callbacks do anything.
         */
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
            Log.d(TAG, "Remote SDP set");
            drainCandidates();
        }

        @Override
        public void onCreateFailure(String error) {
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }

    /**
     * Turns connection states into listener calls: ICE CONNECTED gives onReady; peer-connection
     * CONNECTED and DISCONNECTED give onConnected and onDisconnected; either FAILED state gives
     * one reported error.
     */
    private class PeerConnectionObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Log.d(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            Log.d(TAG, "IceConnectionState: " + newState);
            if (closed) {
                return;
            }
            // An ICE DISCONNECTED state is only logged here; the listener learns of it from the
            // peer-connection state below.
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                listener.onReady();
            } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                reportError("ICE connection failed.");
            }
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            Log.d(TAG, "PeerConnectionState: " + newState);
            if (closed) {
                return;
            }
            if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                listener.onConnected();
            } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                listener.onDisconnected();
            } else if (newState == PeerConnection.PeerConnectionState.FAILED) {
                reportError("DTLS connection failed.");
            }
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Log.d(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Each local candidate goes to the listener, which sends it to the peer.
            if (!closed) {
                listener.onIceCandidate(candidate);
            }
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            if (!closed) {
                listener.onIceCandidatesRemoved(candidates);
            }
        }

        @Override
        public void onAddStream(MediaStream stream) {
            Log.d(TAG, "Remote stream added: " + stream);
            // Remote video is attached as soon as the stream arrives, even before the connection
            // is reported as connected.
            attachRemoteVideo(stream);
        }
    }

    /**
     * Text from the peer goes to the listener's onError; binary messages are dropped.
     */
    private class DataChannelObserver implements DataChannel.Observer {
        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
            // The field is read once into a local, because a release can clear it at any time.
            DataChannel channel = dataChannel;
            Log.d(TAG, "Data channel state: " + (channel != null ? channel.state() : null));
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            // Messages that arrive after close are dropped as well.
            if (buffer.binary || closed) {
                Log.d(TAG, "Received binary message over data channel, dropped");
                return;
            }
            // Reading from a duplicate leaves the buffer's own position unchanged.
            ByteBuffer data = buffer.data.duplicate();
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            // Decoded as UTF-8, the encoding sendMessage uses.
            listener.onError(new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
