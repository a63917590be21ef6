/*
 * Stand-in for WebRTC's DataChannel (its served build needs Android native libraries): a labelled
 * message channel over a peer connection. It opens when the connection does; what it sends reaches
 * the channel of the same label on the other end only when that end is a peer connection of this
 * same process (see PeerConnection), and goes nowhere otherwise.
 */
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.Locale;

public class DataChannel {

    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        /**
         * False for UTF-8 text.
         */
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    /**
     * Called on the peer connection's signalling thread.
     */
    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }
    }

    private final PeerConnection peerConnection;
    private final String label;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(PeerConnection peerConnection, String label) {
        this.peerConnection = peerConnection;
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        this.observer = null;
    }

    /**
     * False unless the channel is open.
     */
    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate());
        copy.flip();
        peerConnection.sendData(label, new Buffer(copy, buffer.binary));
        return true;
    }

    public void close() {
        setState(State.CLOSED);
    }

    public void dispose() {
        state = State.CLOSED;
        observer = null;
    }

    void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        Observer current = observer;
        if (current != null) {
            current.onStateChange();
        }
    }

    void receive(Buffer buffer) {
        Observer current = observer;
        if (state == State.OPEN && current != null) {
            current.onMessage(buffer);
        }
    }
}
