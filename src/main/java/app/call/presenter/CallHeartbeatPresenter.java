/*
 * Answers or rejects one call through the call repository and reports results back to CallService.
 * Creating it starts a 60-second ring timeout and marks the user as on a call. Answering fetches a
 * CallResult whose call id and ICE servers go to createPeerConnection. A caller or callee change
 * loads both users and passes them to onRemoteUserChanged. release disposes both the tracked
 * requests and the timer; until then the timeout can still fire.
 */
package app.call.presenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Completable;
import android.text.TextUtils;

import com.prineto.project.talkwoo.bean.CallResult;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.call.CallService;

import app.di.Injection;
import app.call2.CallRepository;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.webrtc.IceCandidate;

public class CallHeartbeatPresenter implements CallPresenter {

    public final CompositeDisposable disposables;
    /**
     * Held apart from disposables; release disposes it alongside them.
     */
    public final Disposable timerDisposable;

    public final CallRepository callApi;
    public final UserRepository userRepository;
    public final SchedulerProvider schedulerProvider;

    public final CallService callService;

    public CallHeartbeatPresenter(CallService callService) {
        this.callService = callService;

        this.callApi = Injection.provideCallRepository();
        this.userRepository = Injection.provideUserRepository();
        this.schedulerProvider = Injection.provideSchedulerProvider();

        this.disposables = new CompositeDisposable();
        this.timerDisposable = startTimeout();

        // Sends is_on_call as "1" for the current user as soon as the presenter exists.
        onOnCallChanged(true);
    }

    @Override
    public void release() {
        this.disposables.dispose();
        this.timerDisposable.dispose();
    }

    @Override
    public void onOnCallChanged(boolean value) {
        CallPresenterDefaults.setOnCall(this, value);
    }

    @Override
    public void onReject(String callId, boolean isVideoCall) {
        // With no call id there is nothing to reject on the server.
        if (TextUtils.isEmpty(callId)) {
            return;
        }

        // Errors are dropped, and the request is not added to disposables, so release does not
        // cancel it.
        callApi.rejectCall(callId)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(schedulerProvider.computation())
                .subscribe();
    }

    @Override
    public void onAnswer(String callId, boolean isVideoCall) {
        // On success the result's call id and ICE servers start the peer connection on the main
        // thread; any failure reaches the service as error code 1.
        disposables.add(callApi.acceptCall(callId, isVideoCall)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::handleResult, this::handleError));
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
        CallPresenterDefaults.onCallCreated(this, callId, isCaller);
    }

    @Override
    public void onCallerChanged(String callerId, String calleeId) {
        // Both ids are fetched through getUser and collected into a map keyed by user id, so the
        // order in which flatMap emits them does not matter. If the two ids are equal, the map
        // holds one entry and the same user fills both arguments.
        disposables.add(Observable.just(callerId, calleeId)
                .flatMap(this::fetchUser)
                .toMap(User::getId)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .doOnSuccess(users -> notifyUsers(callerId, calleeId, users))
                .subscribe());
    }

    @Override
    public void onIceCandidates(String callId, String peerId, List<IceCandidate> candidates) {
        CallPresenterDefaults.onIceCandidates(this, callId, peerId, candidates);
    }

    // Notifies the service once, 60 seconds after creation
    public final Disposable startTimeout() {
        return Completable.timer(60L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callService::onRingTimeout);
    }

    private void handleResult(CallResult result) throws Exception {
        this.callService.createPeerConnection(result.getCallId(), result.getPeerIceServers());
    }

    private void handleError(Throwable throwable) throws Exception {
        this.callService.handleError(1, throwable);
    }

    private ObservableSource<User> fetchUser(String userId) throws Exception {
        return this.userRepository.getUser(userId, true);
    }

    private void notifyUsers(String callerId, String calleeId, Map<String, User> users) throws Exception {
        // A user absent from the map is passed on as null.
        this.callService.onRemoteUserChanged(users.get(callerId), users.get(calleeId));
    }
}
