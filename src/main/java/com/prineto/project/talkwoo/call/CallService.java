/*
 * Runs one voice or video call as a lifecycle-aware foreground service. onStartCommand reads the
 * Call from the starting intent, picks the first presenter for an outgoing or incoming call and
 * starts ringing; local broadcasts about the remote side, timers and the bound screen then move
 * the call through presenters held in callStateLiveData. createPeerConnection builds the WebRTC
 * client and renderers, and this service, as its listener, stores the local SDP and ICE candidates
 * and hands them to the presenter after 3 seconds without a new candidate. Screens bind through
 * CallBinder to observe state and act on the call, and the end paths finish in release, which
 * tears down media and stops the service.
 */
package com.prineto.project.talkwoo.call;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.prineto.project.talkwoo.SplashActivity;
import com.prineto.project.talkwoo.bean.Gift;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.errorhandle.ServerException;
import com.prineto.project.talkwoo.util.Event;

import app.network.receiver.NetworkStateReceiver;
import app.webrtc.CallEventListener;
import app.webrtc.CallSessionConfig;
import app.webrtc.MediaSettings;
import app.webrtc.PeerConnectionClient;
import app.webrtc.VideoSinkProxy;
import app.common.CallAudioManager;
import app.common.DateFormatter;
import app.common.NotificationHelper;
import app.common.PendingIntents;
import app.common.PrefsHelper;
import app.call.CallListener;
import app.call.RingtonePlayer;
import app.call.presenter.CallHeartbeatPresenter;
import app.call.presenter.CallPresenter;
import app.call.presenter.IncomingCallPresenter;
import app.call.presenter.OfferPresenter;
import app.call.presenter.TimedCallPresenter;
import app.call.presenter.UserLookupPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.parceler.Parcels;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import retrofit2.HttpException;

public class CallService extends LifecycleService implements CallEventListener {
    /**
     * Set true in onCreate and false in onDestroy, so other code in the process can tell whether a
     * call service currently exists.
     */
    public static boolean isRunning;

