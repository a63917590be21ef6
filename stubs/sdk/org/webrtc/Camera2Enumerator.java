/*
 * Stand-in for WebRTC's Camera2Enumerator (its served build needs Android native libraries, and a
 * camera can't be had here): the camera2 API's ids for a front ("1") and a back ("0") camera.
 */
package org.webrtc;

import android.content.Context;
import android.os.Build;

public class Camera2Enumerator extends StandInCameraEnumerator {
    public Camera2Enumerator(Context context) {
        super("1", "0");
    }

    /**
     * The camera2 API is there from Lollipop on.
     */
    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
