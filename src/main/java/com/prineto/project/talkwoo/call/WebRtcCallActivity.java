package com.prineto.project.talkwoo.call;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Gift;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.gift.GiftBottomSheetDialogFragment;
import com.prineto.project.talkwoo.quickbilling.QuickBillingFragment;
import com.prineto.project.talkwoo.util.Event;

import app.call.CallListener;
import app.call.presenter.CallHeartbeatPresenter;
import app.call.presenter.CallPresenter;
import app.call.presenter.IncomingCallPresenter;
import app.call.presenter.OfferPresenter;
import app.call.presenter.TimedCallPresenter;
import app.call.presenter.UserLookupPresenter;
import app.common.PrefsHelper;
import app.di.ImageLoader;
import app.di.ViewModelFactory;
import app.gift.GiftViewModel;
import app.purchase.ui.PurchaseDialogFragment;
import app.purchase.viewmodel.PurchaseViewModel;
import app.session.dialog.PermissionDialogs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.webrtc.SurfaceViewRenderer;

/**
 * The call screen. It holds no call of its own: it binds the running CallService and shows its
 * call (the remote user, the phase, the time), with accept, hang-up, speaker, camera and gift
 * controls wired to CallService.CallBinder. Leaving the screen leaves the call running; the
 * service's notification brings it back.
 */
public class WebRtcCallActivity extends AppCompatActivity implements ServiceConnection, CallListener {

    public ImageView iv_photo;
    public TextView tv_nickname;
    public TextView tv_call_status_label;
    public TextView tv_call_rate;
    public ImageView iv_dialing;
    public ImageButton ib_hang_up;
    public ImageButton ib_accept;
    public CheckBox cb_speaker;
    public ImageButton ib_open_camera;
    public ImageButton ib_switch_camera;
    public ImageButton ib_gift;
    public View layout_gift_hint;
    public ViewStub video_call_view;
    /**
     * The remote user's first three interest tags, in order.
     */
    public TextView[] tv_tags_list;

    public Unbinder unbinder;
    public CallService.CallBinder callBinder;
    public Call call;
    public GiftViewModel giftViewModel;
    public AudioManager audioManager;
    public Disposable timerDisposable;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The two frames of the inflated video_call_view, for the service's remote and local
     * renderers.
     */
    public FrameLayout layout_remote_video;
    public FrameLayout layout_local_video;

    /**
     * gender_int: 0 female, 1 male. The male side pays, sends gifts and starts with his camera
     * off.
     */
    public int gender;
    public boolean frontCamera = true;
    public boolean cameraEnabled = true;
    public boolean connectedShown;
    public boolean serviceBound;