    /**
     * Set by the first showError, so later errors neither toast nor release again; onConnected
     * also refuses to start the timed phase once it is set.
     */
    public boolean errorHandled;
    /**
     * These literals are sent over the data channel by setCameraEnabled and matched as literals in
     * handleDataMessage, so both places must use the same text.
     */
    public final String openCameraCommand = "open_camera";
    public final String closeCameraCommand = "close_camera";
    /**
     * Handed to the peer connection as the remote video sink; swapRenderers points it at one of
     * the two renderers and release points it at null.
     */
    public final VideoSinkProxy remoteSink = new VideoSinkProxy();
    public final String endCallCommand = "end_call";
    /**
     * Replaced from the intent on each onStartCommand; most methods use it without a null check,
     * so they assume onStartCommand has already run.
     */
    public Call call;
    /**
     * Set by the bound screen through CallBinder and cleared in onUnbind; each use checks for null
     * because call events keep arriving when no screen is bound.
     */
    public CallListener cameraController;
    public RingtonePlayer audioRouter;
    public BluetoothStateManager bluetoothStateManager;
    public SurfaceViewRenderer remoteRenderer;
    public SurfaceViewRenderer localRenderer;
    public final VideoSinkProxy localSink = new VideoSinkProxy();
    /**
     * Set when the peer connection reports connected and null before that; logCallDuration stores
     * nothing while it is null.
     */
    public Instant startTime;
    /**
     * Remote sink list passed to the peer connection; it holds remoteSink only for video calls and
     * stays empty for voice calls.
     */
    public final List<VideoSink> sinks = new ArrayList<>();
    /**
     * One EGL context shared by both renderers and the peer connection client, so decoded frames
     * and renderers work on the same context.
     */
    public final EglBase eglBase = EglBase.create();
    /**
     * Set by the first of the manual hang-up, ring timeout, connect timeout, remote end and
     * points-exhausted paths; the later ones then return without rejecting or releasing a second
     * time.
     */
    public boolean hungUp;
    public final CallBinder binder = new CallBinder();
    /**
     * True between onBind and onUnbind; decides whether the last-minute and out-of-points warnings
     * play in the app or appear as notifications.
     */
    public boolean bound;
    /**
     * Created on the thread that constructs the service and used to delay sending candidates; set
     * to null after they are sent, after which new candidates are only stored in call.
     */
    public Handler iceHandler = new Handler();
    /**
     * Holds the current presenter; getPresenter requires a value, which onStartCommand sets for
     * the two known actions, and switchPresenter releases the old one before replacing it.
     */
    public final MutableLiveData<CallPresenter> callStateLiveData = new MutableLiveData<>();
    public final MutableLiveData<User> remoteUserLiveData = new MutableLiveData<>();
    /**
     * Set only by handleError, with OUT_OF_POINTS, for the bound screen to react to.
     */
    public final MutableLiveData<Event<Call.Event>> callEventLiveData = new MutableLiveData<>();
    /**
     * Registered with LocalBroadcastManager in onCreate for the five actions below, so onReceive
     * runs on the main thread and may touch LiveData directly.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CallService.this.log("Received Action: " + action);
            // A broadcast without an action throws here instead of falling to the default case.
            switch (Objects.requireNonNull(action)) {
                case "com.prineto.project.talkwoo.onRemoteReject":
                    CallService.this.onRemoteRejected();
                    return;
                case "com.prineto.project.talkwoo.onRemoteSdpReady":
                    CallService.this.getPresenter().onCallCreated(CallService.this.call.getCallId(), CallService.this.call.isInitiator);
                    return;
                case "com.prineto.project.talkwoo.onRemoteEnd":
                    CallService.this.onRemoteEnd();
                    return;
                case "com.prineto.project.talkwoo.onRemoteAccept":
                    CallService.this.onRemoteAccepted();
                    return;
                case "com.prineto.project.talkwoo.onRemoteCancel":
                    // Cancel broadcasts carry the call id; onRemoteCancelled ignores any id other
                    // than the current call's.
                    CallService.this.onRemoteCancelled(intent.getStringExtra("callId"));
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Filled by createCameraCapturer with keys 0 front, 1 back and 2 other; a facing with no
     * cameras has no key, which getFirstCameraId handles and switchCamera does not check.
     */
    public Map<Integer, List<String>> cameraIdsByFacing;
    /**
     * Front camera if there is one, otherwise the back one; null when neither exists.
     */
    public String cameraId;
    /**
     * Registered for the headset plug broadcast in onCreate; onStartCommand observes its state to
     * call updateSpeakerphone.
     */
    public final NetworkStateReceiver headsetReceiver = new NetworkStateReceiver();
    @Nullable
    public PeerConnectionClient peerConnectionClient;
    /**
     * Set only when points run out with no screen bound, so release leaves notification 410
     * showing after the service stops.
     */
    private boolean keepNotEnoughNotification;
    /**
     * The process-wide handler in place before onCreate; CrashHandler forwards to it and onDestroy
     * puts it back.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // LifecycleService needs its onBind called to dispatch its lifecycle start event to
        // observers.
        super.onBind(intent);
        log("Call Service onBind()");
        this.bound = true;
        return this.binder;
    }

    // Data channel messages are either camera toggles, the end call command or a gift as JSON
    private void handleDataMessage(String message) {
        // Camera toggles and gifts reach the screen only for video calls with a screen bound;
        // end_call is matched so it isn't parsed as a gift, and does nothing. Any other text goes
        // to Gson, which throws on text that isn't valid JSON.
        switch (message) {
            case "close_camera":
                if (this.cameraController != null && this.call.isVideoCall) {
                    this.cameraController.onSpeakerChanged(false);
                }
                break;
            case "open_camera":
                if (this.cameraController != null && this.call.isVideoCall) {
                    this.cameraController.onSpeakerChanged(true);
                }
                break;
            case "end_call":
                break;
            default:
                if (this.cameraController != null && this.call.isVideoCall) {
                    Gift gift = new Gson().fromJson(message, Gift.class);
                    this.cameraController.onGiftReceived(gift);
                }
                break;
        }
    }

    /**
     * Runs for each headset state change. Under CallHeartbeatPresenter, true turns the speaker off
     * and false turns it on only for video calls; under UserLookupPresenter the speaker is the
     * inverse of the flag; under any other presenter nothing changes.
     */
    private void updateSpeakerphone(Boolean isLandscape) {
        if (getPresenter() instanceof CallHeartbeatPresenter) {
            if (isLandscape.booleanValue()) {
                this.audioRouter.setSpeakerphone(false);
            } else {
                this.audioRouter.setSpeakerphone(this.call.isVideoCall);
            }
        } else if (getPresenter() instanceof UserLookupPresenter) {
            this.audioRouter.setSpeakerphone(!isLandscape.booleanValue());
        }
    }

