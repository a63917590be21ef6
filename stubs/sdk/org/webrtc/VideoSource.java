/*
 * Stand-in for WebRTC's VideoSource (its served build needs Android native libraries, and a camera
 * can't be had here): takes a capturer's frames and hands them to the tracks made from it.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private final boolean isScreencast;
    private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile boolean capturing;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack track : tracks) {
                track.deliver(frame);
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    /**
     * What a capturer is initialised with.
     */
    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public void dispose() {
        tracks.clear();
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }
}
