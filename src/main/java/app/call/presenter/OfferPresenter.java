/*
 * Waits for a call to be created, reports it, and feeds the remote SDP and ICE candidates from the
 * reply to CallService. It also uploads local ICE candidates to the server. A 15-second timer
 * started in the constructor calls onConnectTimeout unless onCallCreated disposes it first. Report
 * failures reach the service as error code 8, and candidate upload failures as code 7.
 */
package app.call.presenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Completable;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.call.CallService;

import app.di.Injection;
import app.call2.CallRepository;
import app.scheduler.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.webrtc.IceCandidate;

public class OfferPresenter implements CallPresenter {


    public final CallRepository callRepository;
    public final SchedulerProvider schedulerProvider;

    public final CallService callService;
    public final CompositeDisposable disposables;
    public final Disposable timeoutTimer;

    public OfferPresenter(CallService callService) {
        this.callService = callService;

        this.callRepository = Injection.provideCallRepository();
        this.schedulerProvider = Injection.provideSchedulerProvider();

        this.disposables = new CompositeDisposable();
        // The 15 seconds count from construction of the presenter, not from any later event.
        this.timeoutTimer = Completable.timer(15L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callService::onConnectTimeout);
    }

    @Override
    public void release() {
        this.timeoutTimer.dispose();
        this.disposables.dispose();
    }

    @Override
    public void onOnCallChanged(boolean value) {
        CallPresenterDefaults.setOnCall(this, value);
    }

    @Override
    public void onReject(String callId, boolean isVideoCall) {
        callRepository.updateCallStatus(callId, Boolean.FALSE)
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
        CallPresenterDefaults.onBusy(this, callId);
    }

    @Override
    public void onMaxDuration(int socketTimeout, int minutePrice) {
        CallPresenterDefaults.onMaxDuration(this, socketTimeout, minutePrice);
    }

    @Override
    public void onCallCreated(String callId, boolean isCaller) {
        // The call exists, so the connect timeout must no longer fire; disposing an already
        // finished timer has no effect.
        this.timeoutTimer.dispose();

        String userRole = isCaller ? "callee" : "caller";

        // The role string is picked from isCaller. No observeOn is applied, so handleOffer runs on
        // whatever thread the report emits on.
        disposables.add(callRepository.reportCall(callId, userRole)
                .subscribeOn(schedulerProvider.computation())
                .subscribe(this::handleOffer, this::handleError));
    }

    @Override
    public void onCallerChanged(String callId, String duration) {
        CallPresenterDefaults.onCallerChanged(this, callId, duration);
    }

    @Override
    public void onIceCandidates(String callId, String peerId, List<IceCandidate> candidates) {
        // Only completion or failure matters; ignoreElements discards any items the upload emits.
        disposables.add(callRepository.sendIceCandidates(callId, peerId, candidates)
                .subscribeOn(schedulerProvider.computation())
                .ignoreElements()
                .subscribe(() -> {}, this::handleIceCandidatesError));
    }

    private void handleOffer(JsonObject data) throws Exception {
        // A missing "sdp" or "ice_candidates" key makes get return null and this line throw;
        // RxJava then routes the exception to handleError as code 8.
        String offer = data.get("sdp").getAsString();
        String elements = data.get("ice_candidates").getAsString();

        // The candidates arrive as a JSON string rather than an array, so Gson parses that string
        // a second time into a JsonArray.
        JsonArray iceCandidates = new Gson().fromJson(elements, JsonArray.class);

        this.callService.onRemoteSdpAndCandidates(offer, iceCandidates);
    }

    private void handleError(Throwable throwable) throws Exception {
        this.callService.handleError(8, throwable);
    }

    private void handleIceCandidatesError(Throwable throwable) throws Exception {
        this.callService.handleError(7, throwable);
    }
}
