/*
 * Main screen host that links the user session, push notifications and app-level dialogs to
 * MainViewModel. onCreate wires LiveData observers for config, user and promotion results,
 * schedules a heartbeat and sends the launch intent through the same push handling as later
 * intents. onResume refreshes config and the FCM registration, and records the daily open. Errors
 * coming from the user load or from the "error_event" bus lead to dialogs that can log the user
 * out, restart at StartActivity or force an app update.
 */
package com.prineto.project.talkwoo.main;

import com.jeremyliao.liveeventbus.LiveEventBus;
import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Config;
import com.prineto.project.talkwoo.bean.Promotion;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.call.CallService;
import com.prineto.project.talkwoo.call.WebRtcCallActivity;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.errorhandle.ServerException;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.receiver.HeartbeatReceiver;
import com.prineto.project.talkwoo.start.StartActivity;
import com.prineto.project.talkwoo.start.introduction.IntroductionActivity;
import com.prineto.project.talkwoo.util.LogUtil;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.Navigation;

import app.common.AdPopup;
import app.common.DateFormatter;
import app.common.PrefsHelper;
import app.common.SessionManager;
import app.session.dialog.PermissionDialogs;

import java.time.LocalDate;

public class MainActivity extends AppCompatActivity {

    /**
     * The on-call warning dialog; it is built once, shown again while a call runs, and dismissed
     * in onResume when no call is running.
     */
    public MaterialDialog dialog;

    public MainViewModel viewModel;

