/*
 * Stand-in for WebRTC's CameraVideoCapturer (its served build needs Android native libraries, and
 * a camera can't be had here): a capturer over one of the device's cameras that can switch to
 * another.
 */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    /**
     * Camera events; every method may be called on any thread.
     */
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /**
     * Switches to the next camera of the enumerator.
     */
    void switchCamera(CameraSwitchHandler switchEventsHandler);

    /**
     * Switches to the named camera; an unknown name is reported to the handler as an error.
     */
    void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName);
}
