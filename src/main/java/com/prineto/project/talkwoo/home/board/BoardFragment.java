/*
 * Builds the board screen: a banner pager of promotions, a tab row over three feed pages, a match
 * entrance driven by config, and a floating lottery button. onCreate wires the billing lifecycle
 * and the view models. onResume reloads promotions and listens for fast_pair_system to reload
 * config, and onPause stops listening. Promotion updates rebuild the banner adapter and may reveal
 * the lottery button. Purchases flow from the billing lifecycle through PurchaseViewModel
 * verification to consumption, after which points reload and a toast confirms the purchase.
 */
package com.prineto.project.talkwoo.home.board;

import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.android.billingclient.api.BillingResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindArray;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.GeneralWebViewActivity;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Config;
import com.prineto.project.talkwoo.bean.Promotion;
import com.prineto.project.talkwoo.billing.BillingClientLifecycle;
import com.prineto.project.talkwoo.main.MainViewModel;
import com.prineto.project.talkwoo.match.MatchActivity;
import com.prineto.project.talkwoo.pickgame.PickGameActivity;
import com.prineto.project.talkwoo.rank.RankActivity;
import com.prineto.project.talkwoo.search.SearchActivity;
import com.prineto.project.talkwoo.views.AutoScrollViewPager;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.di.ImageLoader;
import app.di.ViewModelFactory;
import app.usersearch.UserSearchViewModel;
import app.purchase.viewmodel.PurchaseViewModel;
import app.common.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 게시판 항목을 띄운다.
 */
public class BoardFragment extends Fragment implements TabLayout.OnTabSelectedListener
{
    //"BoardFragment"는 배너와 TabLayout, ViewPager로 구성되여있다.
    @BindArray(R.array.board_page_titles)
    public String[] board_page_titles;

    @BindDrawable(R.drawable.bg_banner_default_green)
    public Drawable bg_banner_default_pink;

    @BindView(R.id.vp_banner)
    public AutoScrollViewPager vp_banner;

    @BindView(R.id.viewPager)
    public ViewPager viewPager;

    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;

    @BindView(R.id.iv_rank)
    public ImageView iv_rank;

    @BindView(R.id.iv_float_button)
    public ImageView iv_float_button;

    @BindView(R.id.iv_match_entrance)
    public ImageView iv_match_entrance;

    //프로모션 목록과 오류 메시지를 내보내는 ViewModel
    public UserSearchViewModel boardViewModel;

    //viewPager에 pair를 배당하기 위한 adapter
    public TabPagerAdapter pagerAdapter;

    //게시판 피드 요청 타입
    public final List<String> feedTypes = Arrays.asList("getTrackFeed", "getNewFeed", "getOnlineFeed");

    //저장된 성별 값
    public int gender;
    public Unbinder unbinder;
    public MainViewModel mainViewModel;

    //랭킹 화면을 띄운다.
    @OnClick(R.id.iv_rank)
    public void navigateToRank() {
        startActivity(new Intent(getContext(), RankActivity.class));
    }

    // ViewModel를 생성하고 관찰을 설정한다.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the App instance and added as an observer of this fragment's lifecycle.
        // onViewCreated reads billingLifecycle, so this line must run first.
        billingLifecycle = ((App) requireActivity().getApplication()).getBillingClientLifecycle();
        getLifecycle().addObserver(billingLifecycle);

        // Defaults to -1 when nothing is stored.
        gender = (int) PrefsHelper.get(requireContext(), "gender_int", -1);

        // Scoped to this fragment, unlike MainViewModel below, which is shared with the activity.
        boardViewModel = new ViewModelProvider(this).get(UserSearchViewModel.class);

        //갱신된 프로모션을 띄운다.
        boardViewModel.promotions.observe(this, this::setupBanners);

        boardViewModel.errorMessage.observe(this, this::showToast);

        //Activity 범위의 MainViewModel에서 Config를 받는다.
        mainViewModel = new ViewModelProvider(requireActivity())
                .get(MainViewModel.class);

