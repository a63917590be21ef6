/*
 * Stand-in for WebRTC's Camera1Enumerator (its served build needs Android native libraries, and a
 * camera can't be had here): the old camera API's names for a front and a back camera.
 */
package org.webrtc;

public class Camera1Enumerator extends StandInCameraEnumerator {
    /**
     * Whether frames would come as textures makes no difference here: none come.
     */
    public Camera1Enumerator(boolean captureToTexture) {
        super("Camera 1, Facing front, Orientation 270", "Camera 0, Facing back, Orientation 90");
    }
}
