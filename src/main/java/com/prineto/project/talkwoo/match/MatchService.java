/*
 * Runs one random-pairing voice call as a bound LifecycleService. onCreate builds the WebRTC
 * factory and plays a waiting tone, and five seconds later signaling subscribes to its channels.
 * onPaired creates the peer connection, the initiator offers and the other side answers,
 * candidates flow both ways, and onConnected starts a timed call. Callbacks that touch call state
 * post their work to mainHandler, so it changes on the main thread. Clients read countLive (0 at
 * creation, 1 when paired, 2 on call) and resultEvent through MatchBinder, and releaseResources
 * tears down and hands hangupRequested to signaling.
 */
package com.prineto.project.talkwoo.match;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.LifecycleService;

import app.call.RingtonePlayer;
import app.common.PrefsHelper;
import app.match.CallSignaling;
import app.match.CallViewModel;
import app.match.MatchLogger;
import app.match.PubNubCallSignaling;
import app.webrtc.CallEventListener;
import app.webrtc.CallEventNotifier;
import app.webrtc.PeerConnectionClient;
import app.webrtc.RtcConfig;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

/**
 * manage Call connection and controller.
 */

public class MatchService extends LifecycleService implements CallSignaling.CallSignalingListener, CallEventListener {

    /**
     * Returned from every onBind; as an inner class it reads and writes this service's fields
     * directly.
     */
    public MatchBinder binder;
    /**
     * Holds the observable state (countLive, resultEvent, durationTicks) that MatchBinder exposes.
     */
    public CallViewModel callState;
    /**
     * Countdown started in startCall; disposed and nulled in releaseResources.
     */
    public Disposable countdownSubscription;
    /**
     * The five-second delay before initSignaling; disposing it in releaseResources keeps signaling
     * from starting if the service ends first.
     */
    public Disposable timerSubscription;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CallSignaling signalingClient;
    public PeerConnectionClient rtcClient;
    public RingtonePlayer userManager;

    /**
     * Set in onPairReady only when the setup has a callId; applyRemoteDescription,
     * computeCallDuration, saveRecentMatch and getPeerId read it.
     */
    public CallSignaling.CallSetup currentPair;
    public Boolean hangupRequested; // false => hung up manually; true => call time limited by points ran out; null => none.

    /**
     * Binder and CallViewModel are created in the constructor, so they exist before onCreate and
     * onBind run.
     */
    public MatchService() {
        binder = new MatchBinder();
        callState = new CallViewModel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The super call lets LifecycleService dispatch its lifecycle events for the bind.
        super.onBind(intent);
        MatchLogger.logDebug("MatchService onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MatchLogger.logDebug("MatchService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MatchLogger.logDebug("---- MatchService onCreate ----");

        // The count starts at 0 before any pairing; releaseResources compares it with 2.
        callState.setCount(0);

        RtcConfig rtcConfig = new RtcConfig.Builder()
                .build();

        rtcClient = new PeerConnectionClient(getApplicationContext(), EglBase.create(), rtcConfig, this);
        // The factory must exist before onPairReady calls createPeerConnection on this client.
        rtcClient.createPeerConnectionFactory(new PeerConnectionFactory.Options());

        // Start pairing progress after 5 seconds.
        timerSubscription = Completable.timer(5L, TimeUnit.SECONDS)
                .subscribe(this::initSignaling);

        // The waiting tone runs until onPaired or releaseResources stops it.
        userManager = RingtonePlayer.create(this);
        userManager.playPairWaiting();
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
        MatchLogger.logDebug("---- MatchService onDestroy ----");
    }

    /**
     * Runs when the Completable.timer fires, on RxJava's computation scheduler, and subscribes to
     * the two channels from buildChannelNames.
     */
    private void initSignaling() throws Exception {
        signalingClient = new PubNubCallSignaling(this);
        signalingClient.startPairing(buildChannelNames());
    }

    public void releaseResources() {
        if (rtcClient == null) return; // Released already (onMatchTimeout, then onDestroy).
        // Only startCall sets a count of 2, so this block runs only for a call that connected,
        // passing the partner's gender, callId, "pair" and 30 to callState.startCall and then
        // deleting the match.
        if (2 == callState.countLive.getValue().intValue()) {
            callState.startCall(currentPair.user.getGender(), currentPair.callId,
                    "pair", 30);
            callState.deleteMatch(currentPair.callId);
        }

        // Clears the on-call flag in both the ViewModel and preferences, undoing what startCall
        // set.
        callState.setOnCall(false);
        PrefsHelper.remove(this, "is_on_call");

        if (countdownSubscription != null) {
            countdownSubscription.dispose();
            countdownSubscription = null;
        }

        if (timerSubscription != null) {
            timerSubscription.dispose();
        }

        if (rtcClient != null) {
            rtcClient.close();
            // Nulling rtcClient is what makes the guard at the top skip any later call.
            rtcClient = null;
        }

        if (signalingClient != null) {
            // endCall receives the three-state hangupRequested, so callers set it before this
            // method, as MatchBinder.onMatchTimeout does.
            signalingClient.endCall(hangupRequested);
            signalingClient = null;
        }

        userManager.stop();
    }

    /**
     * Called on the main thread once a pair has been set up.
     */
    private void onPairReady(CallSignaling.CallSetup setup) {
        // A setup without a callId is ignored, leaving the count at 0 and no peer connection.
        if (setup.callId != null) {
            currentPair = setup;
            callState.setCount(1);
            rtcClient.createPeerConnection(null, null, null, currentPair.iceServers);
            // Only the initiator creates the offer; the other side waits for it in
            // handleRemoteOffer and answers there.
            if (currentPair.initiator) {
                createOffer();
            }
        }
    }

    /**
     * A local SDP is available, send it to the call party.
     */
    @Override
    public void onLocalDescription(SessionDescription sdp) {
        // applyRemoteDescription sends this local SDP to the peer: as an offer when this side is
        // initiator, otherwise as an answer.
        mainHandler.post(() -> applyRemoteDescription(sdp));
    }

    private void applyRemoteDescription(SessionDescription sdp) {
        if (currentPair.initiator) {
            signalingClient.sendOffer(sdp);
        } else {
            signalingClient.sendAnswer(sdp);
        }
    }

    /**
     * A local candidate is available, send it to call party.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
        // Local candidates are forwarded only while signalingClient exists, so those arriving
        // after teardown are dropped.
        mainHandler.post(() -> addRemoteCandidate(candidate));
    }

    private void addRemoteCandidate(IceCandidate candidate) {
        if (signalingClient != null) {
            signalingClient.sendCandidate(candidate);
        }
    }

    /**
     * Local candidates were removed, tell the call party.
     */
    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        mainHandler.post(() -> addRemoteCandidates(candidates));
    }

