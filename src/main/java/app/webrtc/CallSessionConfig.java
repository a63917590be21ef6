package app.webrtc;

/**
 * The RtcConfig of a 1:1 call: video as the call type says, and a data channel that carries the
 * camera on/off commands and gifts to the peer.
 */
public class CallSessionConfig extends RtcConfig {

    public CallSessionConfig(boolean videoEnabled, boolean dataChannelEnabled, MediaSettings mediaSettings) {
        super(videoEnabled, dataChannelEnabled, mediaSettings);
    }

    /**
     * Defaults: audio only, data channel on, default media settings.
     */
    public static class Builder {
        private boolean videoEnabled;
        private boolean dataChannelEnabled = true;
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

        public CallSessionConfig build() {
            return new CallSessionConfig(videoEnabled, dataChannelEnabled, mediaSettings);
        }
    }
}
