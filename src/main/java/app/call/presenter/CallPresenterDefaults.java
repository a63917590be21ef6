/*
 * Shared fallbacks for call events that a presenter does not handle itself. setOnCall is the only
 * method with a body: it writes the user's is_on_call flag through the user repository on the
 * computation scheduler. The other methods return without doing anything, so an event routed here
 * is dropped.
 */
package app.call.presenter;

import app.di.Injection;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.webrtc.IceCandidate;

public final class CallPresenterDefaults {

    public static void setOnCall(CallPresenter presenter, boolean value) {

        int state = value ? 1 : 0;
        // The flag is sent as a string, so true becomes "1" and false becomes "0". The request is
        // not tracked, so no presenter can cancel it.
        Map<String, Object> inputs = Collections.singletonMap("is_on_call", String.valueOf(state));

        Injection.provideUserRepository()
                .updateUser(inputs)
                .subscribeOn(Injection.provideSchedulerProvider().computation())
                .subscribe();
    }

    public static void onIceCandidates(CallPresenter presenter, String callId, String peerId, List<IceCandidate> candidates) {

    }

    public static void onAnswer(CallPresenter presenter, String callId, boolean isVideoCall) {

    }

    public static void onCallTimed(CallPresenter presenter, String callId, boolean isVideoCall, int minutePrice, Long seconds, int pointMode) {

    }

    public static void onHangUp(CallPresenter presenter, String callId) {

    }

    public static void onBusy(CallPresenter presenter, String callId) {

    }

    public static void onMaxDuration(CallPresenter presenter, int socketTimeout, int minutePrice) {

    }

    public static void onCallCreated(CallPresenter presenter, String callId, boolean isCaller) {

    }

    public static void onCallerChanged(CallPresenter presenter, String callId, String duration) {

    }
}
