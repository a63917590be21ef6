/*
 * Stand-in for WebRTC's VideoSink (its served build needs Android native libraries): anything that
 * takes video frames.
 */
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
