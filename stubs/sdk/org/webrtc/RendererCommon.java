/*
 * Stand-in for WebRTC's RendererCommon (its served build needs Android native libraries, and a
 * renderer can't be had here): the scaling modes and renderer callbacks that renderers take.
 */
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    /**
     * Called on the thread that delivers the frames.
     */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
