/*
 * Stand-in for WebRTC's VideoCapturer (its served build needs Android native libraries, and a
 * camera can't be had here): a source of frames that reports to a CapturerObserver.
 */
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {

    /**
     * Must come before startCapture; the observer is usually a VideoSource's.
     */
    void initialize(Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();

    boolean isScreencast();
}
