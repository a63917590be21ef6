/*
 * Shows one user's profile, which may be the signed-in user's own. The user id comes from the
 * fragment arguments. onViewCreated wires activity-scoped view models whose LiveData drive the
 * header, rates, follow state, menus and toasts, and onResume reloads the user each time. Call-bar
 * taps go through a throttled subject. For female profiles, a tap first fetches current call
 * points (getCallPoints → checkRateBeforeCalling), may show a rate-change dialog, then asks for
 * permissions. Only when every permission is granted does it start an outgoing-call service. The
 * toolbar menu handles block, report and admin bans, and the share icon builds a dynamic link
 * before opening a share chooser.
 */
package com.prineto.project.talkwoo.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.bean.Guard;
import com.prineto.project.talkwoo.bean.Relation;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.call.Call;
import com.prineto.project.talkwoo.chatroom.ChatRoomActivity;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.guard.GuardFragment;
import com.prineto.project.talkwoo.util.AudioPlayer;
import com.prineto.project.talkwoo.util.LogUtil;

import app.guard.GuardViewModelFactory;
import app.content.user.UserProfileViewModel;
import app.content.user.RelationViewModel;
import app.di.ImageLoader;
import app.di.Injection;
import app.guard.GuardViewModel;
import app.common.DynamicLinkBuilder;
import app.common.PrefsHelper;
import app.common.DateFormatter;
import app.session.dialog.PermissionDialogs;
import app.call.CallLauncher;
import app.glide.blur.BlurTransformation;
import app.common.FragmentHelper;

import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import kotlin.Unit;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;

/**
 * Acts as the call bar's item listener (onNavigationItemSelected) and the tab listener, so both
 * bars are handled by methods of this one class.
 */
