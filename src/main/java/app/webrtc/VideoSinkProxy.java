/*
 * Forwards each video frame to a replaceable delegate and drops frames while it is null. The
 * shared lock stops a frame from being delivered while the sink is being swapped.
 */
package app.webrtc;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class VideoSinkProxy implements VideoSink {

    public VideoSink delegate;

    public synchronized void setDelegate(VideoSink video) {
        delegate = video;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (delegate == null) {
            return;
        }

        delegate.onFrame(frame);
    }
}
