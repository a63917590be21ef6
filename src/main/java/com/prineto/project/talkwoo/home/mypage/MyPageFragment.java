/*
 * Shows the current user's profile page with photo, counts, points or earnings entries, call
 * switches, app version and an update button, and taps lead to other screens. onCreate subscribes
 * bindUser and showError to the view model's LiveData, onCreateView binds the views and starts a
 * remote-config check, and onResume asks the view model to reload the user, which arrives in
 * bindUser. The two switches feed the view model's call settings, and turning call notifications
 * off opens a dialog whose choice sets how long calls are rejected. Sharing builds a short link
 * asynchronously behind a modal progress dialog.
 */
package com.prineto.project.talkwoo.home.mypage;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.editprofile.EditProfileActivity;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;
import com.prineto.project.talkwoo.profile.MyProfileActivity;

import app.call.viewmodel.CallSettingsViewModel;
import app.common.ActivityUtils;
import app.common.DynamicLinkBuilder;
import app.di.ImageLoader;
import app.glide.blur.BlurTransformation;
import com.jeremyliao.liveeventbus.LiveEventBus;

public class MyPageFragment extends Fragment {

    @BindView(R.id.iv_photo)
    public ImageView iv_photo;

    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;

    @BindView(R.id.iv_photo_bg)
    public ImageView iv_photo_bg;

    @BindView(R.id.tv_fans)
    public TextView tv_fans;

    @BindView(R.id.tv_follows)
    public TextView tv_follows;

    @BindView(R.id.container_store)
    public View container_store;

    @BindView(R.id.tv_store_points)
    public TextView tv_store_points;

    @BindView(R.id.container_benefit)
    public View container_benefit;

    @BindView(R.id.container_video_call)
    public View container_video_call;

    @BindView(R.id.switch_call_notifications)
    public Switch switch_call_notifications;

    @BindView(R.id.switch_video_call)
    public Switch switch_video_call;

    @BindView(R.id.tv_version)
    public TextView tv_version;

    @BindView(R.id.btn_update)
    public Button btn_update;

    /**
     * Supplies the user and error LiveData and receives the call-setting changes made on this
     * page.
     */
    public CallSettingsViewModel viewModel;
    /**
     * This is a modal, non-cancellable spinner built in onCreateView, and setProgressVisible needs
     * it to exist.
     */
    public MaterialDialog progressDialog;
    /**
     * It is returned by ButterKnife.bind and released in onDestroyView, which nulls the bound view
     * fields.
     */
    public Unbinder unbinder;
    /**
     * Taken from the grandparent fragment, it is told when call notifications are switched back
     * on.
     */
    public MyPageCallback callback;

