/*
 * Stand-in for WebRTC's CapturerObserver (its served build needs Android native libraries): where a
 * capturer reports its start, stop and frames; a video source is one.
 */
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
