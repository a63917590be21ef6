/*
 * Stand-in for WebRTC's CameraEnumerator (its served build needs Android native libraries, and a
 * camera can't be had here): names the cameras and makes capturers for them.
 */
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    /**
     * Null when no camera has that name.
     */
    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
