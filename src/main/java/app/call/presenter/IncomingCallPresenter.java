/*
 * Handles an incoming call: it rejects the call by updating its status and, on a busy event, loads
 * the call result to start the peer connection through CallService. Those are its only two handled
 * events. The rest go to CallPresenterDefaults, where only the on-call flag update does anything.
 * Unlike some other presenters, it does not mark the user as on a call when it is created.
 */
package app.call.presenter;

import com.prineto.project.talkwoo.bean.CallResult;
import com.prineto.project.talkwoo.call.CallService;

import app.di.Injection;
import app.call2.CallRepository;
import app.scheduler.SchedulerProvider;

import io.reactivex.Observable;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

import org.webrtc.IceCandidate;

public class IncomingCallPresenter implements CallPresenter {

    /**
     * Holds the busy-event request so that release can cancel it.
     */
    public final CompositeDisposable disposables;

    public final CallRepository callRepository;
    public final SchedulerProvider schedulerProvider;

    public final CallService callService;

    public IncomingCallPresenter(CallService callService) {
        this.callService = callService;

        this.callRepository = Injection.provideCallRepository();
        this.schedulerProvider = Injection.provideSchedulerProvider();

        this.disposables = new CompositeDisposable();
    }

    @Override
    public void release() {
        this.disposables.dispose();
    }

    @Override
    public void onOnCallChanged(boolean value) {
        CallPresenterDefaults.setOnCall(this, value);
    }

    @Override
    public void onReject(String callId, boolean isVideoCall) {
        // Sends status FALSE for the call. Errors are dropped and the request is not tracked, so
        // release does not cancel it.
        this.callRepository.updateCallStatus(callId, Boolean.FALSE)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(schedulerProvider.computation())
                .subscribe();
    }

    @Override
    public void onAnswer(String callId, boolean isVideoCall) {
        CallPresenterDefaults.onAnswer(this, callId, isVideoCall);
    }

    @Override
    public void onCallTimed(String callId, boolean isVideoCall, int minutePrice, Long seconds, int pointMode) {
        CallPresenterDefaults.onCallTimed(this, callId, isVideoCall, minutePrice, seconds, pointMode);
    }

    @Override
    public void onHangUp(String callId) {
        CallPresenterDefaults.onHangUp(this, callId);
    }

    @Override
    public void onBusy(String callId) {
        // The result is handled on the main thread: its call id and ICE servers go to
        // createPeerConnection, and a failure reaches the service as error code 3.
        this.disposables.add(this.callRepository.getCallResult(callId)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::handleResult, this::handleError));
    }

    @Override
    public void onMaxDuration(int socketTimeout, int minutePrice) {
        CallPresenterDefaults.onMaxDuration(this, socketTimeout, minutePrice);
    }

    @Override
    public void onCallCreated(String callId, boolean isCaller) {
        CallPresenterDefaults.onCallCreated(this, callId, isCaller);
    }

    @Override
    public void onCallerChanged(String callId, String duration) {
        CallPresenterDefaults.onCallerChanged(this, callId, duration);
    }

    @Override
    public void onIceCandidates(String callId, String peerId, List<IceCandidate> candidates) {
        CallPresenterDefaults.onIceCandidates(this, callId, peerId, candidates);
    }

    private void handleResult(CallResult result) throws Exception {
        this.callService.createPeerConnection(result.getCallId(), result.getPeerIceServers());
    }

    private void handleError(Throwable throwable) throws Exception {
        this.callService.handleError(3, throwable);
    }
}
