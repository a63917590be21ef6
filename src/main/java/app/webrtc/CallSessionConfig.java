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
     * RtcConfig's builder with the data channel on by default.
     */
    public static class Builder extends RtcConfig.Builder {

        public Builder() {
            setDataChannelEnabled(true);
        }

        @Override
        public Builder setVideoEnabled(boolean videoEnabled) {
            super.setVideoEnabled(videoEnabled);
            return this;
        }

        @Override
        public Builder setMediaSettings(MediaSettings mediaSettings) {
            super.setMediaSettings(mediaSettings);
            return this;
        }

        @Override
        public CallSessionConfig build() {
            RtcConfig config = super.build();
            return new CallSessionConfig(config.videoEnabled, config.dataChannelEnabled, config.mediaSettings);
        }
    }
}
