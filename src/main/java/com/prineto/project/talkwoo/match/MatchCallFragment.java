/*
 * Drives the call screen of a random match by binding to MatchService and reacting to two binder
 * streams: pair state (0 waiting, 1 connecting, 2 connected) and call state codes. These switch
 * the icon, texts, timers and audio route. While waiting, it also watches the activity-shared
 * match configuration; if that reports the system closed, it ends the pending call and leaves only
 * a leave button. Remote Config supplies rotating tips, a 15 second timer guards the connecting
 * phase, and a countdown shows remaining talk time once connected. A proximity sensor toggles a
 * screen-off wake lock, and every exit path here calls navigateAway, whose leaving flag tells
 * onPause whether the call still needs ending.
 */
package com.prineto.project.talkwoo.match;

import io.reactivex.Completable;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Config;
import com.prineto.project.talkwoo.domain.Resource;

import androidx.navigation.Navigation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.match.MatchViewModel;
import app.di.ImageLoader;
import app.common.ProximitySensor;
import app.common.PrefsHelper;
import app.common.CallAudioManager;
import app.scheduler.SchedulerProviderImpl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import ikidou.reflect.TypeBuilder;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

public class MatchCallFragment extends Fragment implements ServiceConnection {

    /**
     * Set in onServiceConnected and never cleared, because onServiceDisconnected is empty. It is
     * null until the bind completes, so callers either check it or run only from binder-driven
     * callbacks.
     */
    public MatchService.MatchBinder matchBinder;

    /**
     * Indexed directly by pair state, so only 0, 1 and 2 are valid. Connecting and connected share
     * the same animation.
     */
    public final int[] callIcons = {
            R.drawable.match_waiting,
            R.drawable.match_connecting,
            R.drawable.match_connecting,
    };

    @BindView(R.id.iv_image) public ImageView iv_image;
    @BindView(R.id.tv_title) public TextView tv_title;
    @BindView(R.id.tv_description) public TextView tv_description;
    @BindView(R.id.tv_tip) public TextView tv_tip;

    @BindView(R.id.iv_hang_up) public ImageView iv_hang_up;
    @BindView(R.id.cb_speaker) public CheckBox cb_speaker;
    /**
     * Resolved once when the views are bound and used to highlight numbers in the waiting
     * description.
     */
    @BindColor(R.color.barbie_pink) public int barbie_pink;

    public MatchViewModel viewModel;

    public PowerManager.WakeLock screenWakeLock;
    public ProximitySensor callAudioController;

    public Disposable tipDisposable;
    public Disposable timerDisposable;
    public Disposable timeoutDisposable;
    public Unbinder unbinder;

    /**
     * Set once by navigateAway and never reset. onPause reads it to tell a deliberate exit from
     * the app merely being backgrounded.
     */
    public boolean leaving = false;

    /**
     * Kept as a field so the same instance can be removed later. It is added with observeForever,
     * which is not tied to any lifecycle.
     */
    public final Observer<Resource<Config.Match>> stateObserver = resource -> onMatchStateChanged(resource);

    /**
     * Loading or failed resources are ignored. A loaded config whose state is anything other than
     * 2 is treated as closed: the UI switches, the proximity sensor stops and the current call is
     * cut through onMatchTimeout.
     */
    private void onMatchStateChanged(Resource<Config.Match> resource) {
        if (!resource.isSuccess()) {
            return;
        }
        // 如果速配系統關閉
        if (2 != resource.data.getState()) {
            showSystemClosed();
            callAudioController.stopListening();
            // 侵略式中斷目前系統產生的通話
            if (matchBinder != null) matchBinder.onMatchTimeout();
        }
    }

    /**
     * Installed only by showSystemClosed. Unlike hangUp, it does not tell the binder to hang up;
     * it only leaves.
     */
    private void onHangUpClicked(View v) {
        navigateAway();
    }

    private void updateCallTimer(Long seconds) throws Exception {
        // Receives the remaining seconds from startCallTimer; for 239 the format gets 3 and 59.
        tv_description.setText(getString(R.string.match_calling_timer, seconds / 60, seconds % 60));
    }

    private void onCallTimeout() throws Exception {
        // Runs 15 seconds into the connecting state unless state 2 or onPause disposes the timer
        // first. hangUp ends the call and leaves before the toast appears.
        hangUp();
        Toast.makeText(requireContext(), getString(R.string.match_time_out), Toast.LENGTH_SHORT).show();
    }

    private void showWaitingTip(List<String> income, Integer i) throws Exception {
        // Cycles through the tips by index: with 3 tips, emission 4 shows tips[1]. An empty list
        // makes the modulo throw.
        tv_tip.setText(income.get(i % income.size()));
    }

