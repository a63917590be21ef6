package app.webrtc;

/**
 * What a PeerConnectionClient sets up: whether video is sent and asked for, whether a data channel
 * carries text to the peer, and how local media is captured.
 */
public class RtcConfig {

    public final boolean videoEnabled;
    public final boolean dataChannelEnabled;
    public final MediaSettings mediaSettings;

    public RtcConfig(boolean videoEnabled, boolean dataChannelEnabled, MediaSettings mediaSettings) {
        this.videoEnabled = videoEnabled;
        this.dataChannelEnabled = dataChannelEnabled;
        this.mediaSettings = mediaSettings;
    }

    /**
     * Defaults: audio only, no data channel, default media settings (the random match's voice
     * call).
     */
    public static class Builder {
        private boolean videoEnabled;
        private boolean dataChannelEnabled;
        private MediaSettings mediaSettings = new MediaSettings.Builder().build();

        public Builder setVideoEnabled(boolean videoEnabled) {
            this.videoEnabled = videoEnabled;
            return this;
        }

        public Builder setDataChannelEnabled(boolean dataChannelEnabled) {
            this.dataChannelEnabled = dataChannelEnabled;
            return this;
        }

        public Builder setMediaSettings(MediaSettings mediaSettings) {
            this.mediaSettings = mediaSettings;
            return this;
        }

        public RtcConfig build() {
            return new RtcConfig(videoEnabled, dataChannelEnabled, mediaSettings);
        }
    }
}
