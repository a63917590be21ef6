/*
 * Runs the home screen's bottom navigation. It puts badges on the message and call history items
 * and shows two hints the user can dismiss. Unread state lives in preferences under unread_message
 * and unread_missed_call, and refreshBadges turns those keys into badge text. Local broadcasts,
 * user data from MainViewModel and every navigation change call refreshBadges. Reaching a
 * destination removes its flag before the refresh, which clears that badge. The hints change
 * through updateHints, fed by user data, LiveEventBus events and the MyPage callback, where a null
 * value leaves a hint as it is.
 */
package com.prineto.project.talkwoo.home;

import com.jeremyliao.liveeventbus.LiveEventBus;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.home.mypage.MyPageFragment;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;
import com.prineto.project.talkwoo.main.MainViewModel;

import androidx.navigation.ui.NavigationUI;

import app.common.DateFormatter;
import app.common.PrefsHelper;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 하단항목 ui를 갱신한다.
 */
public class HomeFragment extends Fragment implements MyPageFragment.MyPageCallback {

    @BindView(R.id.bottom_navigation_view)
    public BottomNavigationViewEx bottom_navigation_view;

    @BindView(R.id.layout_feature_tip)
    public View layout_feature_tip;

    @BindView(R.id.layout_private_hint)
    public View layout_private_hint;

    @BindView(R.id.layout_notify_hint)
    public View layout_notify_hint;

    public Unbinder unbinder;
    //메뉴 id별 뱃지를 들고 있는 주머니(SparseArray)
    public SparseArray<Badge> badgeViews = new SparseArray<>();

