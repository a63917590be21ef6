/*
 * Stand-in for WebRTC's AudioSource (its served build needs Android native libraries, and a
 * microphone can't be had here): what an audio track is made from.
 */
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }

    public void dispose() {
    }
}
