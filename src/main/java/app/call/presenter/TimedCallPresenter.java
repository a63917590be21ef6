/*
 * Handles a billed call: it turns elapsed seconds into points and records them, ends the call when
 * the points run out, and cancels or updates the call on the server. onMaxDuration sets two
 * main-thread timers, a one-minute warning and the limit itself; later calls replace them and
 * release disposes them. onCallTimed charges the rounded-up points through PointsWrapper, then
 * marks the cached user stale. Failures reach CallService as error code 0.
 */
package app.call.presenter;

import io.reactivex.Completable;
import android.annotation.SuppressLint;
import android.util.Log;

import com.prineto.project.talkwoo.call.CallService;

import app.di.Injection;
import app.call2.CallRepository;
import app.points.PointsWrapper;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;
import app.webrtc.WebRtcUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.webrtc.IceCandidate;

public class TimedCallPresenter implements CallPresenter {

    public final CompositeDisposable disposables;

    public final CallRepository callRepository;
    public final PointsWrapper pointsWrapper;
    public final UserRepository userRepository;
    public final SchedulerProvider schedulerProvider;

    public final CallService callService;

    /**
     * Both timers are null until the first onMaxDuration call.
     */
    public Disposable warningTimer;
    public Disposable timeoutTimer;

    public TimedCallPresenter(CallService callService) {
        this.callService = callService;

        this.callRepository = Injection.provideCallRepository();
        this.pointsWrapper = Injection.providePointTransactionRepository();
        this.userRepository = Injection.provideUserRepository();
        this.schedulerProvider = Injection.provideSchedulerProvider();

        this.disposables = new CompositeDisposable();
    }

    @Override
    public void release() {
        // The null checks cover a release that comes before any duration limit was set.
        if (this.warningTimer != null) {
            this.warningTimer.dispose();
        }

        if (this.timeoutTimer != null) {
            this.timeoutTimer.dispose();
        }

        disposables.dispose();
    }

    @Override
    public void onOnCallChanged(boolean value) {
        CallPresenterDefaults.setOnCall(this, value);
    }

    @Override
    public void onReject(String callId, boolean isVideoCall) {
        // The call is billed at once, without waiting for this request, whose errors are
        // swallowed.
        callRepository.updateCallStatus(callId, isVideoCall)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(schedulerProvider.computation())
                .subscribe();

        callService.updateCallTime();
    }

    @Override
    public void onAnswer(String callId, boolean isVideoCall) {
        CallPresenterDefaults.onAnswer(this, callId, isVideoCall);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCallTimed(String callId, boolean isVideoCall, int minutePrice, Long seconds, int pointMode) {
        // mode tags the points transaction as video or voice. For example, 61 seconds at 10 points
        // a minute gives 610 / 60 ≈ 10.17, rounded up to 11 points. Zero seconds gives 0, which
        // the filter drops, so no transaction is made. The charge is not added to disposables, so
        // release does not stop it.
        String mode = isVideoCall ? "call_video" : "call";

        // Points for the elapsed seconds at the per-minute price, rounded up
        Observable.just((int) Math.ceil(seconds.floatValue() * minutePrice / 60.0F))
                .filter(pointValue -> pointValue > 0)
                .flatMap(points -> createCallSource(pointMode, callId, mode, seconds, minutePrice, points))
                .subscribeOn(schedulerProvider.computation())
                .doOnComplete(userRepository::markUserStale)
                .ignoreElements()
                .subscribe(userRepository::markUserStale, this::handleError);
    }

    @Override
    public void onHangUp(String callId) {
        // Errors from the cancel request are dropped; the request is tracked, so release cancels
        // it if it is still running.
        disposables.add(callRepository.cancelCall(callId)
                .subscribeOn(schedulerProvider.computation())
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    @Override
    public void onBusy(String callId) {
        CallPresenterDefaults.onBusy(this, callId);
    }

    @Override
    public void onMaxDuration(int socketTimeout, int minutePrice) {
        // The value from WebRtcUtils is used as a count of seconds for both timers below.
        long maxDuration = WebRtcUtils.toMinutes(socketTimeout, minutePrice);
        Log.d("CallFeature", "設定定時器，最大通話時長：" + maxDuration);

        // Disposing old timers first means only the latest limit can warn or end the call.
        if (this.warningTimer != null) {
            this.warningTimer.dispose();
        }

        if (this.timeoutTimer != null) {
            this.timeoutTimer.dispose();
        }

        // Warn one minute before the limit, then end at the limit
        this.warningTimer = Completable.timer(maxDuration - 60, TimeUnit.SECONDS)
                .observeOn(schedulerProvider.mainThread())
                .subscribe(callService::onOneMinuteLeft);

        // For example, with maxDuration 300, onOneMinuteLeft fires after 240 seconds and
        // onPointsExhausted after 300 seconds.
        this.timeoutTimer = Completable.timer(maxDuration, TimeUnit.SECONDS)
                .observeOn(schedulerProvider.mainThread())
                .subscribe(callService::onPointsExhausted);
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

    private ObservableSource<?> createCallSource(int pointMode, String callId, String mode, Long seconds, int minutePrice, Integer points) throws Exception {
        // pointMode 0 redeems points and any other value sends them. Both paths pass the same call
        // id, mode, point count, whole seconds and per-minute price.
        if (pointMode == 0) {
            return pointsWrapper.redeemCallPoints(callId, mode, points, seconds.intValue(), minutePrice);
        } else {
            return pointsWrapper.sendCallPoints(callId, mode, points, seconds.intValue(), minutePrice);
        }
    }

    private void handleError(Throwable throwable) throws Exception {
        this.callService.handleError(0, throwable);
    }
}