    public final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionResult(result));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webrtc_call_activity);
        unbinder = ButterKnife.bind(this);

        // An incoming call shows over the lock screen, and the screen stays on during the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        gender = (Integer) PrefsHelper.get(this, "gender_int", 0);

        giftViewModel = new ViewModelProvider(this).get(GiftViewModel.class);
        giftViewModel.selectedGift.observe(this, gift -> onGiftSelected(gift));
        // quantity comes before sentGift: the points left after the gift.
        giftViewModel.quantity.observe(this, points -> onPointsLeft(points));
        giftViewModel.sentGift.observe(this, gift -> onGiftSent(gift));
        new ViewModelProvider(this, ViewModelFactory.getInstance()).get(PurchaseViewModel.class)
                .points.observe(this, points -> onPointsLeft(points));

        ib_open_camera.setOnClickListener(v -> onOpenCameraClick());
        ib_switch_camera.setOnClickListener(v -> onSwitchCameraClick());
        ib_gift.setOnClickListener(v -> onGiftClick());
        showPhase(null);

        // From the last-minute notification.
        if ("lastOneMinute".equals(getIntent().getAction())) {
            Toast.makeText(this, R.string.call_one_minute_left, Toast.LENGTH_LONG).show();
        }

        // Flag 0: binding never creates CallService, which needs its start intent. With no call
        // running the screen closes.
        serviceBound = bindService(new Intent(this, CallService.class), this, 0);
        handler.postDelayed(() -> {
            if (callBinder == null && !CallService.isRunning) {
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        // The renderers belong to the service; the next screen adds them again.
        if (layout_remote_video != null) {
            layout_remote_video.removeAllViews();
            layout_local_video.removeAllViews();
        }
        if (serviceBound) {
            unbindService(this);
        }
        callBinder = null;
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        callBinder = (CallService.CallBinder) service;
        call = callBinder.getCall();
        if (call == null) {
            finish();
            return;
        }
        callBinder.setCameraController(this);
        showCall(call);
        callBinder.getRemoteUser().observe(this, user -> showRemoteUser(user));
        callBinder.getCallState().observe(this, presenter -> showPhase(presenter));
        callBinder.getEvents().observe(this, event -> onCallEvent(event));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        callBinder = null;
        finish();
    }

    public void onHangUpClick() {
        if (callBinder != null) {
            callBinder.hangUp();
        }
        finish();
    }

    /**
     * The microphone (and for video the camera) must be allowed before the call is accepted.
     */
    public void onAcceptClick() {
        if (call == null) {
            return;
        }
        String[] permissions = call.isVideoCall
                ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.RECORD_AUDIO};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(permissions);
                return;
            }
        }
        acceptCall();
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        if (!result.containsValue(false)) {
            acceptCall();
        } else if (call != null) {
            PermissionDialogs.showPermissionDialog(this, getString(call.isVideoCall
                    ? R.string.permission_camera_video_call : R.string.permission_audio_call, getString(R.string.app_name)), null);
        }
    }

    private void acceptCall() {
        if (callBinder != null) {
            callBinder.acceptCall();
            ib_accept.setVisibility(View.GONE);
        }
    }

    private void onOpenCameraClick() {
        if (callBinder == null) {
            return;
        }
        cameraEnabled = !cameraEnabled;
        callBinder.setCameraEnabled(cameraEnabled);
        ib_open_camera.setSelected(!cameraEnabled);
        ib_switch_camera.setEnabled(cameraEnabled);
    }

    private void onSwitchCameraClick() {
        if (callBinder == null) {
            return;
        }
        frontCamera = !frontCamera;
        callBinder.switchCamera(frontCamera);
    }

    private void onGiftClick() {
        layout_gift_hint.setVisibility(View.GONE);
        new GiftBottomSheetDialogFragment().show(getSupportFragmentManager(), "gift");
    }

    private void onGiftSelected(Gift gift) {
        if (call != null) {
            giftViewModel.sendGift(call.remoteUserId, gift);
        }
    }

    /**
     * The server's balance after a gift or a top-up; the call's length limit is worked out again
     * from it.
     */
    private void onPointsLeft(Integer points) {
        if (callBinder != null && points != null && callBinder.getStartTime() != null) {
            callBinder.deductPoints(points);
        }
    }

    private void onGiftSent(Gift gift) {
        if (callBinder != null) {
            callBinder.sendGift(gift);
        }
        Toast.makeText(this, getString(R.string.call_gift_sent, gift.getGiftName()), Toast.LENGTH_SHORT).show();
    }

    private void setSpeakerphone(boolean enabled) {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(enabled);
    }

    private void showCall(Call call) {
        tv_nickname.setText(call.nickname);
        loadPhoto(call.remoteImage);
        tv_call_rate.setText(getString(R.string.call_rates, call.callRate));
        // The box shows the routing the service chose; only the user's taps change it.
        cb_speaker.setOnCheckedChangeListener(null);
        cb_speaker.setChecked(audioManager.isSpeakerphoneOn());
        cb_speaker.setOnCheckedChangeListener((button, checked) -> setSpeakerphone(checked));
    }

    private void showRemoteUser(User user) {
        if (user == null) {
            return;
        }
        tv_nickname.setText(user.getNickname());
        if (user.getProfile_picture_thumbnail() != null) {
            loadPhoto(user.getProfile_picture_thumbnail());
        }
        List<String> tags = user.getInterest_tags();
        for (int i = 0; i < tv_tags_list.length; i++) {
            if (tags != null && i < tags.size()) {
                tv_tags_list[i].setText(tags.get(i));
                tv_tags_list[i].setVisibility(View.VISIBLE);
            } else {
                tv_tags_list[i].setVisibility(View.GONE);
            }
        }
    }

    private void loadPhoto(String url) {
        ImageLoader.with(this)
                .load(url)
                .placeholder(R.drawable.placeholder_avatar)
                .circleCrop()
                .into(iv_photo);
    }

    /**
     * The phase follows the service's presenter: ringing out, ringing in, connecting, connected.
     * Null (not bound yet) hides the controls.
     */
    private void showPhase(CallPresenter presenter) {
        boolean ringingOut = presenter instanceof CallHeartbeatPresenter;
        boolean ringingIn = presenter instanceof UserLookupPresenter;
        boolean connecting = presenter instanceof IncomingCallPresenter || presenter instanceof OfferPresenter;
        boolean connected = presenter instanceof TimedCallPresenter;
        boolean video = call != null && call.isVideoCall;

        ib_accept.setVisibility(ringingIn ? View.VISIBLE : View.GONE);
        iv_dialing.setVisibility(ringingOut || ringingIn ? View.VISIBLE : View.GONE);
        iv_dialing.setImageResource(ringingIn ? R.drawable.ic_dial_in : R.drawable.ic_dial_out);
        ib_open_camera.setVisibility(video && (connecting || connected) ? View.VISIBLE : View.GONE);
        ib_switch_camera.setVisibility(video && (connecting || connected) ? View.VISIBLE : View.GONE);
        ib_gift.setVisibility(video && connected ? View.VISIBLE : View.GONE);
        if (!connected) {
            layout_gift_hint.setVisibility(View.GONE);
        }

        if (ringingOut) {
            tv_call_status_label.setText(R.string.notify_call_state_outgoing);
        } else if (ringingIn) {
            tv_call_status_label.setText(R.string.notify_call_state_incoming);
        } else if (connecting) {
            tv_call_status_label.setText(R.string.call_state_connecting);
        } else if (!connected) {
            tv_call_status_label.setText(null);
        }

        if (video && (connecting || connected)) {
            attachRenderers();
        }
        if (connected && !connectedShown) {
            connectedShown = true;
            // The service turns the male side's camera off when the call connects.
            cameraEnabled = gender == 0;
            ib_open_camera.setSelected(!cameraEnabled);
            ib_switch_camera.setEnabled(cameraEnabled);
            layout_gift_hint.setVisibility(video && gender == 1 ? View.VISIBLE : View.GONE);
            startTimer();
        }
    }

    private void startTimer() {
        if (timerDisposable != null) {
            return;
        }
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> showElapsedTime());
    }

    private void showElapsedTime() {
        Instant startTime = callBinder != null ? callBinder.getStartTime() : null;
        if (startTime == null) {
            return;
        }
        long seconds = Duration.between(startTime, Instant.now()).getSeconds();
        tv_call_status_label.setText(getString(R.string.call_state_on_call_time, seconds / 60, seconds % 60));
    }

    /**
     * The service makes its renderers once the peer connection exists: the first fills the
     * screen, the second is the small picture.
     */
    private void attachRenderers() {
        Pair<SurfaceViewRenderer, SurfaceViewRenderer> renderers = callBinder.getRenderers();
        if (renderers.first == null || renderers.second == null) {
            return;
        }
        if (layout_remote_video == null) {
            View videoView = video_call_view.inflate();
            layout_remote_video = videoView.findViewById(R.id.layout_remote_video);
            layout_local_video = videoView.findViewById(R.id.layout_local_video);
        }
        attach(layout_remote_video, renderers.first);
        attach(layout_local_video, renderers.second);
    }

    private void attach(FrameLayout container, SurfaceViewRenderer renderer) {
        ViewParent parent = renderer.getParent();
        if (parent == container) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(renderer);
        }
        container.addView(renderer);
    }

    private void onCallEvent(Event<Call.Event> event) {
        Call.Event content = event.getContentIfNotHandled();
        if (content == Call.Event.OUT_OF_POINTS) {
            Toast.makeText(this, R.string.call_out_of_points, Toast.LENGTH_LONG).show();
            // The call ends at once; the screen lets the service go and stays for the top-up only.
            callBinder.setCameraController(null);
            callBinder.hangUp();
            unbindService(this);
            serviceBound = false;
            QuickBillingFragment quick = QuickBillingFragment.newInstance(call.isVideoCall ? "in_app_purchase_video" : "in_app_purchase_voice");
            quick.getLifecycle().addObserver((LifecycleEventObserver) (owner, e) -> {
                if (e == Lifecycle.Event.ON_DESTROY) finish();
            });
            quick.show(getSupportFragmentManager(), QuickBillingFragment.class.getSimpleName());
        }
    }

    /**
     * CallService calls this when the other side rejected the call or did not answer in time.
     */
    @Override
    public void onConnected() {
        runOnUiThread(() -> {
            Toast.makeText(this, R.string.call_no_answer, Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    /**
     * The call ended: hung up on either side, cancelled, or failed.
     */
    @Override
    public void onDisconnected() {
        runOnUiThread(this::finish);
    }

    /**
     * The male side's points ran out.
     */
    @Override
    public void onTimeout() {
        runOnUiThread(() -> {
            Toast.makeText(this, R.string.call_points_exhausted, Toast.LENGTH_LONG).show();
            finish();
        });
    }

    /**
     * One minute of points is left; the argument is the call's rate. The quick top-up is offered,
     * to be shown when the screen is back if it is in the background.
     */
    @Override
    public void onError(int error) {
        runOnUiThread(() -> {
            Toast.makeText(this, R.string.call_one_minute_left, Toast.LENGTH_LONG).show();
            getSupportFragmentManager().beginTransaction().add(PurchaseDialogFragment.newInstance(
                    call.isVideoCall ? "talkwoo_1690" : "talkwoo_670", call.isVideoCall), "purchase").commitAllowingStateLoss();
        });
    }

    /**
     * The other side turned its camera on or off: the renderer with its picture shows or hides.
     * For the female side the remote picture is the small one.
     */
    @Override
    public void onSpeakerChanged(boolean enable) {
        runOnUiThread(() -> {
            if (callBinder == null) {
                return;
            }
            Pair<SurfaceViewRenderer, SurfaceViewRenderer> renderers = callBinder.getRenderers();
            SurfaceViewRenderer remotePicture = gender == 0 ? renderers.second : renderers.first;
            if (remotePicture != null) {
                remotePicture.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onGiftReceived(Gift gift) {
        runOnUiThread(() -> Toast.makeText(this, getString(R.string.call_gift_received, gift.getGiftName()), Toast.LENGTH_LONG).show());
    }
}