    private void loadWaitingTips(FirebaseRemoteConfig firebaseRemoteConfig, Task<Boolean> task) {
        // The fetch completes asynchronously, so the view may already be gone; in that case no
        // tips are scheduled.
        if (task.isSuccessful() && getView() != null) {
            String json = firebaseRemoteConfig.getString("pair_waiting_tips");

            // Builds the runtime type List<String> so Gson parses the remote value as a JSON array
            // of strings.
            Type t = TypeBuilder.newInstance(List.class)
                    .addTypeParam(String.class)
                    .build();
            Gson gson = new Gson();
            List<String> tips = gson.fromJson(json, t);
            // The first tip appears 25 seconds after loading and a new one every 10 seconds after
            // that, with indices 0, 1, 2 and so on, delivered on the main thread because it
            // updates a view.
            tipDisposable = Observable.interval(25, 10, TimeUnit.SECONDS)
                    .map(Long::intValue)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(i -> showWaitingTip(tips, i));
        }
    }

    /**
     * Turns the screen into a leave-only state. The hang-up button is rewired to onHangUpClicked,
     * replacing the bound click handler, the speaker toggle is hidden and tip rotation stops.
     */
    public final void showSystemClosed() {
        tv_title.setText("速配系統已關閉");
        tv_tip.setText("");
        tv_description.setText("");

        iv_hang_up.setImageResource(R.drawable.ic_leave);
        iv_hang_up.setOnClickListener(this::onHangUpClicked);
        cb_speaker.setVisibility(View.GONE);
        ImageLoader.with(this).load(R.drawable.match_call_close).into(iv_image);
        if (tipDisposable != null) tipDisposable.dispose();
    }

    /**
     * Dereferences matchBinder; it is reached only through the pair state observer registered in
     * onServiceConnected.
     */
    public final void showConnecting() {
        tv_title.setText(matchBinder.getPeerId());
        tv_description.setText("連線中");
        tv_tip.setText("");
        if (tipDisposable != null) tipDisposable.dispose();
    }

    public final void startCallTimer() {
        // Each countdown value is subtracted from 300, a five minute call: a value of 61 becomes
        // 239, shown as 3 and 59. The subscription is disposed in onDestroyView.
        timerDisposable = matchBinder
                .getCountdownObservable()
                .map(second -> 5 * 60 - second)
                .observeOn(SchedulerProviderImpl.getInstance().mainThread())
                .subscribe(this::updateCallTimer);
    }

    /**
     * Called for every pair state the binder posts. The GIF is loaded with DiskCacheStrategy.DATA,
     * so its source data is cached on disk.
     */
    public final void onCallStateChanged(int state) {
        ImageLoader.with(this)
                .asGif()
                .load(callIcons[state])
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(iv_image);
        switch (state) {
            case 0: // waiting
                // Config changes matter only while waiting, so observation starts here and is
                // removed when connecting begins or the fragment pauses.
                viewModel.matchConfigLive.observeForever(stateObserver);
                showWaiting();
                break;
            case 1: // connecting
                // Keeps the screen on while connecting, then starts the 15 second timeout that
                // case 2 or onPause disposes.
                if (getView() != null) getView().setKeepScreenOn(true);
                // 配對成功15秒後無連線成功，請稍後再試。
                timeoutDisposable = Completable.timer(15, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onCallTimeout);
                viewModel.matchConfigLive.removeObserver(stateObserver);
                showConnecting();
                break;
            case 2: // connected
                // The connection arrived in time, so the pending timeout is cancelled before the
                // connected UI and earpiece route are set up.
                if (timeoutDisposable != null) timeoutDisposable.dispose();
                showConnected();
                // 通話換聽筒模式
                CallAudioManager.getInstance().setEarpieceMode();
                break;

        }
    }

    /**
     * Shows the speaker toggle only once connected and starts the remaining-time countdown.
     */
    public final void showConnected() {
        tv_title.setText(matchBinder.getPeerId());
        iv_hang_up.setImageResource(R.drawable.ic_uncall);
        cb_speaker.setVisibility(View.VISIBLE);
        startCallTimer();
    }