    //뱃지를 갱신하기 위한 Broadcast를 받는다.
    public final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flags are read from preferences rather than from intent extras, so every
            // registered action has the same effect.
            refreshBadges();
        }
    };



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment shares the same navigation and user LiveData
        // with the activity and with any sibling that also uses requireActivity().
        MainViewModel mainViewModel = new ViewModelProvider(requireActivity())
                .get(MainViewModel.class);        // Activity 범위의 MainViewModel을 받아온다.
        mainViewModel.navigationLiveData.observe(this, this::selectTab);    //내비바 선택하기
        // handleUser reads badgeViews and the hint views, which hold values only after
        // onCreateView has run.
        mainViewModel.resourceLiveData.observe(this, this::handleUser);     //사용자 정보로 힌트와 뱃지 갱신

    }

    //사용자 정보를 받으면 하단항목ui 갱신
    private void handleUser(Resource resource) {
        // Any non-success resource leaves the hints and badges unchanged.
        if(resource.isSuccess() == false) {
            return;
        }

        User user = (User) resource.data;

        // Both values are passed, so user data sets the two hints together. Example: a true
        // call-enabled flag arrives as isStop and hides the notify hint.
        updateHints(user.isPrivate(), user.isCallEnabled());

        //받은 편지가 없으면 끝낸다.
        if(user.hasUnreadMessage() == false) {
            // A user with no unread message returns here without clearing an existing badge or the
            // stored flag.
            return;
        }

        //받은 편지함에 N 뱃지 띄우기
        Badge badge2 = badgeViews.get(R.id.message_fragment);
        badge2.setBadgeText("N");

        // Storing the flag lets refreshBadges restore the N badge after the view is recreated,
        // until updateBadgeForDestination removes it.
        PrefsHelper.put(requireContext(), "unread_message", true);    //SharedPreferences에 편지표식을 담아둔다.
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Binding must come before createBadgeView, which reads bottom_navigation_view.
        unbinder = ButterKnife.bind(this, view);

        //받은 편지함과 통화기록 탭에 뱃지를 단다.
        badgeViews.put(R.id.message_fragment, createBadgeView(1));
        // createBadgeView takes an item position, so 1 and 2 here match the positions selectTab
        // uses for these two destinations.
        badgeViews.put(R.id.call_history_fragment, createBadgeView(2));

        // Runs before setupNavigation adds the destination listener, so stored flags show as soon
        // as the view exists.
        refreshBadges();                //뱃지를 UI에 보인다

        setupBottomNav();
        setupNavigation();

        //뱃지 갱신을 위한 Broadcast수신 등록
        IntentFilter badgeFilter = new IntentFilter();
        badgeFilter.addAction("update_wall_badge");
        badgeFilter.addAction("update_message_badge");
        badgeFilter.addAction("missed_call_notification");
        // All three actions reach the same receiver, which re-reads the stored flags; the
        // registration lasts until onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(badgeReceiver, badgeFilter);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, so any code that touches them after this point sees null.
        unbinder.unbind();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(badgeReceiver);  //broadcast 수신기 해지
    }

    //주어진 위치의 하단항목에 뱃지 view 창조
    public final Badge createBadgeView(int menuId) {

        // bindTarget attaches the badge to the item view at this position, and the offset of 12 by
        // 2 is given in dp because of the true flag.
        return new QBadgeView(getContext())
                .setShowShadow(false)
                .setGravityOffset(12.0F, 2.0F, true)
                .bindTarget(bottom_navigation_view.getBottomNavigationItemView(menuId));
    }

    //힌트를 눌러서 설정 화면으로 이행한다.
    @OnClick(R.id.layout_private_hint)
    public void gotoPrivateSetting() {

        Intent intent = new Intent(requireActivity(), InfoActivity.class);
        // The extra carries a string resource id as an int, not the text itself.
        intent.putExtra("extra_info", R.string.mypage_more_settings);
        startActivity(intent);
    }

    @OnClick(R.id.layout_notify_hint)
    public void gotoNotifySetting() {
        // The selection goes through the NavController wiring from setupNavigation, so the
        // destination listener also refreshes the badges.
        bottom_navigation_view.setSelectedItemId(R.id.mypage_fragment);     //하단항목 MyPage 선택
    }


    //Mypage에서 설정이 바뀌었다는 통지를 받는다.
    @Override
    public void onNotificationChanged(boolean isStop) {
        // A true isStop hides the notify hint and a false one shows it; the private hint is left
        // alone.
        updateNotifyHint(isStop);
    }


    //숨겨진 ID 설정용 함수
    private void updatePrivateHint(Boolean isPrivate) {
          updateHints(isPrivate, null);
    }

    //문구 통지차단 설정용 함수
    private void updateNotifyHint(Boolean isStop) {
        updateHints(null, isStop);
    }

    //두 힌트의 표시를 갱신한다. null이면 그대로 둔다.

    public final void updateHints(Boolean isPrivate, Boolean isStop) {
        // Example: updateHints(true, null) shows the private hint and leaves the notify hint as it
        // is.
        if (isPrivate != null) {
            layout_private_hint.setVisibility(isPrivate ? View.VISIBLE : View.GONE);    // isPrivate면 Visible, 아니면 Gone
        }

        if (isStop != null) {
            layout_notify_hint.setVisibility(isStop ? View.GONE : View.VISIBLE);        // isStop면 Gone, 아니면 Visible
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hint observers are added here rather than in onCreate because they need the view
        // lifecycle owner, which exists only once the view is created.
        observeHints();
    }


    //표식갱신 관찰(Hint관찰)
    public final void observeHints() {
        // Tied to the view lifecycle, so these observers are removed with the view and added again
        // on the next onViewCreated without piling up.
        LiveEventBus.get("is_hidden", Boolean.class).observe(getViewLifecycleOwner(), this::updatePrivateHint);

        LiveEventBus.get("stop_notification", Boolean.class).observe(getViewLifecycleOwner(), this::updateNotifyHint);
    }

    @OnClick(R.id.iv_clear_private_hint)
    public void clearPrivateHint() {
        // Hidden only until the next non-null private value reaches updateHints.
        layout_private_hint.setVisibility(View.GONE);                           //숨겨진 ID Hint 가리우기
    }

    @OnClick(R.id.iv_clear_notify_hint)
    public void clearNotifyHint() {
        layout_notify_hint.setVisibility(View.GONE);                            //문구 통지 Hint 가리우기
    }

    //기능 안내를 누르면 가리운다.
    @OnClick(R.id.layout_feature_tip)
    public void hideFeatureTip() {
        layout_feature_tip.setVisibility(View.GONE);
    }


    //저장된 미확인 표식으로 뱃지를 갱신한다.
    public void refreshBadges() {
        // Missing keys fall back to false and 0, so a removed flag reads as nothing unread.
        boolean isUnreadMessage = (boolean) PrefsHelper.get(getContext(), "unread_message", false);

        int unreadMissCall = (int) PrefsHelper.get(getContext(), "unread_missed_call", 0);

        //미해독 편지가 있으면 N를 내보이고 그렇지 않으면 뱃지를 지운다.
        if(isUnreadMessage) {
            Badge badge2 = badgeViews.get(R.id.message_fragment);
            badge2.setBadgeText("N");                                      //받은 편지함에 N 뱃지를 띄우고
        } else {
            Badge badge2 = badgeViews.get(R.id.message_fragment);
            // A count of 0 clears the N text set in the other branch.
            badge2.setBadgeNumber(0);                                          //받은 편지함 뱃지 날리기
        }

        //부재중 전화수에 대한 뱃지를 붙이거나 해체한다.
        Badge badge3 = badgeViews.get(R.id.call_history_fragment);
        // Example: a stored count of 3 shows 3; after the key is removed, the default of 0 clears
        // the badge.
        badge3.setBadgeNumber(unreadMissCall);
    }


    //결과가 ok이고 요청 코드가 41이면 MyPage를 선택한다.
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results return before the request code is looked at.
        if (resultCode != Activity.RESULT_OK)  return ;

        switch (requestCode) {
            // Only request code 41 is handled; other codes do nothing.
            case 41:
                bottom_navigation_view.setSelectedItemId(R.id.mypage_fragment);
                break;
        }

    }


    //하단 내비바와 NavController를 연결한다.
    public final void setupNavigation() {
        final NavController navController = NavHostFragment
                .findNavController(getChildFragmentManager()
                        .findFragmentById(R.id.nav_home_host_fragment));

        // Added before setupWithNavController, so the listener is in place for every destination
        // change that the bottom bar triggers.
        navController.addOnDestinationChangedListener(this::onDestinationChanged);        //화면이 바뀌면 뱃지 표식을 갱신한다.

        NavigationUI.setupWithNavController(bottom_navigation_view, navController);
    }


    //MainViewModel에서 받은 menuId에 맞는 탭을 선택한다.
    private void selectTab(Integer menuId) {

        // The badges are updated from the id before the selection moves, so the stored flag is
        // already gone when the tab shows.
        updateBadgeForDestination(menuId);

        switch (menuId) {
            case R.id.message_fragment:
                bottom_navigation_view.setCurrentItem(1);
                break;
            case R.id.call_history_fragment:
                bottom_navigation_view.setCurrentItem(2);
                break;

            // Any other id, the mypage destination included, selects position 0.
            default:
                bottom_navigation_view.setCurrentItem(0);
        }

    }

    //선택된 화면에 따라서 미확인 표식을 지우고 뱃지를 갱신한다.
    public final void updateBadgeForDestination(@IdRes int destinationId) {

        // Example: arriving at call history removes unread_missed_call, so refreshBadges reads the
        // default of 0 and clears that badge. Other destinations only refresh.
        switch (destinationId) {
            case R.id.message_fragment:
                PrefsHelper.remove(getContext(), "unread_message");
                break;

            case R.id.call_history_fragment:
                PrefsHelper.remove(getContext(), "unread_missed_call");  //부재중 통화 표식 remove.
                break;
        }

        refreshBadges();

    }


    //하단 내비바 설정
    public final void setupBottomNav() {

        bottom_navigation_view.enableAnimation(false);
        bottom_navigation_view.setLabelVisibilityMode(1);
        bottom_navigation_view.setItemHorizontalTranslationEnabled(false);
        bottom_navigation_view.setTextVisibility(false);
        bottom_navigation_view.setItemHeight((int) DateFormatter.dpToPx(getContext(), 56.0F));
        bottom_navigation_view.setIconsMarginTop((int) DateFormatter.dpToPx(getContext(), 16.0F));

    }


    private void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {

        // Forwards every destination change, whether from selectTab or from a bottom bar tap, into
        // the badge update.
        updateBadgeForDestination(destination.getId());
    }
}
