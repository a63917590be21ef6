/*
 * Stand-in for WebRTC's camera capturers (its served build needs Android native libraries, and a
 * camera can't be had here): opens, switches and closes the enumerator's cameras but delivers no
 * frames.
 */
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

/**
 * Opens the named camera when capture starts; frames never come.
 */
class StandInCameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private CapturerObserver observer;
    private boolean capturing;
    private boolean disposed;

    StandInCameraCapturer(CameraEnumerator enumerator, String cameraName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public synchronized void initialize(Context applicationContext, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (observer == null || disposed) {
            throw new IllegalStateException("Capturer not initialized or disposed");
        }
        if (capturing) {
            return;
        }
        capturing = true;
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        // Reports the start at once on the calling thread and never sends frames; WebRTC's camera
        // capturers open the camera on their own camera thread and report from there.
        observer.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (!capturing) {
            return;
        }
        capturing = false;
        observer.onCapturerStopped();
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public synchronized void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        disposed = true;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        int current = Arrays.asList(names).indexOf(cameraName);
        switchCamera(switchEventsHandler, names[(current + 1) % names.length]);
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String name) {
        boolean front;
        synchronized (this) {
            if (!Arrays.asList(enumerator.getDeviceNames()).contains(name)) {
                if (switchEventsHandler != null) {
                    switchEventsHandler.onCameraSwitchError("No camera named " + name);
                }
                return;
            }
            // Switches even while not capturing; WebRTC's capturers refuse a switch then and
            // report a switch error instead.
            cameraName = name;
            front = enumerator.isFrontFacing(name);
            if (capturing && eventsHandler != null) {
                eventsHandler.onCameraOpening(name);
            }
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(front);
        }
    }
}