public class ProfileFragment extends Fragment implements
        BottomNavigationView.OnNavigationItemSelectedListener, TabLayout.OnTabSelectedListener {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;
    @BindView(R.id.iv_header_background)
    public ImageView iv_header_background;
    @BindView(R.id.iv_avatar)
    public ImageView iv_avatar;
    @BindView(R.id.iv_guard_avatar)
    public ImageView iv_guard_avatar;
    @BindView(R.id.tv_call_voice_rate)
    public TextView tv_call_voice_rate;
    @BindView(R.id.tv_call_video_rate)
    public TextView tv_call_video_rate;
    @BindView(R.id.tv_message_rate)
    public TextView tv_message_rate;
    @BindView(R.id.cb_follow)
    public CheckBox cb_follow;
    @BindView(R.id.profile_call_nav)
    public BottomNavigationViewEx profile_call_nav;
    @BindView(R.id.iv_play)
    public ImageView iv_play;
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;
    @BindView(R.id.group_guard)
    public Group group_guard;
    @BindView(R.id.group_call_rate)
    public Group group_call_rate;
    @BindView(R.id.iv_share)
    public ImageView iv_share;

    @BindDrawable(R.drawable.ic_message)
    public Drawable ic_message;
    @BindDrawable(R.drawable.ic_phone)
    public Drawable ic_phone;
    @BindDrawable(R.drawable.ic_facetime)
    public Drawable ic_facetime;
    @BindDrawable(R.drawable.ic_volume_up)
    public Drawable ic_volume_up;
    @BindDrawable(R.drawable.ic_volume_mute)
    public Drawable ic_volume_mute;
    @BindDrawable(R.drawable.ic_navigate_before_24dp)
    public Drawable ic_navigate_before_24dp;
    @BindColor(R.color.greyish)
    public ColorStateList greyish;
    @BindColor(R.color.transparent_white_percent_50)
    public int transparent_white_percent_50;

    /**
     * Set when views are bound in onCreateView and released in onDestroyView.
     */
    public Unbinder unbinder;

    /**
     * Stays null when no arguments were given; onViewCreated then logs and returns before any
     * observer is attached.
     */
    public String userId;
    /**
     * Null until the first successful load in bindUser; onNavigationItemSelected and onShare
     * return early while it is null.
     */
    public User user;

    /**
     * Carries menu item ids from the call bar; setupCallNav throttles it so rapid taps do not
     * start several calls.
     */
    public PublishSubject<Integer> navigationSubject = PublishSubject.create();
    public UserProfileViewModel profileViewModel;
    public RelationViewModel relationViewModel;

    /**
     * Last known per-minute rates for a female profile. checkRateBeforeCalling compares them with
     * freshly fetched points, and makeCall/makeVideoCall use them as the call rate.
     */
    public int voiceRate = 0;
    public int videoRate = 0;

    /**
     * Built on the first share and reused afterwards; onShareLinkCreated dismisses it whether or
     * not the link succeeded.
     */
    public MaterialDialog progressDialog;

    /**
     * Created once in bindUser and shown by onTabSelected; while still null, the tab handlers
     * return without doing anything.
     */
    public Fragment videoFragment, photoFragment, infoFragment;

    public AudioPlayer audioPlayer = new AudioPlayer();

    /**
     * Registered as field initializers, so registration happens when the fragment is constructed,
     * before it is created, which registerForActivityResult requires; each callback receives
     * permission name → granted.
     */
    public ActivityResultLauncher<String[]> audioPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            permMap -> onAudioPermissionResult(permMap));
    public ActivityResultLauncher<String[]> callPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            permMap -> onCameraPermissionResult(permMap));

    /**
     * Passes the id under "user_id", the key onCreate reads back.
     */
    public static ProfileFragment newInstance(@NonNull String userId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sorting makes the id independent of argument order: ("b","a") and ("a","b") both hash the
     * string "a_b", so both users open the same room.
     */
    public static String buildRoomId(String userId1, String userId2) {
        List<String> userIds = Arrays.asList(userId1, userId2);
        Collections.sort(userIds);
        return DateFormatter.hash(String.format("%s_%s", userIds.get(0), userIds.get(1)));
    }

    /**
     * The action id is forwarded unchanged to onBanConfirm, which uses it to choose which ban to
     * run once the user confirms.
     */
    public final void showBanConfirmDialog(final int actionId, @StringRes int messageResId) {
        new MaterialDialog.Builder(requireContext())
                .content(messageResId)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> onBanConfirm(actionId, dialog, which))
                .show();
    }

    private void showBanAvatarMessage(Unit blockEvent) {
        Toast.makeText(requireActivity(), R.string.ban_avatar_message, Toast.LENGTH_SHORT).show();
    }

    private void showBanUserMessage(Unit unblockEvent) {
        Toast.makeText(requireActivity(), R.string.ban_user_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The pair's first value is the call type ("call" or "call_video") and the second is the rate
     * just fetched from the server.
     */
    private void onRateRequested(Pair<String, Integer> rate) {
        checkRateBeforeCalling(rate.getFirst(), rate.getSecond());
    }

    private void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userId stays null.
        if (getArguments() != null) {
            userId = getArguments().getString("user_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // When the host activity was started with the "guardian_page" action, the guard dialog
        // opens immediately, using the userId that onCreate has already set.
        Intent intent = requireActivity().getIntent();
        if ("guardian_page".equals(intent.getAction())) {
            showGuard();
        }

        setupToolbar();
        setupCallNav();
        setupTabs();
        return view;
    }

    /**
     * Only successful results change the UI. Exactly one of the block/unblock items is visible,
     * matching relation.isBlock(). A like event takes precedence over a block event, and both send
     * the same "syncLiking" local broadcast.
     */
    private void onRelationChanged(Resource<Relation> relationResource) {
        if (relationResource.isSuccess()) {
            Relation relation = relationResource.data;
            cb_follow.setChecked(relation.isLike());
            toolbar.getMenu().findItem(R.id.action_block).setVisible(!relation.isBlock());
            toolbar.getMenu().findItem(R.id.action_unblock).setVisible(relation.isBlock());
            if(relation.showLikeEvent()) {
                Toast.makeText(requireContext(), relation.isLike() ? "已關注" : "取消關注", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("com.prineto.project.talkwoo.syncLiking");
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            } else if (relation.showBlockEvent()) {
                Toast.makeText(getContext(), relation.isBlock() ? "已封鎖" : "解除封鎖", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("com.prineto.project.talkwoo.syncLiking");
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * A toast appears only on success; failed reports show nothing here.
     */
    private void onReportResult(Resource<Void> ignored) {
        if(ignored.isSuccess())
            Toast.makeText(getContext(), "成功檢舉", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound before the player is released, so playback callbacks arriving after
        // this point no longer have bound views.
        unbinder.unbind();
        if (audioPlayer != null)
            audioPlayer.release();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (user == null) // late tap before data loaded
            return true;

        // Every accepted tap is handed to the throttled stream set up in setupCallNav.
        navigationSubject.onNext(item.getItemId());
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the player is playing, clickVoiceIntro pauses it and switches the icon. The
        // listener is then cleared, and onResume installs a fresh one.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            clickVoiceIntro(); // stops playback
            audioPlayer.setListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so bindUser runs again after returning to this screen; the
        // child fragments are not recreated because of their null checks.
        profileViewModel.loadUserInfo(userId);
        // onPrepared reveals the play button and onCompleted switches it back to the mute icon.
        audioPlayer.setListener(new AudioPlayer.PlaybackListener() {

            @Override
            public void onPrepared() {
                iv_play.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                iv_play.setImageDrawable(ic_volume_mute);
            }
        });
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the photo (1) or video (2) tab scrolls that gallery to the top; the info tab
        // (0) has no reselect action.
        switch (tab.getPosition()) {
            case 0:
                break;
            case 1:
                if (photoFragment == null)
                    return;
                ((ProfileGalleryFragment) photoFragment).scrollToTop();
                break;
            case 2:
                if (videoFragment == null)
                    return;
                ((ProfileGalleryFragment) videoFragment).scrollToTop();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The selected tab's icon turns fully white; onTabUnselected dims it back to 50% white.
        tab.getIcon().setTint(Color.WHITE);
        switch (tab.getPosition()) {
            case 0:
                if (infoFragment == null)
                    return;
                FragmentHelper.addFragment(getChildFragmentManager(), infoFragment, R.id.contentFrame);
                break;
            case 1:
                if (photoFragment == null)
                    return;
                FragmentHelper.addFragment(getChildFragmentManager(), photoFragment, R.id.contentFrame);
                break;
            case 2:
                if (videoFragment == null)
                    return;
                FragmentHelper.addFragment(getChildFragmentManager(), videoFragment, R.id.contentFrame);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.getIcon().setTint(transparent_white_percent_50);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Scoped to the activity, so any other fragment in the same activity shares these
        // instances and their LiveData.
        profileViewModel = new ViewModelProvider(requireActivity()).get(UserProfileViewModel.class);
        relationViewModel = new ViewModelProvider(requireActivity()).get(RelationViewModel.class);

        // The signed-in user's id from preferences; it defaults to "" when not stored.
        final String myId = (String)PrefsHelper.get(requireContext(), "user_id", "");

        if(userId == null) {
            LogUtil.e("userId == null");
            return;
        }

        // On one's own profile, follow and call controls are hidden and no toolbar menu is
        // inflated, so no admin or relation queries are made.
        if (userId.equals(myId)) {
            cb_follow.setVisibility(View.GONE);
            profile_call_nav.setVisibility(View.GONE);
        } else {
            toolbar.inflateMenu(R.menu.profile_toolbar);
            profileViewModel.checkAdmin();
            relationViewModel.getRelation(userId);
        }
        // These observers use the view lifecycle, so they stop when the view is destroyed and are
        // added again when it is recreated.
        profileViewModel.getUserResource().observe(getViewLifecycleOwner(), this::onUserLoaded);
        profileViewModel.getAdmin().observe(getViewLifecycleOwner(), this::updateBanMenu);
        profileViewModel.getBlockCompleted().observe(getViewLifecycleOwner(), this::showBanAvatarMessage);
        profileViewModel.getUnblockCompleted().observe(getViewLifecycleOwner(), this::showBanUserMessage);
        profileViewModel.getCallPoints().observe(getViewLifecycleOwner(), this::onRateRequested);
        profileViewModel.errorMessage.observe(getViewLifecycleOwner(), this::showToast);

        relationViewModel.relation.observe(getViewLifecycleOwner(), this::onRelationChanged);

        // Unlike the others, this observer is tied to the fragment's own lifecycle rather than the
        // view's.
        relationViewModel.reportResult.observe(this, this::onReportResult);
    }

    /**
     * Both admin-only items are shown exactly when isAdmin is true.
     */
    private void updateBanMenu(Boolean isAdmin) {
        final Menu menu = toolbar.getMenu();
        menu.findItem(R.id.action_ban_user).setVisible(isAdmin);
        menu.findItem(R.id.action_ban_avatar).setVisible(isAdmin);
    }

    private void onUserLoaded(Resource<User> userResource) {
        if (userResource.isSuccess()) {
            bindUser(userResource.data);
        }
    }

    /**
     * A single denied permission is enough to show the explanation dialog instead of calling.
     */
    private void onAudioPermissionResult(Map<String, Boolean> permMap) {
        if (permMap.containsValue(false)) {
            PermissionDialogs.showPermissionDialog(requireContext(), getString(R.string.permission_audio_call, "聊窩"), null);
        } else {
            makeCall();
        }
    }

    private void onCameraPermissionResult(Map<String, Boolean> permMap) {
        if (permMap.containsValue(false)) {
            PermissionDialogs.showPermissionDialog(requireContext(), getString(R.string.permission_camera_video_call, "聊窩"), null);
        } else {
            makeVideoCall();
        }
    }

    /**
     * Runs on every successful user load. It caches the rates, then renders the header,
     * gender-specific groups, rate labels, images and child fragments.
     */
    public final void bindUser(User user) {
        this.user = user;
        this.voiceRate = user.getCall_points_per_minute();
        this.videoRate = user.getCall_video_points_per_minute();

        // A deactivated account gets a non-cancelable dialog whose only button finishes the
        // activity; the rest of the binding still runs.
        if ("deactivated".equals(user.getAccount_status())) {
            showAccountDeactivatedDialog();
        }

        // Guard data exists only for female profiles. The view model is built with a factory keyed
        // by userId and observed with the activity as its lifecycle owner.
        if ("female".equals(user.getGender())) {
            GuardViewModelFactory viewModelFactory = new GuardViewModelFactory(userId);
            new ViewModelProvider(requireActivity(), viewModelFactory)
                    .get(GuardViewModel.class)
                    .getCurrentGuard()
                    .observe(requireActivity(), guard -> loadGuardAvatar(guard));
        }

        toolbar_title.setText(user.getNickname());

        // The play button appears only when an intro voice URL is present and has been set as the
        // player's source.
        if (!TextUtils.isEmpty(user.getIntro_voice())) {
            audioPlayer.setDataSource(user.getIntro_voice());
            iv_play.setVisibility(View.VISIBLE);
        }

        // Any gender value other than "female" or "male" throws RuntimeException("Unknown
        // Gender").
        switch (user.getGender()) {
            case "female":
                group_guard.setVisibility(View.VISIBLE);
                group_call_rate.setVisibility(View.VISIBLE);
                break;
            case "male":
                group_guard.setVisibility(View.GONE);
                group_call_rate.setVisibility(View.GONE);
                break;
            default:
                throw new RuntimeException("Unknown Gender");
        }

        // setCompoundDrawables draws nothing without explicit bounds, so all three icons get the
        // same 18dp square.
        int rateIconWidth = (int) DateFormatter.dpToPx(requireContext(), 18);
        Rect bounds = new Rect(0, 0, rateIconWidth, rateIconWidth);
        ic_phone.setBounds(bounds);
        ic_phone.setTint(Color.parseColor("#70d51f"));
        ic_message.setBounds(bounds);
        // Mutating before tinting keeps the green tint off other users of this drawable's shared
        // state.
        ic_message.mutate();
        ic_message.setTint(Color.parseColor("#70d51f"));
        ic_facetime.setBounds(bounds);
        tv_call_voice_rate.setText(getString(R.string.call_rates, user.getCall_points_per_minute())); // rate per minute
        tv_call_voice_rate.setCompoundDrawables(ic_phone, null, null, null);
        tv_message_rate.setText(getString(R.string.message_rates, user.getMessageRate())); // rate per message
        tv_message_rate.setCompoundDrawables(ic_message, null, null, null);
        // A value of 1 means video calls are enabled. Otherwise the label reads "not available"
        // and call-bar item 0 is greyed out and made unclickable.
        if (user.getIs_call_video() == 1) {
            tv_call_video_rate.setText(getString(R.string.call_rates, user.getCall_video_points_per_minute())); // rate per minute
            ic_facetime.setTint(Color.parseColor("#70d51f"));
        } else {
            tv_call_video_rate.setText(R.string.not_available); // not available
            ic_facetime.setTint(Color.WHITE);
            // grey out and disable the video call item
            profile_call_nav.getIconAt(0).setImageTintList(greyish);
            profile_call_nav.getBottomNavigationItemView(0).setClickable(false);
        }
        tv_call_video_rate.setCompoundDrawables(ic_facetime, null, null, null);

        // The same thumbnail serves as a blurred header background and as the circular avatar,
        // which falls back to a circle-cropped default image on error.
        ImageLoader.with(this)
                .load(user.getProfile_picture_thumbnail())
                .transforms(new BlurTransformation(25, 5))
                .into(iv_header_background);

        ImageLoader.with(this)
                .load(user.getProfile_picture_thumbnail())
                .placeholder(R.drawable.placeholder_avatar)
                .error(ImageLoader.with(this).load(R.drawable.bg_default).circleCrop())
                .circleCrop()
                .into(iv_avatar);

        // The galleries are created once per fragment instance and added only when their tab is
        // selected.
        if (photoFragment == null) {
            photoFragment = ProfileGalleryFragment.newInstance("image/jpeg", userId);
        }
        if (videoFragment == null) {
            videoFragment = ProfileGalleryFragment.newInstance("video/mp4", userId);
        }
        // The info fragment is added right away because setupTabs starts with tab 0 highlighted;
        // it keeps the User passed on the first load.
        if (infoFragment == null) {
            infoFragment = ProfileInfoFragment.newInstance(user);
            FragmentHelper.addFragment(getChildFragmentManager(), infoFragment, R.id.contentFrame);
        }
    }

    /**
     * All tab icons get their starting tints before the listener is registered, so that first pass
     * fires no tab callbacks.
     */
    public final void setupTabs() {
        tabLayout.getTabAt(0).getIcon().setTint(Color.WHITE);
        tabLayout.getTabAt(1).getIcon().setTint(transparent_white_percent_50);
        tabLayout.getTabAt(2).getIcon().setTint(transparent_white_percent_50);
        View tabLayoutChild = tabLayout.getChildAt(0);
        // If the strip LinearLayout is the TabLayout's first child, a 1dp white divider is drawn
        // between tabs.
        if (tabLayoutChild instanceof LinearLayout) {
            LinearLayout vg = (LinearLayout) tabLayoutChild;
            vg.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable verticalDivider = new GradientDrawable();
            verticalDivider.setColor(Color.WHITE);
            int size = (int) DateFormatter.dpToPx(requireContext(), 1);
            verticalDivider.setSize(size, size);
            vg.setDividerDrawable(verticalDivider);
        }
        tabLayout.addOnTabSelectedListener(this);
    }

    private void loadGuardAvatar(Guard guard) {
        // A null guard leaves the guard avatar unchanged.
        if (guard != null) {
            ImageLoader.with(this)
                    .load(guard.getThumbnailUrl())
                    .circleCrop()
                    .into(iv_guard_avatar);
        }
    }

    /**
     * 檢查語音通話與視訊通話的費率需更新嗎?
     */
    public final void checkRateBeforeCalling(String callType, int clickedRate) {
        // If the fetched rate differs, the new rate is stored and updateRate asks for
        // confirmation. Otherwise permissions are requested directly. Example: voiceRate 30 and
        // clickedRate 40 shows the dialog and stores 40, so the next tap at 40 goes straight to
        // the permission request. Other call types are ignored.
        if (callType.equals("call")) {
            if (voiceRate != clickedRate) {
                updateRate(callType, clickedRate);
                voiceRate = clickedRate;
            } else {
                audioPermissionLauncher.launch(new String[]{RECORD_AUDIO});
            }
        } else if (callType.equals("call_video")) {
            if (videoRate != clickedRate) {
                updateRate(callType, clickedRate);
                videoRate = clickedRate;
            } else {
                callPermissionLauncher.launch(new String[]{RECORD_AUDIO, CAMERA});
            }
        }
    }

    /**
     * @param type 通話種類
     * @param rate 本次通話費率
     */
    public final void updateRate(String type, int rate) {
        // The per-minute label is refreshed to the new rate. Only the dialog's positive button
        // continues to the permission request; the negative button just closes it.
        switch (type) {
            case "call":
                voiceRate = rate;
                tv_call_voice_rate.setText(getString(R.string.call_rates, rate));
                new MaterialDialog.Builder(requireContext())
                        .positiveText("是")
                        .negativeText("否")
                        .onPositive((dialog, which) -> requestAudioPermission(dialog, which))
                        .content(R.string.call_rate_changed, rate)
                        .build()
                        .show();
                break;
            case "call_video":
                videoRate = rate;
                tv_call_video_rate.setText(getString(R.string.call_rates, rate));
                new MaterialDialog.Builder(requireContext())
                        .positiveText("是")
                        .negativeText("否")
                        .onPositive((dialog, which) -> requestCallPermissions(dialog, which))
                        .content(R.string.call_rate_changed, rate)
                        .build()
                        .show();
                break;
        }
    }


    @OnClick(R.id.iv_play)
    public void clickVoiceIntro() {
        // Toggles playback, then sets the icon from the player's state after the toggle: volume-up
        // while playing, mute otherwise.
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause2();
        } else {
            audioPlayer.play2();
        }
        iv_play.setImageDrawable(audioPlayer.isPlaying() ? ic_volume_up : ic_volume_mute);
    }

    @SuppressLint("CheckResult")
    public final void setupCallNav() {
        // Turns off shifting, animation and labels so the call items stay fixed, icon-only, 56dp
        // tall.
        profile_call_nav.enableAnimation(false);
        profile_call_nav.enableShiftingMode(false);
        profile_call_nav.enableItemShiftingMode(false);
        profile_call_nav.setTextVisibility(false);
        profile_call_nav.setItemHeight((int) DateFormatter.dpToPx(getContext(), 56));
        profile_call_nav.setIconsMarginTop((int) DateFormatter.dpToPx(getContext(), 16));
        profile_call_nav.setOnNavigationItemSelectedListener(this);

        // throttleFirst lets the first tap in each one-second window through and drops the rest;
        // handling runs on the main thread.
        navigationSubject.throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(Injection.provideSchedulerProvider().mainThread())
                .subscribe(this::onCallNavSelected);
    }

    /**
     * For female profiles the voice and video items only fetch call points; the result returns
     * through getCallPoints to onRateRequested. For other profiles, permissions are requested at
     * once and the rate is read from preferences in makeCall/makeVideoCall.
     */
    private void onCallNavSelected(Integer actionId) throws Exception {
        switch (actionId) {
            case R.id.navigation_video: {
                if ("female".equals(user.getGender())) {
                    profileViewModel.loadCallPoints(userId, "call_video");
                } else {
                    callPermissionLauncher.launch(new String[]{RECORD_AUDIO, CAMERA});
                }
                break;
            }
            case R.id.navigation_voice: {
                if ("female".equals(user.getGender())) {
                    profileViewModel.loadCallPoints(userId, "call");
                } else {
                    audioPermissionLauncher.launch(new String[]{RECORD_AUDIO});
                }
                break;
            }
            case R.id.navigation_chat_room: {
                // The room id is built from the stored own id and the profile id, so it matches
                // the room the other side computes.
                final String chatRoom = buildRoomId(
                        (String) PrefsHelper.get(getContext(), "user_id", ""),
                        userId
                );
                Intent intent = new Intent(getContext(), ChatRoomActivity.class);
                intent.putExtra("room_id", chatRoom);
                intent.putExtra("member", new ChatRoom.Member(user.getId(), user.getProfile_picture_thumbnail()));
                intent.putExtra("room_title", user.getNickname());
                startActivity(intent);
                break;
            }
        }
    }

    private void requestCallPermissions(MaterialDialog dialog, DialogAction which) {
        callPermissionLauncher.launch(new String[]{RECORD_AUDIO, CAMERA});
    }

    private void requestAudioPermission(MaterialDialog dialog, DialogAction which) {
        audioPermissionLauncher.launch(new String[]{RECORD_AUDIO});
    }

    @OnClick(R.id.cb_follow)
    public void like(View view) {
        // Reacts only when the view is pressed (a touch), so clicks triggered programmatically do
        // not send a like request.
        if (!view.isPressed()) return;
        relationViewModel.likeUser(userId);
    }

    public final void setupToolbar() {
        // Mutated before tinting so the white tint applies only to this toolbar's icon.
        ic_navigate_before_24dp.mutate();
        ic_navigate_before_24dp.setTint(Color.WHITE);
        toolbar.setNavigationIcon(ic_navigate_before_24dp);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.setOnMenuItemClickListener(this::onToolbarMenuItem);
    }

    public void makeVideoCall() {
        int rate;
        // A female profile uses the rate confirmed in checkRateBeforeCalling; any other uses
        // "call_video_rate" from preferences, defaulting to 0.
        if ("female".equals(user.getGender()))
            rate = videoRate;
        else
            rate = (int)PrefsHelper.get(requireContext(), "call_video_rate", 0);

        String pid = (String) PrefsHelper.get(requireContext(), "user_id", "");
        // Differs from makeCall's Call only in the sixth argument, which is true here.
        Call call = new Call(pid, userId, user.getNickname(), user.getProfile_picture_thumbnail(), true, true, rate);
        CallLauncher.startService(requireContext(), "ACTION_OUTGOING_CALL", call);
    }

    public void makeCall() {
        String pid = (String) PrefsHelper.get(requireContext(), "user_id", "");

        int rate;
        // A female profile uses voiceRate; any other uses "call_rate" from preferences, defaulting
        // to 0.
        if ("female".equals(user.getGender()))
            rate = voiceRate;
        else
            rate = (int) PrefsHelper.get(requireContext(), "call_rate", 0);

        Call call = new Call(pid, userId, user.getNickname(), user.getProfile_picture_thumbnail(), true, false, rate);
        CallLauncher.startService(requireContext(), "ACTION_OUTGOING_CALL", call);
    }

    private void onBackClick(View view) {
        requireActivity().finish();
    }

    /*
    檢舉, 封鎖, 解除封鎖, 檢舉個人大頭貼, 檢舉個人帳戶
     */
    private boolean onToolbarMenuItem(MenuItem menuItem) {
        // Block and unblock both call blockUser; the resulting relation, handled in
        // onRelationChanged, decides which item shows next. Returning false does not mark the
        // click as consumed.
        switch (menuItem.getItemId()) {
            // Admin Menu Item
            case R.id.action_ban_avatar:
                showBanConfirmDialog(R.id.action_ban_avatar, R.string.profile_ban_avatar_message);
                break;
            case R.id.action_ban_user:
                showBanConfirmDialog(R.id.action_ban_user, R.string.profile_ban_user_message);
                break;
            case R.id.action_block:
            case R.id.action_unblock:
                relationViewModel.blockUser(userId);
                break;
            case R.id.action_report:
                showReportDialog();
                break;
        }
        return false;
    }

    @OnClick(R.id.iv_share)
    public void onShare() {
        // Sharing is ignored until the user has loaded, because the link needs the user's id,
        // gender and name.
        if(user == null) return;

        if (progressDialog == null)
            progressDialog = new MaterialDialog.Builder(requireContext())
                    .progress(true, 0)
                    .content("請稍等")
                    .cancelable(false)
                    .build();
        progressDialog.show();
        // The link carries the user id and gender as query parameters, and its preview image is
        // the full profile picture when one exists.
        profileViewModel.trackUser(userId);
        Task<ShortDynamicLink> dynamicLink = DynamicLinkBuilder.buildShortDynamicLink2(
                Uri.parse(String.format("https://www.chatapp.example/app/index.html?user_id=%s&gender=%s", user.getId(), user.getGender())),
                getString(R.string.share_extra_text, user.getNickname(), "聊窩", ""),
                getString(R.string.share_description, "聊窩"),
                user.getProfile_picture() == null ? null : Uri.parse(user.getProfile_picture()));
        // The completion listener is bound to the activity, so it is removed if the activity stops
        // before the link is ready.
        dynamicLink.addOnCompleteListener(requireActivity(), this::onShareLinkCreated);
    }

    public final void shareLink(String shortLink) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Same share string as the link preview, but with the real short link where the preview
        // passed "".
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_extra_text, user.getNickname(), "聊窩", shortLink));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_chooser_title)));
    }

    private void onShareLinkCreated(Task<ShortDynamicLink> linkTask) {
        // On failure, the exception's message is shown as a toast; in both cases the progress
        // dialog is dismissed afterwards.
        if (linkTask.isSuccessful()) {
            shareLink(linkTask.getResult().getShortLink().toString());
        } else {
            Toast.makeText(getContext(), linkTask.getException().getMessage(), Toast.LENGTH_SHORT).show();
        }
        progressDialog.dismiss();
    }

    @OnClick(R.id.ibtn_go_room)
    public void showFullscreenImage() {
        Dialog builder = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        builder.setContentView(R.layout.gallery_edit_image_fragment);
        ImageView imageview = builder.findViewById(R.id.iv_image);
        // From Android P on, the fullscreen dialog extends into the display cutout on short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            builder.getWindow().setAttributes(lp);
        }
        // Without a loaded user or profile picture, the dialog opens with an empty image view.
        if (user != null && user.getProfile_picture() != null)
            ImageLoader.with(this)
                    .load(user.getProfile_picture())
                    .error(R.drawable.bg_default)
                    .into(imageview);
        builder.show();
    }

    @OnClick(R.id.ibtn_guard)
    public void showGuard() {
        // Opens as a dialog fragment on the child manager, tagged with this class's simple name.
        GuardFragment.newInstance(userId).show(getChildFragmentManager(), ProfileFragment.class.getSimpleName());
    }

    public final void showAccountDeactivatedDialog() {
        // It cannot be cancelled, so the only way out is the button, which finishes the activity.
        new MaterialDialog.Builder(getContext())
                .content(R.string.profile_deactivated)
                .positiveText(R.string.chat_room_exit)
                .cancelable(false)
                .onPositive(this::finishOnConfirm)
                .show();
    }

    private void finishOnConfirm(MaterialDialog dialog, DialogAction dialogAction) {
        requireActivity().finish();
    }

    public final void showReportDialog() {
        // The input is multi-line text, and the `false` argument disallows an empty input.
        new MaterialDialog.Builder(requireContext())
                .title(R.string.report_title)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input(R.string.report_hint, 0, false, (dialog, input) -> onReportInput(dialog, input))
                .show();
    }

    private void onReportInput(MaterialDialog dialog, CharSequence input) {
        relationViewModel.reportUser(userId, input.toString());
    }

    private void onBanConfirm(final int actionId, MaterialDialog dialog, DialogAction dialogAction) {
        // The ban-avatar action calls profileViewModel.blockUser and the ban-user action calls
        // unblockUser. Their completion LiveData then show the matching toasts through
        // showBanAvatarMessage and showBanUserMessage.
        switch (actionId) {
            case R.id.action_ban_avatar:
                profileViewModel.blockUser(userId);
                break;
            case R.id.action_ban_user:
                profileViewModel.unblockUser(userId);
                break;
        }
    }
}
