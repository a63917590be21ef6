/*
 * Drives the match home screen: it shows a slogan, whether matching is open according to the
 * loaded match config, and a card for the most recently matched user. A tap on the main text goes
 * through an audio permission request, a user reload and a chain of dialogs before it navigates to
 * the call screen. The MatchViewModel is taken from the activity, so its LiveData and load calls
 * are shared with anything else in that activity that uses the same class. Views are bound in
 * onViewCreated and unbound in onDestroyView. The recent-match card reads the preference keys that
 * MatchService.saveRecentMatch writes and that onPause removes.
 */
package com.prineto.project.talkwoo.match;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Config;
import com.prineto.project.talkwoo.bean.Relation;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.views.StrokeTextView;

import app.di.ImageLoader;
import app.common.DateFormatter;
import app.common.PrefsHelper;
import app.session.dialog.PermissionDialogs;
import app.match.MatchViewModel;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Map;

public class MatchHomeFragment extends Fragment {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.tv_slogan)
    public TextView tv_slogan;

    @BindView(R.id.layout_recent_match)
    public View layout_recent_match;

    @BindView(R.id.iv_photo)
    public ImageView iv_photo;

    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;

    @BindView(R.id.cb_follow)
    public CheckBox cb_follow;

    @BindView(R.id.iv_main_image)
    public ImageView iv_main_image;

    @BindView(R.id.tv_main_text)
    public StrokeTextView tv_main_text;

    @BindView(R.id.tv_open_hour)
    public TextView tv_open_hour;

    @BindView(R.id.divider)
    public View divider;

    /**
     * Holds the bindings made in onViewCreated; onDestroyView calls unbind on it, so that path
     * needs onViewCreated to have run first.
     */
    public Unbinder butterKnifeUnbinder;
    /**
     * Obtained with the activity as scope in onCreate, so its state outlives this fragment's view
     * and is shared with other users of the same activity's ViewModelProvider.
     */
    public MatchViewModel viewModel;

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created,
     * which the Activity Result API requires; results arrive in onPermissionResult.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionResult);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.match_home_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity()).get(MatchViewModel.class);
        // Both observers use the fragment itself as owner, so they deliver only while the fragment
        // is at least started, which comes after onViewCreated has bound the views they update.
        viewModel.userLive.observe(this, this::onUserStateChanged);
        viewModel.matchConfigLive.observe(this, this::onMatchConfigResult);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        butterKnifeUnbinder = ButterKnife.bind(this, view);

        setupToolbar();
        loadRecentMatch();
        updateSlogan();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the open or closed state each time the screen comes
        // back into view; the result reaches onMatchConfigResult through matchConfigLive.
        viewModel.loadMatchConfig();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the three keys means the next loadRecentMatch hides the card unless
        // MatchService.saveRecentMatch has stored a new match in the meantime.
        PrefsHelper.remove(getContext(), "recent_match_user_id");
        PrefsHelper.remove(getContext(), "recent_match_nickname");
        PrefsHelper.remove(getContext(), "recent_match_photo_url");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        butterKnifeUnbinder.unbind();
    }

    @OnClick(R.id.tv_main_text)
    public void clickToStartMatch() {
        // Only RECORD_AUDIO is requested, so the result map holds at most that one entry.
        permissionLauncher.launch(new String[] {Manifest.permission.RECORD_AUDIO});
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // Any denied entry shows the permission dialog and stops there; a result with no FALSE
        // value, including an empty map, goes on to startCallFlow.
        if (result.containsValue(Boolean.FALSE)) {
            PermissionDialogs.showPermissionDialog(requireContext(),
                    getString(R.string.permission_audio_call, "聊窩"), null);
        } else {
            startCallFlow();
        }
    }

    public void startCallFlow() {
        // The reloaded user arrives in onUserStateChanged through userLive, which decides whether
        // the call can start.
        viewModel.loadCurrentUser();
    }

    public final void onUserStateChanged(Resource<User> res) {
        // Statuses other than SUCCESS and ERROR fall to default and are ignored.
        switch (res.status) {
            default:
                break;
            case SUCCESS:
                User user = res.data;
                // A SUCCESS without data ends here, with no dialog and no navigation.
                if (user == null) {
                    return;
                }

                // Check status.
                final boolean firstMatch = (Boolean) PrefsHelper.get(getContext(), "first_match_tip_flag", true);
                // Only the first matching check acts: a private or call-disabled user gets the
                // enable tip, then a male user under 30 points gets the point dialog, then a
                // first-time user gets the tip, else the call opens. A male with 20 points and
                // calls enabled sees the point dialog even on a first match. 30 points is what
                // MatchService.computeCallDuration turns into 60 seconds.
                if (user.isPrivate() || !user.isCallEnabled()) {
                    showOpenTipDialog();

                } else if (user.getGender().equals("male") && user.getPoints() < 30) {
                    showPointNotEnoughDialog();

                } else if (firstMatch) {
                    // first_match_tip_flag defaults to true when never stored, so this tip keeps
                    // showing until onFirstTipConfirmed writes false.
                    showFirstTipDialog();

                } else {
                    navigateToMatchCall();
                }
                break;
            case ERROR:
                showToast(res.throwable.getMessage());
                break;
        }
    }

    private void onMatchConfigResult(Resource<Config.Match> result) {
        switch (result.status) {
            case ERROR:
                showToast(result.throwable.getMessage());
                break;

            case SUCCESS:
                // SUCCESS is checked again through isSuccess before the config is applied; any
                // other status changes nothing.
                if (result.isSuccess()) {
                    updateMatchView(result.data);
                }
        }
    }

    private void onRelationResult(Resource<Relation> result) {
        if (result.isSuccess()) {
            Relation relation = result.data;
            if (relation == null) {
                return;
            }

            // The checkbox is set from the loaded relation each time, which overrides the check
            // state the click itself toggled.
            cb_follow.setChecked(relation.isLike());

            // Only results flagged by showLikeEvent toast and send the local syncLiking broadcast,
            // so in-process receivers of that action can refresh their follow state.
            if (relation.showLikeEvent()) {
                Toast.makeText(getContext(), relation.isLike() ? "已關注" : "取消關注", Toast.LENGTH_SHORT).show();
                Intent refreshIntent = new Intent("com.prineto.project.talkwoo.syncLiking");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(refreshIntent);
            }
        }
    }

    private void onFollowClick(String userId, View v) {
        // Only requests the like toggle; the new state comes back through relationLive into
        // onRelationResult.
        viewModel.like(userId);
    }

    private void openProfile(String userId, View v) {
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        // The recent match's id travels in the user_id extra.
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }

    private void onBackClick(View view) {
        requireActivity().finish();
    }

    private void onFirstTipConfirmed(MaterialDialog dialog, DialogAction which) {
        // The flag is stored only on the positive button, after navigation, so dismissing the tip
        // shows it again on the next attempt.
        navigateToMatchCall();
        PrefsHelper.put(getContext(), "first_match_tip_flag", false);
    }

    private void onOpenTipConfirmed(MaterialDialog dialog, DialogAction which) {
        // Only asks the ViewModel to change privacy; no call starts from this dialog.
        viewModel.updatePrivacy();
    }

    private void onPointStoreClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        Intent intent = new Intent(getContext(), InfoActivity.class);
        // The extra is the string resource id, an int, not the resolved text.
        intent.putExtra("extra_info", R.string.mypage_store);
        startActivity(intent);
    }

    public final void navigateToMatchCall() {
        // The NavController is looked up from the activity's nav_match_host_fragment container, so
        // this fragment must be hosted there.
        NavController navController = Navigation.findNavController(requireActivity(), R.id.nav_match_host_fragment);
        navController.navigate(R.id.action_matchHomeFragment_to_matchCallFragment);
    }

    public final void updateMatchView(Config.Match config) {
        boolean isOpen = config.isOpen();

        // DiskCacheStrategy.DATA keeps the unmodified source on disk; the drawable switches
        // between the open and the closed artwork.
        ImageLoader.with(this)
                .load(isOpen ? R.drawable.match_open : R.drawable.match_vs_close)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(iv_main_image);

        // Disabling clicks when closed keeps clickToStartMatch from firing while matching is not
        // open.
        tv_main_text.setClickable(isOpen);

        if (isOpen) {
            divider.setVisibility(View.GONE);
            tv_open_hour.setVisibility(View.GONE);
            tv_main_text.setText("按我馬上進行速配");
            tv_main_text.setTextColor(Color.parseColor("#fedbee"));
            // The stroke width is 4dp converted to pixels; the closed branch passes width 0 to
            // remove it.
            tv_main_text.setStroke(DateFormatter.dpToPx(getContext(), 4f),
                    Color.parseColor("#e4509b"), Paint.Join.ROUND);
        } else {
            divider.setVisibility(View.VISIBLE);
            tv_open_hour.setVisibility(View.VISIBLE);
            tv_main_text.setText("尚未開放");
            tv_main_text.setTextColor(Color.WHITE);
            tv_main_text.setStroke(0, Color.WHITE, Paint.Join.MITER);
        }

        // This runs after the open/closed branch and overrides its tv_open_hour visibility: an
        // empty description hides it even when closed, a non-empty one shows it even when open,
        // while the divider keeps the branch's setting.
        if (TextUtils.isEmpty(config.getDescription())) {
            tv_open_hour.setVisibility(View.GONE);
        } else {
            tv_open_hour.setVisibility(View.VISIBLE);
            tv_open_hour.setText(config.getDescription());
        }
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_24dp);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    public final void loadRecentMatch() {
        // A missing or empty user id means no stored match, so the card is hidden and no relation
        // is loaded or observed.
        String recentUserId = (String) PrefsHelper.get(requireContext(), "recent_match_user_id", "");
        if (TextUtils.isEmpty(recentUserId)) {
            layout_recent_match.setVisibility(View.GONE);
            return;
        }

        String photoUrl = (String) PrefsHelper.get(getContext(), "recent_match_photo_url", "");
        String nickname = (String) PrefsHelper.get(getContext(), "recent_match_nickname", "");

        layout_recent_match.setVisibility(View.VISIBLE);
        // The photo is cropped to a circle, with placeholder_avatar shown while loading and a
        // circle-cropped bg_default if the load fails.
        ImageLoader.with(this)
                .load(photoUrl)
                .circleCrop()
                .placeholder(R.drawable.placeholder_avatar)
                .error(ImageLoader.with(this).load(R.drawable.bg_default).circleCrop())
                .into(iv_photo);
        tv_nickname.setText(nickname);

        // The relation observer uses the view lifecycle, so it is dropped in onDestroyView and
        // registered anew for each new view.
        viewModel.loadRelation(recentUserId);
        viewModel.relationLive.observe(getViewLifecycleOwner(), this::onRelationResult);

        // Both listeners capture the id read at bind time, so later preference changes do not
        // reach them until the view is rebuilt.
        cb_follow.setOnClickListener(v -> onFollowClick(recentUserId, v));

        layout_recent_match.setOnClickListener(v -> openProfile(recentUserId, v));
    }

    public final void updateSlogan() {
        final int gender = (int) PrefsHelper.get(getContext(), "gender_int", -1);
        // Only gender_int 1 picks the first slogan argument; any other value, including the
        // default -1 when unset, picks the second.
        if (1 == gender) {
            tv_slogan.setText(getString(R.string.match_home_slogan, "美眉"));
        } else {
            tv_slogan.setText(getString(R.string.match_home_slogan, "歐吧"));
        }
    }

    public final void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each of the three dialogs wires a callback only to its positive button; the negative button
     * has none.
     */
    public final void showFirstTipDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.match_home_first_tip)
                .positiveText(R.string.agree)
                .negativeText(R.string.dialog_negative)
                .onPositive(this::onFirstTipConfirmed)
                .show();
    }

    public final void showOpenTipDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.match_home_open_tip)
                .positiveText(R.string.help_to_enable)
                .negativeText(R.string.dialog_negative)
                .onPositive(this::onOpenTipConfirmed)
                .show();
    }

    public final void showPointNotEnoughDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.match_home_point_not_enough)
                .positiveText(R.string.mypage_store)
                .negativeText(R.string.dialog_negative)
                .onPositive(this::onPointStoreClick)
                .show();
    }
}
