package app.webrtc;

/**
 * How local media is captured: the camera's size and frame rate, and whether the microphone's
 * echo cancellation, gain control and noise suppression stay on.
 */
public class MediaSettings {

    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final boolean audioProcessingEnabled;

    public MediaSettings(int videoWidth, int videoHeight, int videoFps, boolean audioProcessingEnabled) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.audioProcessingEnabled = audioProcessingEnabled;
    }

    /**
     * Defaults: 1280×720 at 30 fps, audio processing on.
     */
    public static class Builder {
        private int videoWidth = 1280;
        private int videoHeight = 720;
        private int videoFps = 30;
        private boolean audioProcessingEnabled = true;

        public Builder setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public Builder setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public Builder setVideoFps(int videoFps) {
            this.videoFps = videoFps;
            return this;
        }

        public Builder setAudioProcessingEnabled(boolean audioProcessingEnabled) {
            this.audioProcessingEnabled = audioProcessingEnabled;
            return this;
        }

        public MediaSettings build() {
            return new MediaSettings(videoWidth, videoHeight, videoFps, audioProcessingEnabled);
        }
    }
}