    /**
     * Acts on the first error only: records it, toasts it, rejects the call only once the timed
     * phase has begun, tells the screen and releases. It uses Toast and LiveData, so postError
     * brings it to the main thread.
     */
    private void showError(Throwable error, String msg) {
        if (!this.errorHandled) {
            this.errorHandled = true;
            FirebaseCrashlytics.getInstance().recordException(error);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            if (getPresenter() instanceof TimedCallPresenter) {
                getPresenter().onReject(this.call.getCallId(), false);
            }
            if (this.cameraController != null) {
                this.cameraController.onDisconnected();
            }
            release();
        }
    }

    /**
     * Runs on the main thread after connect. The gender preference defaults to 0: with 0 local
     * video stays on and the renderers are swapped, so the local camera fills the screen; with 1
     * the presenter gets a maximum duration from the points and rate, video is off and the
     * renderers are unswapped. Any other value behaves like 1 without the duration.
     */
    private void setupCallPresenter() {
        switchPresenter(new TimedCallPresenter(this));
        getPresenter().onHangUp(this.call.getCallId());
        int gender = ((Integer) PrefsHelper.get(this, "gender_int", 0)).intValue();
        if (gender == 1) {
            getPresenter().onMaxDuration(this.call.getMalePoints(), this.call.callRate);
        }
        this.peerConnectionClient.setVideoEnabled(gender == 0);
        swapRenderers(gender == 0);
    }

    /**
     * Runs 3 seconds after the last candidate and sends the stored SDP with every candidate
     * gathered so far; nulling iceHandler stops later candidates from triggering a second send.
     */
    private void onIceGatheringComplete() {
        log("Ice Candidate 收集完成 ");
        getPresenter().onIceCandidates(this.call.getCallId(), this.call.getSdp(), this.call.getIceCandidates());
        this.iceHandler = null;
    }