    /**
     * Registered as a field initializer because an activity-result launcher has to be registered
     * before the activity reaches the started state.
     */
    public ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onPermissionResult);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d();

        setContentView(R.layout.main_activity);

        // The view model must exist before onNewIntent runs below, because push handling calls
        // viewModel.navigateTo.
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        viewModel.configLiveData.observe(this, this::checkAppVersion);
        viewModel.resourceLiveData.observe(this, this::handleUserResource);
        viewModel.promotionLiveData.observe(this, this::showPromotion);

        FirebaseAnalytics.getInstance(this)
                .logEvent(FirebaseAnalytics.Event.APP_OPEN, null);

        new HeartbeatReceiver().scheduleHeartbeat(this);

        // Sends the launch intent through the same path as later intents, so a push tap on cold
        // start navigates just as one on a running activity does.
        onNewIntent(getIntent());
        observeErrorEvents();

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.d();

        // handlePushIntent returns false in every branch, so a push key and a click_action are
        // both acted on for the same intent.
        if (handlePushIntent(intent)) return;

        final AppEventsLogger logger = AppEventsLogger.newLogger(this);
        // A click_action of 1 opens the message list and 3 opens call history; the default -1 and
        // any other value navigate nowhere.
        final int clickAction = intent.getIntExtra("click_action", -1);
        switch (clickAction) {
            case 1://chat
                viewModel.navigateTo(R.id.message_fragment);
                logger.logEvent("mobile_opened_from_push_notification");
                break;
            case 3://video call
                viewModel.navigateTo(R.id.call_history_fragment);
                logger.logEvent("mobile_opened_from_push_notification");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.d();

        // Runs on each resume, so the warning reappears while CallService is running and is
        // dismissed once the call has ended.
        if (CallService.isRunning) {
            showOnCallWarning();
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        viewModel.loadConfig();
        viewModel.registerFcmToken();

        // The date is stored as LocalDate.toString, for example "2020-01-31", which
        // LocalDate.parse reads back. An empty string means it was never saved. The view model
        // writes it only after tracking succeeds, so a failed call is retried on the next resume.
        String lastOpenDate = (String) PrefsHelper.get(this, "last_open_date", "");
        if ("".equals(lastOpenDate) || !LocalDate.now().isEqual(LocalDate.parse(lastOpenDate))) {
            viewModel.saveLastOpenDate();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        return Navigation.findNavController(this, R.id.nav_main_host_fragment).navigateUp();
    }

    public void observeErrorEvents() {
        LiveEventBus
                .get("error_event", Pair.class)
                .observe(this, this::onErrorEvent);
    }

    private void handleUserResource(Resource<User> resource) {
        if (resource.isSuccess()) {
            onUserLoaded(resource.data);
        } else if (resource.isError()) {
            handleError(resource.throwable);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public final void requestNotificationPermission() {
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * The bus pair carries an int type first; only type 1001 is handled, and its second value is
     * shown as the dialog text.
     */
    private void onErrorEvent(Pair pair) {
        int type = (int) pair.first;
        if (1001 == type) {
            String message = pair.second.toString();
            showErrorDialog(message);
        }
    }

    /**
     * HTTP 403 shows the banned message. ServerException codes 101 and 102 lead to StartActivity
     * with 1 or 2 as the rejection code, and 1001 shows the error dialog. All other errors are
     * ignored here.
     */
    public final void handleError(Throwable throwable) {
        if (throwable instanceof retrofit2.HttpException) {
            int status = ((retrofit2.HttpException) throwable).code();
            if (status == 403) {
                showErrorDialog(getString(R.string.account_banned));
            }
        } else if (throwable instanceof ServerException) {
            ServerException error = (ServerException) throwable;
            switch (error.getErrorCode()) {
                case 101:
                    showServerErrorDialog(error.getErrorMessage(), 1);
                    break;
                case 102:
                    showServerErrorDialog(error.getErrorMessage(), 2);
                    break;
                case 1001:
                    final String message = error.getErrorMessage();
                    showErrorDialog(message);
                    break;
            }
        }
    }


    private void checkAppVersion(Config config) {
        // When the installed version code is below the configured minimum, the remote config is
        // fetched to get the update link for a forced update dialog.
        if (DateFormatter.getAppVersionCode(this) < config.getAndroid_min_version_code()) {
            fetchRemoteConfig();
        }
    }

    public final void onUserLoaded(User user) {
        // The welcome dialog appears only for intents with isNewUser 1 and while the "welcome"
        // pref is false. showWelcomeDialog sets that pref, so this happens once. "female" maps to
        // dialog 0 and any other gender to 1.
        if (getIntent().getIntExtra("isNewUser", 0) == 1 &&
                !(boolean) PrefsHelper.get(this, "welcome", false)) {
            showWelcomeDialog(user.getGender().equals("female") ? 0 : 1);
            openIntroduction();
        }

        FirebaseCrashlytics.getInstance().setUserId(user.getId());

        // The call rates are stored once, only for female users and only while "call_rate" is
        // absent.
        if (!PrefsHelper.contains(this, "call_rate")
                && "female".equals(user.getGender())) {
            PrefsHelper.put(this, "call_rate", user.getCall_points_per_minute());
            PrefsHelper.put(this, "call_video_rate", user.getCall_video_points_per_minute());
        }

        subscribeTopics(user.getGender());
    }

    private void showPromotion(Promotion promotion) {
        AdPopup.showAdPopup(this, promotion);
    }

    private void onPermissionResult(Boolean isGranted) {
        if (!isGranted) {
            // When the permission is denied, a dialog is shown whose action opens this app's
            // notification settings.
            PermissionDialogs.showPermissionDialog(this, getString(R.string.permission_notification, "聊窩"), this::openNotificationSettings);
        }
    }

    private void openNotificationSettings(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onPermissionDenied(MaterialDialog dialog, DialogAction which) {
        SessionManager.logout(this);
    }

    /**
     * The dialog cannot be cancelled, and its only button logs the user out through
     * onPermissionDenied.
     */
    public final void showErrorDialog(String message) {
        new MaterialDialog.Builder(this)
                .content(message)
                .cancelable(false)
                .positiveText("確定")
                .onPositive(this::onPermissionDenied)
                .show();
    }

    public final void showServerErrorDialog(String message, int errorCode) {
        new MaterialDialog.Builder(this)
                .content(message)
                .positiveText(R.string.dialog_positive)
                .onPositive((dialog, which) -> openProfileRejected(errorCode, dialog, which)).show();
    }

    private void openProfileRejected(int errorCode, MaterialDialog dialog, DialogAction which) {
        final Intent intent = new Intent(this, StartActivity.class);
        // Clearing the task puts StartActivity alone on the back stack; it receives 1 or 2 under
        // PROFILE_REJECTED.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("PROFILE_REJECTED", errorCode);
        startActivity(intent);
    }

    public final void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The fetch uses a 1800-second cache expiration, and activate runs only after it succeeds.
        // The listener is bound to this activity, and the update dialog appears only when both
        // steps succeed.
        remoteConfig.fetch(1800)
                .onSuccessTask(unused -> remoteConfig.activate())
                .addOnCompleteListener(this,
                        task -> showUpdateDialog(remoteConfig, task));
    }

    private void showUpdateDialog(final FirebaseRemoteConfig remoteConfig, final Task<Boolean> task) {
        // The dialog cannot be cancelled, and its button opens the link and finishes this
        // activity, so an outdated install cannot go on past it.
        if (task.isSuccessful()) {
            final String updateLink = remoteConfig.getString("android_update_link");
            new MaterialDialog.Builder(this)
                    .content(R.string.force_update)
                    .cancelable(false)
                    .positiveText("確定")
                    .onPositive((dialog, which) -> openUpdateLink(updateLink, dialog, which))
                    .show();
        }
    }

    private void openUpdateLink(String link, MaterialDialog dialog, DialogAction which) {
        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(link)));
        finish();
    }

    /**
     * Both push keys navigate to the board; "user_profile_page" also opens ProfileActivity with
     * the current activity intent's extras plus the pushed user_id and a notify_click flag.
     */
    public boolean handlePushIntent(Intent intent) {
        LogUtil.d();

        if (intent != null && intent.getExtras() != null) {
            final String pushKey = intent.getExtras().getString("push_key");
            LogUtil.d("pushKey : " + pushKey);

            if (pushKey == null) return false;

            switch (pushKey) {
                case "system_bonus_gain":
                    viewModel.navigateTo(R.id.board_fragment);
                    break;
                case "user_profile_page":
                    viewModel.navigateTo(R.id.board_fragment);
                    String userId = intent.getStringExtra("user_id");
                    final Intent profileIntent = new Intent(this, ProfileActivity.class);
                    profileIntent.putExtras(getIntent());
                    profileIntent.putExtra("user_id", userId);
                    profileIntent.putExtra("notify_click", true);
                    startActivity(profileIntent);
                    break;
            }
        } else {
            LogUtil.d("intent null");
        }
        return false;
    }

    public final void showOnCallWarning() {
        if (dialog != null) {
            dialog.show();
        } else {
            dialog = new MaterialDialog.Builder(this)
                    .content(R.string.on_call_warning)
                    .cancelable(false)
                    .positiveText(R.string.dialog_positive)
                    .onPositive((dialog, which) -> startCallActivity(dialog, which))
                    .show();
        }
    }

    private void startCallActivity(MaterialDialog dialog, DialogAction which) {
        startActivity(new Intent(this, WebRtcCallActivity.class));
    }

    public final void showWelcomeDialog(final int welcomeId) {
        // Dialog 0 closes with its button and dialog 1 closes when its diamond image is tapped.
        // The "welcome" pref is set for any welcomeId, including ids that show nothing.
        if (welcomeId == 0) {
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .customView(R.layout.dialog_welcome, false)
                    .positiveText("確定")
                    .onPositive((dialog, which) -> dialog.dismiss())
                    .build();
            TextView textView = materialDialog.getCustomView().findViewById(R.id.tv_title);
            textView.setText(getString(R.string.ex_dialog_title, "聊窩"));
            materialDialog.show();
        } else if (welcomeId == 1) {
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .customView(R.layout.dialog_welcome_male, false)
                    .build();
            TextView textView = materialDialog.getCustomView().findViewById(R.id.tv_title);
            textView.setText(getString(R.string.ex_dialog_title, "聊窩"));
            View view = materialDialog.getCustomView().findViewById(R.id.iv_get_diamond);
            view.setOnClickListener(v -> materialDialog.dismiss());
            materialDialog.show();
        }
        PrefsHelper.put(this, "welcome", true);
    }

    public final void openIntroduction() {
        final Intent intent = new Intent(this, IntroductionActivity.class);
        intent.putExtra("isNewUser", 1);
        startActivity(intent);
    }

    /**
     * For gender "female", this subscribes to "talkwoo_system" and "talkwoo_system_female" and
     * drops their "-dev" variants.
     */
    private void subscribeTopics(String gender) {
        final FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        final String globalTopic = "talkwoo_system";
        final String globalGenderTopic = globalTopic + "_" + gender;

        LogUtil.d("BUILD_TYPE : release, FLAVOR : prod");
        //不接收dev的廣播訊息
        firebaseMessaging.unsubscribeFromTopic(globalTopic + "-dev");
        //不接收dev的廣播訊息
        firebaseMessaging.unsubscribeFromTopic(globalGenderTopic + "-dev");
        //接收prod的廣播訊息
        firebaseMessaging.subscribeToTopic(globalTopic);
        //接收prod的廣播訊息
        firebaseMessaging.subscribeToTopic(globalGenderTopic);
        LogUtil.d("globalTopic : " + globalTopic);
        LogUtil.d("globalGenderTopic : " + globalGenderTopic);
    }

}