    private void showError(Throwable t) {
        // Runs for each value the error LiveData emits and shows the throwable's message as a
        // short toast.
        Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void checkForUpdate(FirebaseRemoteConfig firebaseRemoteConfig, Task<Boolean> task) {
        // The update button is shown only when fetch-and-activate succeeded and the remote
        // "version" string differs from the one in this code. For example, a remote "1.7.6" shows
        // the button, and "1.7.5" leaves it as it is.
        if (task.isSuccessful() &&
                !"1.7.5".equals(firebaseRemoteConfig.getString("version"))) {
            // This callback can arrive after onDestroyView has unbound the views and set
            // btn_update to null, in which case it returns.
            if(btn_update == null ) return;
            btn_update.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs each time the user LiveData emits. Because the fragment itself is the observer's owner,
     * it runs only while the fragment is started, and by then onCreateView has bound the views.
     */
    public final void bindUser(User user) {
        // The same thumbnail loads twice: blurred as the background, and circle-cropped as the
        // avatar with a placeholder while loading and the logo on error.
        ImageLoader.with(this)
                .load(user.getProfile_picture_thumbnail())
                .transforms(new BlurTransformation(25, 5))
                .into(iv_photo_bg);

        ImageLoader.with(this)
                .load(user.getProfile_picture_thumbnail())
                .placeholder(R.drawable.placeholder_avatar)
                .error(R.drawable.logo)
                .circleCrop()
                .into(iv_photo);

        tv_nickname.setText(user.getNickname());
        tv_fans.setText(getString(R.string.mypage_fans_num, user.getFansCount()));
        tv_follows.setText(getString(R.string.mypage_following_num, user.getLikingCount()));

        // Any gender other than exactly "male", null included, takes the else branch and shows the
        // earnings and video-call rows instead of the store with points.
        if ("male".equals(user.getGender())) {
            container_store.setVisibility(View.VISIBLE);
            tv_store_points.setText(getString(R.string.mypage_store_point, user.getPoints()));
        } else {
            container_benefit.setVisibility(View.VISIBLE);
            container_video_call.setVisibility(View.VISIBLE);
        }

        // On the first call no listener is attached yet, so restoring the saved state does not run
        // the change handlers.
        switch_call_notifications.setChecked(user.isCallEnabled());
        switch_call_notifications.setOnCheckedChangeListener((compoundButton, isChecked) ->
                onNotificationSwitchChanged(compoundButton, isChecked));

        switch_video_call.setChecked(user.isVideoCallEnabled());
        switch_video_call.setOnCheckedChangeListener((compoundButton, isChecked) ->
                onVideoCallSwitchChanged(compoundButton, isChecked));
    }

    @OnClick({
            R.id.tv_follows,
            R.id.tv_fans,
            R.id.container_store,
            R.id.container_trading_record,
            R.id.container_call_notifications,
            R.id.container_video_call,
            R.id.container_more_settings,
            R.id.container_benefit,
            R.id.container_about,
            R.id.container_support,
            R.id.btn_update
    })
    public void clickItem(View v) {
        // Each id in the annotation has its own case, and the default branch ignores any other id.
        switch (v.getId()) {
            case R.id.tv_follows:
                openInfoPage(R.string.mypage_follows);
                break;

            case R.id.tv_fans:
                openInfoPage(R.string.mypage_fans);
                break;

            case R.id.container_trading_record:
                openInfoPage(R.string.mypage_trading_record);
                break;

            case R.id.container_store:
                openStore();
                break;

            case R.id.container_more_settings:
                openInfoPageById(R.string.mypage_more_settings);
                break;

            case R.id.container_benefit:
                navigateToBenefit();
                break;

            case R.id.container_about:
                openInfoPage(R.string.mypage_about);
                break;

            case R.id.container_call_notifications:
                // Toggling the switch fires its change listener, so tapping the row goes through
                // onNotificationSwitchChanged just as tapping the switch does.
                switch_call_notifications.toggle();
                break;

            case R.id.container_video_call:
                switch_video_call.toggle();
                break;

            case R.id.container_support:
                ActivityUtils.sendEmail(requireActivity());
                break;

            case R.id.btn_update:
                rateApp();
                break;

            default:
                break;
        }
    }

    @OnClick(R.id.iv_edit)
    public void gotoEditProfileActivity() {
        // Ignored until the view model has delivered a user, because the user id is needed for the
        // extra.
        if (viewModel.user.getValue() == null) {
            return;
        }

        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        intent.putExtra("user_id", viewModel.user.getValue().getId());
        startActivity(intent);
    }

    @OnClick(R.id.iv_photo)
    public void gotoProfileActivity() {
        if (viewModel.user.getValue() == null) {
            return;
        }

        Intent intent = new Intent(getContext(), MyProfileActivity.class);
        intent.putExtra("user_id", viewModel.user.getValue().getId());
        startActivity(intent);
    }

    public final void navigateToBenefit() {
        Intent intent = new Intent(getContext(), InfoActivity.class);
        intent.putExtra("extra_info", R.string.mypage_benefit_and_rate);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment, so it outlives configuration changes and
        // keeps the loaded user.
        viewModel = new ViewModelProvider(this).get(CallSettingsViewModel.class);
        viewModel.user.observe(this, this::bindUser);
        viewModel.error.observe(this, this::showError);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mypage_fragment, container, false);
        this.unbinder = ButterKnife.bind(this, root);
        // Requires this fragment to sit two levels below a fragment that implements
        // MyPageCallback. Otherwise this line throws a NullPointerException or ClassCastException.
        this.callback = (MyPageCallback) getParentFragment().getParentFragment();

        tv_version.setText(getString(R.string.mypage_version, "1.7.5"));
        // The dialog is indeterminate and cannot be cancelled, so it stays up until
        // setProgressVisible(false) runs from onShareLinkReady or onStop.
        progressDialog = new MaterialDialog.Builder(getContext())
                .progress(true, 0)
                .content("處理中")
                .cancelable(false)
                .build();

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The result is handled asynchronously in checkForUpdate, possibly after the view has been
        // destroyed.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(
                task -> checkForUpdate(firebaseRemoteConfig, task));

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound views and removes their click listeners, so nothing may touch those
        // fields after this.
        this.unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so coming back from the edit or info screens shows fresh counts
        // and points. The result reaches bindUser through the LiveData.
        viewModel.loadUser();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The share link's listener is tied to the activity and dropped when it stops, so the
        // dialog that waits for it closes here.
        setProgressVisible(false);
    }

    @OnClick(R.id.iv_share)
    public void onShare() {
        // Does nothing until a user has loaded, since the link and texts need its fields.
        if (viewModel.user.getValue() == null) {
            return;
        }

        viewModel.cancelCall(viewModel.user.getValue().getId());

        setProgressVisible(true);

        String chattingMode = "聊窩";
        User user = viewModel.user.getValue();
        String description = getString(R.string.share_description, chattingMode);
        // This text, with its link slot left empty, goes to the link builder. The text sent to the
        // chooser is formatted again in onShareLinkReady with the short link in that slot.
        String extraText = getString(R.string.share_extra_text, user.getNickname(), chattingMode, "");

        // The long link carries the user's id and gender as query parameters; for example, id 42
        // and gender "female" give ...?user_id=42&gender=female.
        Uri link = Uri.parse(String.format(
                "https://share.example/app/index.html?user_id=%s&gender=%s",
                user.getId(),
                user.getGender()));
        Uri image = Uri.parse(user.getProfile_picture());

        DynamicLinkBuilder.buildShortDynamicLink2(link, extraText, description, image)
                .addOnCompleteListener(requireActivity(), this::onShareLinkReady);
    }

    private void onShareLinkReady(Task<ShortDynamicLink> task) {
        // The dialog is hidden first, on both the success and the failure path.
        setProgressVisible(false);

        if (task.isSuccessful()) {
            Uri shortLink = task.getResult().getShortLink();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Reads the user again from the LiveData, which onShare found non-null, and puts the
            // short link into the third format argument.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_extra_text, viewModel.user.getValue().getNickname(), "聊窩", shortLink.toString()));

            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_chooser_title)));
        } else {
            Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * InfoActivity chooses its page from the string resource id passed under "extra_info".
     * openInfoPageById, openStore and navigateToBenefit send the same extra.
     */
    public final void openInfoPage(@StringRes int info) {
        Intent intent = new Intent(getContext(), InfoActivity.class);
        intent.putExtra("extra_info", info);
        startActivity(intent);
    }

    public final void openInfoPageById(int info) {
        Intent intent = new Intent(getContext(), InfoActivity.class);
        intent.putExtra("extra_info", info);
        startActivity(intent);
    }

    public final void rateApp() {
        String packageName = App.getInstance().getPackageName();
        // Tries the store app's market scheme first. If no activity handles it, the
        // ActivityNotFoundException switches to the web page for the same package.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public final void openStore() {
        Intent intent = new Intent(getContext(), InfoActivity.class);
        intent.putExtra("extra_info", R.string.mypage_store);
        startActivity(intent);
    }

    private void onNotificationSwitchChanged(CompoundButton compoundButton, boolean checked) {
        // Turning the switch on clears any rejection by passing 0, tells the callback and posts
        // true on "stop_notification". Turning it off changes nothing yet: it only opens the
        // dialog, and the chosen interval applies the change.
        if (checked) {
            viewModel.rejectCallingUntil(0);
            callback.onNotificationChanged(true);
            LiveEventBus.get("stop_notification", Boolean.class).post(true);
        } else {
            new MaterialDialog.Builder(getContext())
                    .title("請選擇")
                    .items(R.array.string_array_close_notification)
                    .positiveText(R.string.dialog_positive)
                    .itemsCallbackSingleChoice(0, (dialog, itemView, which, text) ->
                            onNotificationIntervalSelected(dialog, itemView, which, text))
                    .cancelListener(dialog -> onNotificationDialogDismissed(dialog))
                    .show();
        }
    }

    private void onVideoCallSwitchChanged(CompoundButton compoundButton, boolean checked){
        // Each change goes straight to the view model.
        viewModel.setCallVideo(checked);
    }

    private boolean onNotificationIntervalSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // The dialog's choice indexes this table, so the string array must have no more entries
        // than it. For example, choice 2 sends 28800 to rejectCallingUntil.
        int[] durations = {
            1800,
                    3600,
                    28800,
                    43200};

        int duration = durations[which];
        viewModel.rejectCallingUntil(duration);
        Toast.makeText(getContext(), "來電通知" + text, Toast.LENGTH_SHORT).show();

        // Posts false on the same key that onNotificationSwitchChanged posts true on, but this
        // path does not tell the callback.
        LiveEventBus.get("stop_notification", Boolean.class).post(false);

        return true;
    }

    private void onNotificationDialogDismissed(DialogInterface dialog) {
        // setChecked(true) fires the switch listener with checked true, so cancelling the dialog
        // also clears the rejection and notifies the callback.
        switch_call_notifications.setChecked(true);
    }

    public final void setProgressVisible(boolean visible) {
        // Both calls act on the dialog built in onCreateView, so this must not run before the view
        // exists.
        if (visible) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Implemented by the grandparent fragment that onCreateView looks up.
     */
    public interface MyPageCallback {
        void onNotificationChanged(boolean enable);
    }
}