    /**
     * Goes both to logcat and to the Crashlytics log, so these steps appear alongside any recorded
     * crash or exception.
     */
    public void log(String message) {
        Log.d("CallFeature", message);
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Needs cameraIdsByFacing filled by createCameraCapturer first; returns null when the facing
     * has no cameras.
     */
    public final String getFirstCameraId(int facing) {
        List<String> usableCameraIds = this.cameraIdsByFacing.get(Integer.valueOf(facing));
        if (usableCameraIds == null || usableCameraIds.isEmpty()) {
            return null;
        }
        return usableCameraIds.get(0);
    }

    /**
     * Code 0 first stores the call duration. Error 1002 stops here without a toast or release;
     * other errors become "code text", for example code 3 with an HTTP 500 becomes "3 " plus the
     * network label and 500. error must not be null, since the last branch calls getMessage.
     */
    public void handleError(int errorCode, Throwable error) {
        if (errorCode == 0) {
            logCallDuration();
        }
        StringBuilder errorMessage = new StringBuilder();
        errorMessage.append(errorCode).append(" ");
        if (error instanceof ServerException) {
            ServerException serverException = (ServerException) error;
            // Error 1002 is only reported as an OUT_OF_POINTS event; the call screen hangs up and
            // offers the top-up.
            if (serverException.getErrorCode() == 1002) {
                this.callEventLiveData.setValue(new Event<>(Call.Event.OUT_OF_POINTS));
                return;
            }
            errorMessage.append(serverException.getErrorMessage());
        } else if (error instanceof HttpException) {
            errorMessage.append("網路錯誤：").append(((HttpException) error).code());
        } else {
            errorMessage.append(error.getMessage());
        }
        postError(errorMessage.toString(), error);
    }


    /**
     * The only end path that passes true to onReject; when no screen is bound it also leaves the
     * out-of-points notification up after release.
     */
    public void onPointsExhausted() {
        log("點數用盡，結束通話");
        if (!this.hungUp) {
            this.hungUp = true;
            getPresenter().onReject(this.call.getCallId(), true);
            if (!this.bound) {
                this.keepNotEnoughNotification = true;
                showNotEnoughNotification();
            }
            if (this.cameraController != null) {
                this.cameraController.onTimeout();
            }
            release();
        }
    }


    /**
     * Same end sequence as onRemoteEnd; the timer that calls it is outside this class.
     */
    public void onConnectTimeout() {
        log("等待 Connecting 超時 (15s)，結束通話");
        if (!this.hungUp) {
            this.hungUp = true;
            getPresenter().onReject(this.call.getCallId(), false);
            if (this.cameraController != null) {
                this.cameraController.onDisconnected();
            }
            release();
        }
    }


    /**
     * Warns the bound screen with the call rate, then either plays the not-enough sound in the app
     * or, with no screen bound, shows notification 410.
     */
    public void onOneMinuteLeft() {
        log("剩下 60 秒");
        if (this.cameraController != null) {
            this.cameraController.onError(this.call.callRate);
        }
        if (this.bound) {
            this.audioRouter.playNotEnough();
        } else {
            showLastMinuteNotification();
        }
    }


    /**
     * Posts the new user, then takes the points from the old user when the old gender is "male",
     * otherwise from the updated user. Uses setValue, so it must run on the main thread.
     */
    public void onRemoteUserChanged(User oldUser, User updatedUser) {
        this.remoteUserLiveData.setValue(updatedUser);
        if ("male".equals(oldUser.getGender())) {
            this.call.setMalePoints(oldUser.getPoints());
        } else {
            this.call.setMalePoints(updatedUser.getPoints());
        }
    }


    /**
     * Called through CallBinder.acceptCall. Stops the ringtone and moves voice calls to the
     * earpiece; video calls keep the current speaker setting.
     */
    public void onManualAccept() {
        log("手動接聽");
        switchPresenter(new IncomingCallPresenter(this));
        getPresenter().onBusy(this.call.getCallId());
        this.audioRouter.stop();
        if (!this.call.isVideoCall) {
            this.audioRouter.setSpeakerphone(false);
        }
    }


    /**
     * Called through CallBinder.hangUp; hungUp makes a second tap, or a tap after another end
     * path, a no-op.
     */
    public void onManualHangUp() {
        log("手動掛斷");
        if (!this.hungUp) {
            this.hungUp = true;
            getPresenter().onReject(this.call.getCallId(), false);
            if (this.cameraController != null) {
                this.cameraController.onDisconnected();
            }
            release();
        }
    }


    /**
     * Needs peerConnectionClient already created by createPeerConnection; the offer comes back
     * later through onLocalDescription and the ICE callbacks.
     */
    public void onRemoteAccepted() {
        log("對方同意接聽");
        switchPresenter(new OfferPresenter(this));
        this.peerConnectionClient.createOffer();
        this.audioRouter.stop();
    }


    /**
     * Skips the hungUp check and sends no reject; callId must not be null.
     */
    public void onRemoteCancelled(String callId) {
        if (callId.equals(this.call.getCallId())) {
            log("對方取消通話");
            if (this.cameraController != null) {
                this.cameraController.onDisconnected();
            }
            release();
        }
    }


    /**
     * Runs for the onRemoteEnd broadcast; hungUp keeps it from ending a call another path already
     * ended.
     */
    public void onRemoteEnd() {
        log("對方掛斷");
        if (!this.hungUp) {
            this.hungUp = true;
            getPresenter().onReject(this.call.getCallId(), false);
            if (this.cameraController != null) {
                this.cameraController.onDisconnected();
            }
            release();
        }
    }


    /**
     * Neither checks nor sets hungUp and sends no reject; it notifies the screen and releases.
     */
    public void onRemoteRejected() {
        log("對方拒絕接聽");
        if (this.cameraController != null) {
            this.cameraController.onConnected();
        }
        release();
    }


    /**
     * Remote candidates are added before the remote description. The initiator receives the answer
     * to its offer; the callee receives the offer and creates an answer, which returns through
     * onLocalDescription and new ICE candidates.
     */
    public void onRemoteSdpAndCandidates(String sdp, JsonArray candidates) {
        log("獲得對方的 Sdp 和 Candidates");
        Iterator<JsonElement> it = candidates.iterator();
        while (it.hasNext()) {
            this.peerConnectionClient.addRemoteIceCandidate(new Gson().fromJson(it.next(), IceCandidate.class));
        }
        if (this.call.isInitiator) {
            this.peerConnectionClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
            return;
        }
        this.peerConnectionClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, sdp));
        this.peerConnectionClient.createAnswer();
    }


    /**
     * Same end sequence as onConnectTimeout except that the screen gets onConnected instead of
     * onDisconnected.
     */
    public void onRingTimeout() {
        log("鈴聲超時 (60s)，結束通話");
        if (!this.hungUp) {
            this.hungUp = true;
            getPresenter().onReject(this.call.getCallId(), false);
            if (this.cameraController != null) {
                this.cameraController.onConnected();
            }
            release();
        }
    }

    /**
     * Callers such as onPeerConnectionError may be on WebRTC threads, while showError shows a
     * Toast and calls presenters, so the work is posted to the main looper.
     */
    public final void postError(final String msg, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                CallService.this.showError(error, msg);
            }
        });
    }

    /**
     * Stores the last call's id, whole seconds, type and rate in preferences, overwriting the
     * previous call. A call connected 90.7 seconds ago stores 90; under one second nothing is
     * stored.
     */
    public void logCallDuration() {
        if (this.startTime != null) {
            Long duration = Long.valueOf(Duration.between(this.startTime, Instant.now()).getSeconds());
            if (duration.longValue() > 0) {
                PrefsHelper.put(this, "call_id", this.call.callId);
                PrefsHelper.put(this, "duration", Integer.valueOf(duration.intValue()));
                PrefsHelper.put(this, "call_type", this.call.isVideoCall ? "call_video" : "call");
                PrefsHelper.put(this, "points_per_minute", this.call.callRate);
            }
        }
    }

    /**
     * Fixed id 500, so each call replaces the previous notification; in this class action 0 is
     * outgoing, 1 incoming and 2 connected.
     */
    public final void startForegroundNotification(int action) {
        startForeground(500, new NotificationHelper(this).buildCallNotification(this, action, this.call.nickname).build());
    }

    /**
     * With swap true the local camera draws in remoteRenderer, mirrored, and remote video in
     * localRenderer, not mirrored; false restores the direct mapping. Does nothing until both
     * renderers exist, which only happens for video calls.
     */
    public final void swapRenderers(boolean swap) {
        if (this.remoteRenderer != null && this.localRenderer != null) {
            this.localSink.setDelegate(swap ? this.remoteRenderer : this.localRenderer);
            this.remoteSink.setDelegate(swap ? this.localRenderer : this.remoteRenderer);
            this.remoteRenderer.setMirror(swap);
            this.localRenderer.setMirror(!swap);
        }
    }


    @Override
    public void onConnected() {
        log("開始通話");
        if (this.peerConnectionClient == null || this.errorHandled) {
            Log.w("CallFeature", "Call is connected in closed or error state");
            return;
        }
        this.startTime = Instant.now();
        startForegroundNotification(2);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                CallService.this.setupCallPresenter();
            }
        });
    }

    /**
     * Shares id 410 with showNotEnoughNotification, so each replaces the other; release cancels
     * 410 unless the call ended for want of points with no screen bound.
     */
    public final void showLastMinuteNotification() {
        Intent intent = new Intent(this, WebRtcCallActivity.class);
        intent.setFlags(268435456);
        intent.setAction("lastOneMinute");
        PendingIntent pendingIntent = PendingIntents.getActivityIntent(this, 0, intent);
        NotificationHelper helper = new NotificationHelper(this);
        NotificationCompat.Builder builder = helper.buildDefaultNotificationWithIntent("通知", "金幣快用完囉！快儲值與美眉繼續聊", pendingIntent);
        builder.setPriority(2);
        builder.setSound(DateFormatter.getSoundUri(this, "ring_point_not_enough.mp3"));
        helper.showNotification(410, builder);
    }

    /**
     * Shown only when points ran out with no screen bound; it opens the launcher entry, not the
     * call screen, since release has already ended the call.
     */
    public final void showNotEnoughNotification() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(268435456);
        PendingIntent pendingIntent = PendingIntents.getActivityIntent(this, 0, intent);
        NotificationHelper helper = new NotificationHelper(this);
        NotificationCompat.Builder builder = helper.buildDefaultNotificationWithIntent("通知", "金幣不足，通話結束", pendingIntent);
        builder.setPriority(-1);
        helper.showNotification(410, builder);
    }

    public final VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        // Group camera ids by facing: 0 front, 1 back, 2 other
        this.cameraIdsByFacing = Arrays.stream(enumerator.getDeviceNames()).collect(Collectors.groupingBy(name -> {
            if (enumerator.isFrontFacing(name)) {
                return 0;
            }
            if (enumerator.isBackFacing(name)) {
                return 1;
            }
            return 2;
        }));
        log("Looking for front facing cameras.");
        // Front first, then back; cameras of the other kind (key 2) are never chosen.
        this.cameraId = getFirstCameraId(0);
        if (this.cameraId == null) {
            log("Looking for other cameras.");
            this.cameraId = getFirstCameraId(1);
        }
        return enumerator.createCapturer(this.cameraId, null);
    }

    /**
     * Decides in createVideoCapturer between the Camera2 and Camera1 enumerators.
     */
    public final boolean isCamera2Supported(Context context) {
        return Camera2Enumerator.isSupported(context);
    }


    @Override
    public void onLocalDescription(SessionDescription sdp) {
        log("已產生 Local Sdp: " + sdp.type);
        this.call.setSdp(sdp.description);
    }


    @Override
    public void onPeerConnectionError(String text) {
        Throwable e = new Throwable(text);
        postError(text, e);
    }


    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // Stored even after iceHandler is null, so call always holds every candidate seen.
        this.call.addIceCandidate(iceCandidate);
        // Candidates are sent once none has arrived for 3 seconds
        if (this.iceHandler != null) {
            // Clearing pending callbacks restarts the 3 second wait: candidates at 0, 1 and 2.5
            // seconds are sent once, at 5.5 seconds.
            this.iceHandler.removeCallbacksAndMessages(null);
            Handler handler = this.iceHandler;
            Runnable gatheringComplete = new Runnable() {
                public final void run() {
                    CallService.this.onIceGatheringComplete();
                }
            };
            handler.postDelayed(gatheringComplete, 3000);
        }
    }


    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
    }

    @Override
    public void onReady() {
        log("ICE 已連線");
    }

    @Override
    public void onHangUp() {
        log("Peer Connection 已關閉");
    }

    @Override
    public void onDisconnected() {
        log("Peer Connection 已斷線");
    }


    @Override
    public void onError(String error) {
        log("Data Channel Received：" + error);
        new Handler(Looper.getMainLooper()).post(() -> CallService.this.handleDataMessage(error));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        log("Call Service onStartCommand, Action: " + intent.getAction());
        this.call = (Call) Parcels.unwrap(intent.getParcelableExtra("call"));
        String action = Objects.requireNonNull(intent.getAction());
        if (action.equals("ACTION_OUTGOING_CALL")) {
            startForegroundNotification(0);
            this.callStateLiveData.setValue(new CallHeartbeatPresenter(this));
            this.audioRouter.playOutgoing(this.call.isVideoCall);
            getPresenter().onAnswer(this.call.remoteUserId, this.call.isVideoCall);
        } else if (action.equals("ACTION_INCOMING_CALL")) {
            startForegroundNotification(1);
            this.callStateLiveData.setValue(new UserLookupPresenter(this));
            this.audioRouter.playIncoming();
        }
        // Observed with the service as lifecycle owner, so the observer is dropped when the
        // service is destroyed; each start command adds another observer.
        this.headsetReceiver.getState().observe(this, state -> CallService.this.updateSpeakerphone(state));
        getPresenter().onCallerChanged(this.call.localUserId, this.call.remoteUserId);
        return Service.START_NOT_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        log("Call Service onUnbind()");
        this.bound = false;
        this.cameraController = null;
        return true;
    }

    /**
     * Releases the outgoing presenter before publishing the new one; setValue requires the main
     * thread.
     */
    public final void switchPresenter(CallPresenter presenter) {
        CallPresenter old = this.callStateLiveData.getValue();
        if (old != null) {
            old.release();
        }
        this.callStateLiveData.setValue(presenter);
    }

    /**
     * Needs startTime set by onConnected; passes whole seconds since connect with the rate and the
     * gender preference, which defaults to 0.
     */
    public void updateCallTime() {
        int gender = ((Integer) PrefsHelper.get(this, "gender_int", 0)).intValue();
        Long duration = Long.valueOf(Duration.between(this.startTime, Instant.now()).getSeconds());
        getPresenter().onCallTimed(this.call.getCallId(), this.call.isVideoCall, this.call.callRate, duration, gender);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        log("Call Service onCreate()");
        // Replaces the handler for every thread in the process, not just this service, until
        // onDestroy puts the previous one back; the previous one still sees each crash.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        isRunning = true;
        this.audioRouter = RingtonePlayer.create(this);
        this.bluetoothStateManager = new BluetoothStateManager(this, null);
        this.bluetoothStateManager.setEnabled(true);
        // These five actions must match the cases in actionReceiver; an action handled there but
        // missing here is never delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineto.project.talkwoo.onRemoteAccept");
        filter.addAction("com.prineto.project.talkwoo.onRemoteReject");
        filter.addAction("com.prineto.project.talkwoo.onRemoteCancel");
        filter.addAction("com.prineto.project.talkwoo.onRemoteSdpReady");
        filter.addAction("com.prineto.project.talkwoo.onRemoteEnd");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, filter);
        registerReceiver(this.headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
    }

    @Override
    public void onDestroy() {
        log("Call Service onDestroy()");
        unregisterReceiver(this.headsetReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.actionReceiver);
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(this.previousHandler);
        }
        isRunning = false;
        BluetoothStateManager manager = this.bluetoothStateManager;
        if (manager != null) {
            manager.release();
        }
        release();
        super.onDestroy();
    }

    /**
     * Stores the call id, then for video calls creates the capturer and both renderers on the
     * shared EGL context, starting swapped until connect; voice calls pass a null capturer and an
     * empty sink list. The callee moves to OfferPresenter here, while the initiator does so in
     * onRemoteAccepted.
     */
    public void createPeerConnection(String callId, List<PeerConnection.IceServer> iceServers) {
        log("Create Peer Connection, Call: " + callId);
        this.call.setCallId(callId);
        VideoCapturer videoCapturer = null;
        if (this.call.isVideoCall) {
            videoCapturer = createVideoCapturer(this);
            this.sinks.add(this.remoteSink);
            this.remoteRenderer = new SurfaceViewRenderer(this);
            this.localRenderer = new SurfaceViewRenderer(this);
            this.remoteRenderer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            this.localRenderer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            this.localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            this.remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            this.localRenderer.setZOrderMediaOverlay(true);
            this.localRenderer.setEnableHardwareScaler(true);
            this.remoteRenderer.setEnableHardwareScaler(false);
            this.localRenderer.init(this.eglBase.getEglBaseContext(), null);
            this.remoteRenderer.init(this.eglBase.getEglBaseContext(), null);
            swapRenderers(true);
        }
        CallSessionConfig sessionConfig = new CallSessionConfig.Builder().setVideoEnabled(this.call.isVideoCall).setMediaSettings(new MediaSettings.Builder().build()).build();
        this.peerConnectionClient = new PeerConnectionClient(getApplicationContext(), this.eglBase, sessionConfig, this);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        this.peerConnectionClient.createPeerConnectionFactory(options);
        this.peerConnectionClient.createPeerConnection(this.localSink, this.sinks, videoCapturer, iceServers);
        if (!this.call.isInitiator) {
            switchPresenter(new OfferPresenter(this));
        }
    }

    /**
     * Camera2 when the device supports it, otherwise Camera1 capturing to textures. A null
     * capturer is recorded, but the call continues without it.
     */
    public final VideoCapturer createVideoCapturer(Context context) {
        VideoCapturer videoCapturer;
        if (isCamera2Supported(context)) {
            videoCapturer = createCameraCapturer(new Camera2Enumerator(context));
        } else {
            videoCapturer = createCameraCapturer(new Camera1Enumerator(true));
        }
        if (videoCapturer == null) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("Failed to open camera"));
        }
        return videoCapturer;
    }

    /**
     * Needs a presenter, so onStartCommand must have run. Sinks are detached before the renderers
     * are released so no frame reaches a released renderer; then the peer connection, ringtone and
     * audio manager are closed, notification 410 is cancelled unless kept, notification 500 is
     * removed with foreground state and the service stops.
     */
    public void release() {
        getPresenter().onOnCallChanged(false);
        getPresenter().release();
        this.remoteSink.setDelegate((VideoSink) null);
        this.localSink.setDelegate((VideoSink) null);
        if (this.localRenderer != null) {
            this.localRenderer.release();
            this.localRenderer = null;
        }
        if (this.remoteRenderer != null) {
            this.remoteRenderer.release();
            this.remoteRenderer = null;
        }
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.close();
            this.peerConnectionClient = null;
        }
        RingtonePlayer ringtonePlayer = this.audioRouter;
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
        CallAudioManager.getInstance().release();
        if (!this.keepNotEnoughNotification) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(410);
        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * Throws NullPointerException when no presenter has been set.
     */
    public CallPresenter getPresenter() {
        return Objects.requireNonNull(this.callStateLiveData.getValue());
    }

    /**
     * Installed for every thread by onCreate; it saves a running call's duration before the
     * process dies.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            CallService.this.logCallDuration();
            try {
                // Blocks the crashing thread for 3 seconds, giving the preference writes time to
                // finish.
                Thread.sleep(3000);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            // After the pause that lets the duration reach storage: the previous handler may end
            // the process itself.
            if (CallService.this.previousHandler != null) {
                CallService.this.previousHandler.uncaughtException(t, e);
            }
            // Ends the process when there is no previous handler or when it returns.
            System.exit(1);
        }
    }

    /**
     * The interface the bound screen uses; the MutableLiveData fields are returned typed as
     * LiveData, so screens observe them without setting them.
     */
    public class CallBinder extends Binder {
        public Call getCall() {
            return CallService.this.call;
        }

        public Instant getStartTime() {
            return CallService.this.startTime;
        }

        public LiveData<User> getRemoteUser() {
            return CallService.this.remoteUserLiveData;
        }

        public LiveData<CallPresenter> getCallState() {
            return CallService.this.callStateLiveData;
        }

        public LiveData<Event<Call.Event>> getEvents() {
            return CallService.this.callEventLiveData;
        }

        /**
         * Both are null for voice calls and after release.
         */
        public Pair<SurfaceViewRenderer, SurfaceViewRenderer> getRenderers() {
            return Pair.create(CallService.this.remoteRenderer, CallService.this.localRenderer);
        }

        public void hangUp() {
            CallService.this.onManualHangUp();
        }

        public void acceptCall() {
            CallService.this.onManualAccept();
        }

        public void setCameraController(CallListener presenter) {
            CallService.this.cameraController = presenter;
        }

        /**
         * false selects the first back camera and true the first front one; it assumes the device
         * has a camera of that facing, since a missing key makes get return null. Mirroring goes
         * on remoteRenderer, where swapRenderers puts the local camera.
         */
        public void switchCamera(boolean frontFacing) {
            if (CallService.this.remoteRenderer != null && CallService.this.peerConnectionClient != null) {
                String deviceName = CallService.this.cameraIdsByFacing.get(Integer.valueOf(!frontFacing ? 1 : 0)).get(0);
                CallService.this.peerConnectionClient.switchCamera(deviceName);
                CallService.this.remoteRenderer.setMirror(frontFacing);
            }
        }

        /**
         * Turns the local video track on or off and tells the other side over the data channel,
         * whose handleDataMessage maps the command to onSpeakerChanged.
         */
        public void setCameraEnabled(boolean isEnabled) {
            if (CallService.this.peerConnectionClient != null) {
                CallService.this.peerConnectionClient.setVideoEnabled(isEnabled);
                CallService.this.peerConnectionClient.sendMessage(isEnabled ? CallService.this.openCameraCommand : CallService.this.closeCameraCommand);
            }
        }

        /**
         * Points used so far are the elapsed minutes times the rate, rounded up: 70 seconds at
         * rate 20 is 1400 / 60 = 23.3, so 24, and a deduction of 100 passes 76 to
         * updateMalePoints. The presenter then gets a new maximum duration.
         */
        public void deductPoints(int deduction) {
            int points = (int) Math.ceil(Duration.between(getStartTime(), Instant.now()).getSeconds() * CallService.this.call.callRate.intValue() / 60.0f);
            CallService.this.call.updateMalePoints(deduction - points);
            CallService.this.getPresenter().onMaxDuration(CallService.this.call.getMalePoints(), CallService.this.call.callRate);
        }

        /**
         * The gift goes out as JSON text, which handleDataMessage on the receiving side parses
         * because it matches no command; nothing is sent when there is no peer connection.
         */
        public void sendGift(Gift gift) {
            String json = new Gson().toJson(gift);
            if (CallService.this.peerConnectionClient != null) {
                CallService.this.peerConnectionClient.sendMessage(json);
            }
        }
    }
}