    private void addRemoteCandidates(IceCandidate[] candidates) {
        if (signalingClient != null) {
            signalingClient.sendRemoveCandidates(candidates);
        }
    }

    /**
     * Add received description,
     */
    @Override
    public void onRemoteDescription2(SessionDescription sdp) {
        mainHandler.post(() -> handleRemoteOffer(sdp));
    }

    private void handleRemoteOffer(SessionDescription sdp) {
        // The remote SDP is applied on both sides: for the initiator it is the answer, for the
        // other side the offer, which is then answered.
        rtcClient.setRemoteDescription(sdp);

        if (!currentPair.initiator) {
            MatchLogger.logDebug("Creating ANSWER...");
            // Create an ANSWER.
            rtcClient.createAnswer();
        }
    }

    /**
     * Remove these remote candidate to PeerConnection.
     */
    @Override
    public void onRemoteCandidates(IceCandidate[] candidates) {
        mainHandler.post(() -> forwardRemovedCandidates(candidates));
    }

    private void forwardRemovedCandidates(IceCandidate[] candidates) {
        // Removed remote candidates reach rtcClient only while it exists.
        if (rtcClient != null) {
            rtcClient.removeRemoteIceCandidates(candidates);
        }
    }

    @Override
    public void onRemoteCandidate(IceCandidate candidate) {
        mainHandler.post(() -> forwardIceCandidate(candidate));
    }

    private void forwardIceCandidate(IceCandidate candidate) {
        if (rtcClient == null) {
            return;
        }
        rtcClient.addRemoteIceCandidate(candidate);
    }

    @Override
    public void onPeerConnectionError(final String error) {
        MatchLogger.logError("onPeerConnectionError: " + error);
        mainHandler.post(this::resetToIdle);
    }

    private void resetToIdle() {
        // Peer errors and channel errors both set result 4 and clear hangupRequested.
        callState.setResult(4);
        hangupRequested = null;
    }

    @Override
    public void onError2(String message) {
        MatchLogger.logError("onChannelError: " + message);
        mainHandler.post(this::resetCallState); // Reset state, failed this time.
    }

    private void resetCallState() {
        callState.setResult(4);
        hangupRequested = null;
    }

    @Override
    public void onDisconnected() {
        MatchLogger.logDebug("DTLS disconnected");
        // A DTLS disconnect only clears hangupRequested; it sets no result.
        mainHandler.post(this::clearHangupFlag);
    }

    private void clearHangupFlag() {
        hangupRequested = null;
    }

    /**
     * Only for caller.
     */
    public void createOffer() {
        MatchLogger.logDebug("Creating OFFER...");
        // Create an OFFER.
        rtcClient.createOffer();
    }

    @Override
    public void onReady() {

    }

    public void onCallAccepted() {
        CallEventNotifier.notifyCallAccepted(this);
    }

    @Override
    public void onHangUp() {
        CallEventNotifier.notifyCallEnded(this);
    }

