/*
 * Static call-event hooks for start, end, accept, reject and remote message, each taking a
 * listener; as written, each body does nothing.
 */
package app.webrtc;

public final class CallEventNotifier {

	public static void notifyCallStarted(CallEventListener listener) {
	}

	public static void notifyCallEnded(CallEventListener listener) {
	}

	public static void notifyCallAccepted(CallEventListener listener) {
	}

	public static void notifyRemoteMessage(CallEventListener listener, String message) {
	}

	public static void notifyCallRejected(CallEventListener listener) {
	}

}
