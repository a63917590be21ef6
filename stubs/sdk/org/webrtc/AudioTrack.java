/*
 * Stand-in for WebRTC's AudioTrack (its served build needs Android native libraries, and a
 * microphone can't be had here): a track whose only state is on or off.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return AUDIO_TRACK_KIND;
    }
}
