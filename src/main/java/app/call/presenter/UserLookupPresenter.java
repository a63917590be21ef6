/*
 * Keeps the displayed caller and callee up to date and hangs up when the call is rejected.
 * Creating it marks the user as on a call. onCallerChanged loads both users, maps them by id and
 * passes them to onRemoteUserChanged on the main thread. Failures are reported as error code 0,
 * and every other event falls through to CallPresenterDefaults.
 */
package app.call.presenter;

import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.call.CallService;

import app.di.Injection;
import app.call2.CallRepository;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

import org.webrtc.IceCandidate;

public class UserLookupPresenter implements CallPresenter {

    public final CompositeDisposable disposables;

    public final CallRepository callRepository;
    public final UserRepository userRepository;
    public final SchedulerProvider schedulerProvider;

    public final CallService callService;

    public UserLookupPresenter(CallService callService) {
        this.callService = callService;

        this.callRepository = Injection.provideCallRepository();
        this.userRepository = Injection.provideUserRepository();
        this.schedulerProvider = Injection.provideSchedulerProvider();

        this.disposables = new CompositeDisposable();

        // is_on_call becomes "1" as soon as the presenter is created.
        onOnCallChanged(true);
    }

    @Override
    public void release() {
        disposables.dispose();
    }

    @Override
    public void onOnCallChanged(boolean value) {
        CallPresenterDefaults.setOnCall(this, value);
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
        CallPresenterDefaults.onCallCreated(this, callId, isCaller);
    }

    @Override
    public void onReject(String callId, boolean isVideoCall) {
        // Rejecting here issues a hang-up. Errors are dropped, and release does not cancel the
        // request.
        callRepository.hangUp(callId)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(schedulerProvider.computation())
                .subscribe();
    }

    @Override
    public void onCallerChanged(String callerId, String calleeId) {
        // Keying by id makes flatMap's emission order irrelevant; if both ids are equal, the
        // single user fills both arguments.
        disposables.add(Observable.just(callerId, calleeId)
                .flatMap(this::fetchUser)
                .toMap(User::getId)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(users -> notifyUsers(callerId, calleeId, users), this::handleError));
    }

    @Override
    public void onIceCandidates(String callId, String peerId, List<IceCandidate> candidates) {
        CallPresenterDefaults.onIceCandidates(this, callId, peerId, candidates);
    }

    private ObservableSource<User> fetchUser(String userId) throws Exception {
        return this.userRepository.getUser(userId, true);
    }

    private void notifyUsers(String callerId, String calleeId, Map<String, User> users) throws Exception {
        // A user absent from the map is passed on as null.
        this.callService.onRemoteUserChanged(users.get(callerId), users.get(calleeId));
    }

    private void handleError(Throwable throwable) throws Exception {
        this.callService.handleError(0, throwable);
    }
}
