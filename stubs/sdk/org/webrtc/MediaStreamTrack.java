/*
 * Stand-in for WebRTC's MediaStreamTrack (its served build needs Android native libraries): an
 * audio or video track that can be turned off without being removed.
 */
package org.webrtc;

public abstract class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    private final String id;
    private volatile boolean enabled = true;
    private volatile boolean disposed;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public abstract String kind();

    public boolean enabled() {
        return enabled;
    }

    /**
     * Returns whether the value changed.
     */
    public boolean setEnabled(boolean enable) {
        checkNotDisposed();
        boolean changed = enabled != enable;
        enabled = enable;
        return changed;
    }

    public void dispose() {
        disposed = true;
    }

    boolean isDisposed() {
        return disposed;
    }

    void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("MediaStreamTrack has been disposed.");
        }
    }
}