    public final void showWaiting() {
        tv_title.setText(getString(R.string.match_waiting_title, "聊窩"));
        // A gender preference of 1 selects one wording; any other value, including the default -1
        // when unset, selects the other.
        String description = getString(
                R.string.match_waiting_description,
                (int) PrefsHelper.get(requireContext(), "gender_int", -1) == 1 ? "須付出" : "收益"
        );
        tv_description.setText(description, TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) tv_description.getText();
        // Colours the first occurrence of "30" and of "5" in the formatted text. Both must be
        // present, since indexOf returns -1 otherwise and setSpan throws for a negative start.
        span.setSpan(new ForegroundColorSpan(barbie_pink), description.indexOf("30"), description.indexOf("30") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(barbie_pink), description.indexOf("5"), description.indexOf("5") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Each entry into the waiting state triggers a new fetch; loadWaitingTips schedules the
        // tips once it completes.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> loadWaitingTips(firebaseRemoteConfig, task));
        iv_hang_up.setImageResource(R.drawable.ic_uncall);
        cb_speaker.setVisibility(View.GONE);
    }

    /**
     * Maps call state codes from the binder. Code 0 only shows a tip and stays, 3 leaves silently,
     * and 1, 2 and 4 show a toast and leave; other codes are ignored. For code 2, the message
     * depends on whether the local gender preference is 1.
     */
    public final void onMatchError(int code) {
        switch (code) {
            case 0:
                tv_tip.setText("通話即將結束");
                break;
            case 3:
                navigateAway();
                break;
            case 2:
                String msg = (int) PrefsHelper.get(requireContext(), "gender_int", -1) == 1 ?
                        "金幣不足" : "對方金幣不足";
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                navigateAway();
                break;
            case 1:
                Toast.makeText(getContext(), "配對通話時間結束", Toast.LENGTH_LONG).show();
                navigateAway();
                break;
            case 4:
                Toast.makeText(getContext(), "連線失敗，請稍後再試。", Toast.LENGTH_SHORT).show();
                navigateAway();
                break;
        }
    }

    /**
     * Bound to the hang-up button and also called by the connect timeout. If the service has not
     * connected yet, matchBinder is null and only navigation happens.
     */
    @OnClick(R.id.iv_hang_up) public void hangUp() {
        if (matchBinder != null) matchBinder.hangUpManually();
        navigateAway();
    }

    public MatchCallFragment() {
        // Required empty public constructor
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this is the same view model that MatchActivity's receiver
        // reloads.
        viewModel = new ViewModelProvider(requireActivity()).get(MatchViewModel.class);
        // Proximity changes call updateWakeLock, which uses screenWakeLock. The sensor starts only
        // in onResume, after the lock below exists.
        callAudioController = ProximitySensor.create(getContext(), this::updateWakeLock);

        screenWakeLock = ((PowerManager) requireContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(
                        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        "GirlChat:CallScreenWakeLock"
                );
        // BIND_AUTO_CREATE starts the service if needed. The matching unbind is in onDestroy, and
        // pair state arrives only after onServiceConnected.
        requireActivity().bindService(new Intent(getContext(), MatchService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Nullable @Override public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.match_call_fragment, container, false);
    }

    @Override public void onDestroy() {
        requireActivity().unbindService(this);
        super.onDestroy();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // This nulls the views, so the tip and timer streams that write to them are disposed right
        // after.
        unbinder.unbind();
        if (tipDisposable != null) tipDisposable.dispose();
        if (timerDisposable != null) timerDisposable.dispose();
        // Released only if held, for example when the view goes away while something is near the
        // sensor.
        if (screenWakeLock != null && screenWakeLock.isHeld()) screenWakeLock.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the observeForever observer, which would otherwise outlive the fragment.
        viewModel.matchConfigLive.removeObserver(stateObserver);
        callAudioController.stopListening();
        // Cancels the connect timeout. The hang-up check below must run before navigateAway,
        // because navigateAway sets leaving and would make an unplanned exit look deliberate.
        if (timeoutDisposable != null) timeoutDisposable.dispose();
        // 如果不是主動離開則為切換或結束 app 需中斷通話
        if (!leaving && (matchBinder != null)) matchBinder.hangUpManually();
        // 如果用戶沒有離開此頁面，而回到其他頁面應自動離開通話頁面
        if (!isRemoving()) {
            // isRemoving is false when the fragment is only paused, for example when the app goes
            // to the background, so the fragment navigates up itself.
            navigateAway();
            Toast.makeText(requireContext(), R.string.match_auto_leave_hint, Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Paired with stopListening in onPause, so the sensor runs only while this screen is
        // resumed.
        this.callAudioController.startListening();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        // Both LiveData streams are observed with the fragment as lifecycle owner, so they stop
        // delivering at onDestroy.
        this.matchBinder = (MatchService.MatchBinder) service;
        matchBinder.getPairStateLiveData().observe(this, this::onCallStateChanged);
        matchBinder.getCallStateLiveData().observe(this, this::onMatchError);
    }

    @OnCheckedChanged(R.id.cb_speaker) public void onSpeakerEnable(CompoundButton buttonView, boolean checked) {
        // Checked routes audio to the speakerphone; unchecked returns to the earpiece, the same
        // route state 2 sets.
        if (checked) {
            CallAudioManager.getInstance().setSpeakerphoneMode();
        } else {
            CallAudioManager.getInstance().setEarpieceMode();
        }
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Fills the bound fields and listeners; the Unbinder is kept so onDestroyView can clear
        // them.
        unbinder = ButterKnife.bind(this, view);
    }

    public final void navigateAway() {
        // 避免重複呼叫
        if (leaving) return;
        leaving = true;
        // Leaves via the match nav host. Repeated calls from timeouts, error codes and onPause are
        // stopped by the flag check above.
        Navigation.findNavController(requireActivity(), R.id.nav_match_host_fragment).navigateUp();
    }


    /**
     * Called on each proximity change. Near acquires the proximity screen-off lock so the display
     * turns off. Far makes the lock non-reference-counted, so a single release drops all earlier
     * acquires.
     */
    public final void updateWakeLock() {
        if (callAudioController.isNear()) {
            screenWakeLock.acquire();
        } else {
            screenWakeLock.setReferenceCounted(false);
            screenWakeLock.release();
        }
    }
}