    @Override
    public void onError(final String error) {
        CallEventNotifier.notifyRemoteMessage(this, error);
    }

    @Override
    public void onPaired(final CallSignaling.CallSetup callSetup) {
        userManager.stop();
        // The tone stops on the callback's own thread, before the pair is handled on the main
        // thread.
        mainHandler.post(() -> onPairReady(callSetup));
    }

    @Override
    public void onConnected() {
        MatchLogger.logDebug("DTLS connected");

        // startCall runs once DTLS connects, not at pairing time.
        mainHandler.post(this::startCall);
    }

    private void onCountdownTick(Long aLong) throws Exception {
        callState.setResult(0);
    }

    private void onCountdownEnd(final long seconds) throws Exception {
        // Any duration other than 300 seconds is taken as cut by points: a 90-second call ends
        // with result 2 and hangupRequested true, a 300-second call with result 1 and null. A male
        // with 150 points or more also gets 300 and so counts as not limited.
        boolean limitedByPoints = seconds != 300L;
        callState.setResult(limitedByPoints ? 2 : 1);
        hangupRequested = limitedByPoints ? true : null;
    }

    /**
     * Channels to subscribe: the user's own call channel and the pairing channel of the user's gender.
     */
    public final List<String> buildChannelNames() {
        String originUserId = (String) PrefsHelper.get(this, "user_id", "");
        int myGender = (int) PrefsHelper.get(this, "gender_int", -1);
        // Only gender_int 0 gives the female pairing channel; 1 or the default -1 gives male. For
        // user id u1 and gender 0 the list is girlchat_call_u1 and girlchat_pair_female.
        String pairGender = myGender == 0 ? "female" : "male";
        return Arrays.asList("girlchat_call_" + originUserId,
                "girlchat_pair_" + pairGender);
    }

    public final long computeCallDuration() {
        String gender = currentPair.user.getGender();
        if (gender.equals("male")) {
            int points = currentPair.user.getPoints();
            // Male users get one minute per 30 points, rounded up and capped at 300 seconds: 45
            // points give 90 seconds, 200 points give about 400, capped to 300. Any other gender
            // gets 300.
            float duration = points / 30.0F * 60.0F; // Seconds.

            return Math.min((long) Math.ceil(duration), 300L);
        } else {
            return 300L;
        }
    }

    @Override
    public void onCallEnded(boolean connected) {
        mainHandler.post(() -> setConnected(connected));
    }

    private void setConnected(boolean connected) {
        // A call that connected ends with result 2, one that never connected with 3; either way
        // hangupRequested is cleared.
        callState.setResult(connected ? 2 : 3);
        hangupRequested = null;
    }

    private void startCall() {
        // Store for next match.
        saveRecentMatch();

        // setOnCall, the is_on_call preference and the count of 2 are the state releaseResources
        // later undoes or checks.
        callState.setOnCall(true);

        PrefsHelper.put(this, "is_on_call", true);
        long callDuration = computeCallDuration();
        // Timing.
        callState.startTimer(callDuration);
        // Only the tick whose remaining time is exactly 60 passes, giving one result 0 a minute
        // before the end; for a 90-second call that is tick 30. The end result comes from
        // doOnComplete when durationTicks completes.
        countdownSubscription = callState.durationTicks.filter(tick -> {
            long restTime = callDuration - tick;
            return restTime == 60;
        }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onCountdownTick)
                .doOnComplete(() -> onCountdownEnd(callDuration))
                .subscribe();

        // Update view.
        callState.setCount(2);
    }

    public final void saveRecentMatch() {
        // These are the keys MatchHomeFragment.loadRecentMatch reads and its onPause removes.
        PrefsHelper.put(this, "recent_match_user_id", currentPair.userId);
        PrefsHelper.put(this, "recent_match_nickname", currentPair.nickname);
        PrefsHelper.put(this, "recent_match_photo_url", currentPair.pictureThumbnail);
    }

    public class MatchBinder extends Binder {

        public LiveData<Integer> getCallStateLiveData() {
            return callState.resultEvent;
        }

        public String getPeerId() {
            // Reads currentPair, which is assigned only in onPairReady.
            return currentPair.nickname;
        }

        public LiveData<Integer> getPairStateLiveData() {
            return callState.countLive;
        }

        public Observable<Long> getCountdownObservable() {
            return callState.durationTicks;
        }

        public void hangUpManually() {
            MatchLogger.logDebug("手動掛斷");
            // Marks the hangup as manual; the value reaches the signaling client when
            // releaseResources runs.
            hangupRequested = false;
        }

        public void onMatchTimeout() {
            MatchLogger.logDebug("配對開放時間終止");
            // The flag is cleared first so endCall inside releaseResources gets null; the
            // rtcClient guard then makes the later release from onDestroy a no-op.
            hangupRequested = null;
            releaseResources();
        }
    }
}
