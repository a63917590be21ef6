/*
 * Stand-in for WebRTC's EglBase (its served build needs Android native libraries, and a renderer
 * can't be had here): a shared rendering context that renderers and the peer connection are
 * handed, with nothing behind it.
 */
package org.webrtc;

public class EglBase {

    /**
     * What renderers are initialised with; only its identity matters here.
     */
    public interface Context {
    }

    private final Context context = new Context() {
    };
    private boolean released;

    protected EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        if (released) {
            throw new IllegalStateException("EglBase released");
        }
        return context;
    }

    public void release() {
        released = true;
    }
}