        // Each new Config applies the match entrance again.
        mainViewModel.configLiveData.observe(this, this::applyMatchConfig);

    }


    //Config를 받으면 Match 입구를 설정한다.
    private void applyMatchConfig(Config config) {
        // Only the match part of the config is used here.
        setupMatchEntrance(config.getMatchConfig());
    }



    //Match기능의 Config에 따라 입구를 보이거나 숨긴다.
    public final void setupMatchEntrance(Config.Match match) {

        // A hidden entrance returns before any image or click listener is set.
        if (match.isHide()) {
            iv_match_entrance.setVisibility(View.GONE);
            return;
        }
        iv_match_entrance.setVisibility(View.VISIBLE);

        // The open state only picks the icon; the click listener below opens MatchActivity either
        // way.
        ImageLoader
                .with(this)
                .load(match.isOpen() ? R.drawable.ic_vs_open : R.drawable.ic_vs_close)   //Open상태면 ic_vs_open 아니면 ic_vs_close
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(iv_match_entrance);


        iv_match_entrance.setOnClickListener(this::openMatch);
    }

    //VS기능 입구를 누르면 MatchActivity를 띄운다.
    private void openMatch(View Viewb) {
        startActivity(new Intent(getContext(), MatchActivity.class));
    }



    // 라터리 입구를 누르면 "라터리(PickGameActivity)"를 띄운다.
    private void openPickGame(Promotion promotion, View view) {

        // The promotion's id, name and url are passed as extras.
        Intent intent = new Intent(getContext(), PickGameActivity.class);
        intent.putExtra("eventId", promotion.getId());
        intent.putExtra("eventTitle", promotion.getName());
        intent.putExtra("eventUrl", promotion.getUrl());
        startActivity(intent);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.board_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        //탭 제목과 page fragment를 pair로 묶는다.
        List<Pair<String, Fragment>> fragmentPairs = new ArrayList<>();
        // Index i ties feedTypes[i] to board_page_titles[i], so the titles array needs at least
        // three entries.
        for (int i = 0; i < feedTypes.size(); i++) {
            // Page fragments already held by the child manager are reused; otherwise new ones are
            // created. The adapter returns these same instances, which onTabReselected searches.
            Fragment page = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            fragmentPairs.add(Pair.create(board_page_titles[i], page != null ? page : BoardPageFragment.newInstance(feedTypes.get(i))));
        }

        // The same pair list backs getItem, so onTabReselected gets the exact fragment instance
        // placed here.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragmentPairs);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page alive, so reselecting a tab can find its
        // view.
        viewPager.setOffscreenPageLimit(3);

        // setupWithViewPager fills the tabs from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);    // ViewPager와 TabLayout을 연동한다.
        tabLayout.addOnTabSelectedListener(this);
        return view;
    }


    //뷰를 해체할때 바인딩 해제
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null; onTabSelected checks viewPager for that case.
        unbinder.unbind();
    }

    //fast_pair_system 방송을 받으면 MainViewModel에 알린다.
    public BroadcastReceiver fastPairReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any fast_pair_system broadcast asks MainViewModel to reload its config.
            mainViewModel.loadConfig();
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(fastPairReceiver);
    }


    //화면이 활성화되면 프로모션을 불러오고 수신기를 등록한다.
    @Override
    public void onResume() {
        super.onResume();

        // Promotions reload on every resume, and each result rebuilds the banner adapter in
        // setupBanners.
        boardViewModel.loadPromotions();

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(fastPairReceiver, new IntentFilter("fast_pair_system"));
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if(viewPager == null) {
            return;
        }
        // Passing true animates the page change.
        viewPager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        //pageAdapter에 등록된 child fragment를 찾는다.
        Fragment fragmentTabContent = pagerAdapter.getItem(tab.getPosition());
        // Each check returns quietly, because the page may have no view yet or no rv_board.
        if(fragmentTabContent == null)  return;

        View fragmentView = fragmentTabContent.getView();
        if(fragmentView == null) return;

        //목록을 맨 위로 올린다.
        RecyclerView rvBoard = (RecyclerView)fragmentView.findViewById(R.id.rv_board);
        if(rvBoard == null)  return;

        rvBoard.smoothScrollToPosition(0);
    }

    // 탭 제목과 page fragment pair를 제공하는 adapter
    public class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Held as given, not copied; positions index straight into this list.
         */
        public final List<Pair<String, Fragment>> fragmentPairs;

        public TabPagerAdapter(FragmentManager fm, List<Pair<String, Fragment>> fragmentPairs) {
            super(fm);
            this.fragmentPairs = fragmentPairs;
        }

        @Override
        public int getCount() {
            return fragmentPairs.size();
        }


        //position의 탭 제목
        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentPairs.get(position).first;
        }


        //position의 fragment
        @Override
        public Fragment getItem(int position) {
            return fragmentPairs.get(position).second;
        }
    }

    @OnClick(R.id.iv_search)
    public void search() {
        startActivity(new Intent(getContext(), SearchActivity.class));
    }

    //"Promotion" 배너를 띄우는 adapter
    public class PromotionBannerAdapter extends PagerAdapter {
        public List<Promotion> promotions;

        public PromotionBannerAdapter(List<Promotion> promotions) {
            this.promotions = promotions;
        }

        @Override
        public int getCount() {
            return promotions.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page is the inflated view itself, so identity with the object returned by instantiateItem is
            // the match.
            return (view == object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            ImageView iv_image;
            // Inflated without attaching; the view is added to the container further down.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.banner_item, container, false);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);

            //url이 null이면 기본 그림을 표시한다.
            if (promotions.get(position).getUrl() == null) {

                // A null url shows the default drawable and sets no click listener, so that page
                // cannot be tapped.
                iv_image.setImageDrawable(bg_banner_default_pink);

            } else {

                ImageLoader.with(BoardFragment.this)
                        .load(promotions.get(position).getImageUrl())
                        .into(iv_image);

                // The position is captured so the click looks up the promotion again when tapped.
                view.setOnClickListener(clickedView -> openPromotion(position, clickedView));
            }
            // Inserted at index 0 of the container's children; the pager matches pages through
            // isViewFromObject, not by child order.
            container.addView(view, 0);
            return view;
        }


        // "Banner"를 누르면 연결된 URL을 연다.
        private void openPromotion(int position, View view) {

            Promotion promotion = promotions.get(position);

            String url = promotion.getUrl();
            // Also catches an empty url, which the null check in instantiateItem lets through.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            Intent intent = new Intent(getContext(), GeneralWebViewActivity.class);
            intent.putExtra("title", promotion.getName());
            intent.putExtra("url", url);
            // The parameters are copied into a new ArrayList, the type that
            // putStringArrayListExtra takes.
            intent.putStringArrayListExtra("added_param", new ArrayList<>(promotion.getParameters()));
            startActivity(intent);
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }

    }


    //프로모션 목록을 배너 Adapter로 표시한다.
    public final void setupBanners(List<Promotion> promotions)
    {
        // Read again here rather than taken from the gender field.
        int gender = (int) PrefsHelper.get(getContext(), "gender_int", -1);

        // An empty list gets one placeholder Promotion added to the list itself. The banner then
        // shows one page instead of none, and the lottery check is skipped.
        if (promotions.isEmpty())
        {
            Promotion promotion = new Promotion();
            promotions.add(promotion);                      // 목록이 비였으면 기본 item를 넣는다.
        }

        //성별 값이 1이면 라터리 버튼 표시
        else
        {
            // The float button is only ever made visible here, never hidden.
            if (gender == 1)
            {
                for (Promotion promotion : promotions)
                {
                    // The first promotion of type lottery wins; the loop stops there, and the
                    // click opens PickGameActivity for that promotion.
                    if ("lottery".equals(promotion.getType()))
                    {
                        iv_float_button.setVisibility(View.VISIBLE);

                        iv_float_button.setOnClickListener( (view) -> { this.openPickGame(promotion, view); });

                        break;
                    }
                }
            }
        }
        PromotionBannerAdapter bannerAdapter = new PromotionBannerAdapter(promotions);
        // A new adapter is set on every promotions update, replacing the previous pages.
        vp_banner.setAdapter(bannerAdapter);
    }

    //구매 처리용 ViewModel
    public PurchaseViewModel purchaseViewModel;
    public BillingClientLifecycle billingLifecycle;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Built through the shared ViewModelFactory and scoped to this fragment.
        purchaseViewModel = new ViewModelProvider(this, ViewModelFactory.getInstance())
                            .get(PurchaseViewModel.class);


        purchaseViewModel.purchaseSuccess.observe(getViewLifecycleOwner(), this::handlePurchase);

        // Both error observers post their toasts through runOnUiThread.
        purchaseViewModel.errorMessage2.observe(getViewLifecycleOwner(), this::showErrorOnUi);

        // Purchases from billing go to verifyPurchase. A verified purchase arrives on
        // purchaseSuccess, handlePurchase consumes it, and onPurchaseFinished reloads points.
        billingLifecycle.purchasesLiveData.observe(getViewLifecycleOwner(), this::consumePurchases);

        billingLifecycle.errorMessage.observe(getViewLifecycleOwner(), this::showMessageOnUi);
    }

    private void showErrorOnUi(String message) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise.
        requireActivity().runOnUiThread(() -> showErrorToast(message));
    }

    private void consumePurchases(List<Purchase> list) {
        // A null list is ignored, and each purchase in the list is sent for verification
        // separately.
        if (list != null) {
            for (Purchase purchase : list) {
                purchaseViewModel.verifyPurchase(purchase);
            }
        }
    }


    //소비가 끝나면 포인트를 다시 불러오고 성공 문구를 띄운다.
    private void onPurchaseFinished(BillingResult result, String token) {

        // The result and token are not checked, so points reload and the success toast shows after
        // every consume callback.
        purchaseViewModel.loadPoints();

        // The toast is posted to the UI thread through runOnUiThread.
        requireActivity().runOnUiThread(() -> showPurchaseSuccess());

    }



    //"결제성공" 문구를 띄운다.
    private void showPurchaseSuccess() {
        Toast.makeText(requireContext(), R.string.store_purchase_succeed, Toast.LENGTH_SHORT).show();
    }

    //구매가 확인되면 소비를 요청한다.
    private void handlePurchase(Purchase purchase) {

        // Consumes by purchase token; onPurchaseFinished then receives the BillingResult and the
        // token.
        billingLifecycle.consumePurchase(purchase.getPurchaseToken(), this::onPurchaseFinished);
    }

    private void showToast(String message) {
        // Shows error text from boardViewModel.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    //error 문구를 display한다.
    private void showErrorToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showMessageOnUi(String message) {
        requireActivity().runOnUiThread(() -> showMessageToast(message));
    }


    //show message letter
    private void showMessageToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }


}
