/*
 * Stand-in for WebRTC's camera enumerators (its served build needs Android native libraries, and a
 * camera can't be had here): a device with one front and one back camera.
 */
package org.webrtc;

import java.util.Arrays;

/**
 * The enumerators' shared part: two cameras, the first names front facing, the second back.
 */
abstract class StandInCameraEnumerator implements CameraEnumerator {
    private final String frontName;
    private final String backName;

    StandInCameraEnumerator(String frontName, String backName) {
        this.frontName = frontName;
        this.backName = backName;
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{frontName, backName};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return frontName.equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return backName.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (!Arrays.asList(getDeviceNames()).contains(deviceName)) {
            return null;
        }
        return new StandInCameraCapturer(this, deviceName, eventsHandler);
    }
}
