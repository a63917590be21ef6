/*
 * Fragment form of the gift picker, showing gift groups as tabs with a four-column grid per page.
 * gender comes from the arguments set by newInstance. The activity-scoped GiftViewModel is
 * observed from onCreate and reloaded on every resume, and handleResource builds a new pager
 * adapter on each SUCCESS. When gender is 1, tapping a gift opens a confirmation dialog whose
 * positive button passes the gift to viewModel.selectGift; otherwise the grids only display.
 */
package com.prineto.project.talkwoo.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Gift;
import com.prineto.project.talkwoo.bean.GiftGroup;
import com.prineto.project.talkwoo.domain.Resource;

import androidx.viewpager.widget.PagerAdapter;

import app.gift.GiftViewModel;
import app.ui.common.GiftClickListener;
import app.ui.decor.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends Fragment {

    public Unbinder unbinder;
    public GiftViewModel viewModel;
    public int gender;

    @BindView(R.id.viewPager)
    public ViewPager viewPager;
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;
    @BindView(R.id.tv_gift_hint)
    public TextView tv_gift_hint;
    @BindView(R.id.progress_bar)
    public ProgressBar progress_bar;

    public GiftFragment() {
    }

    /**
     * Gender goes into the arguments under "myGender", so it is kept when the fragment is
     * recreated. onCreate reads it back.
     */
    public static GiftFragment newInstance(int gender) {
        GiftFragment fragment = new GiftFragment();

        Bundle args = new Bundle();
        args.putInt("myGender", gender);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments getArguments() is null and this throws. With arguments that lack the
        // key, getInt gives 0.
        gender = getArguments().getInt("myGender");
        // Activity scope means any other fragment of the same activity that requests GiftViewModel
        // shares this instance, so a selectGift from either lands on one object.
        viewModel = new ViewModelProvider(requireActivity()).get(GiftViewModel.class);
        viewModel.giftGroups.observe(this, resource -> handleResource(resource));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the four bound view fields; calling it twice throws.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume triggers a load, and the SUCCESS that follows replaces the pager adapter.
        viewModel.loadGiftGroups();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);

        // The hint is always shown here and only its text depends on gender: 1 picks
        // chat_room_gift_hint_for_male, and any other value picks chat_room_gift_hint_for_female.
        tv_gift_hint.setVisibility(View.VISIBLE);
        if (gender == 1) {
            tv_gift_hint.setText(R.string.chat_room_gift_hint_for_male);
        } else {
            tv_gift_hint.setText(R.string.chat_room_gift_hint_for_female);
        }
    }

    private void handleResource(Resource<List<GiftGroup>> resource) {
        // The spinner follows isLoading on every emission, whatever the status.
        progress_bar.setVisibility(resource.isLoading() ? View.VISIBLE : View.GONE);
        switch (resource.status) {
            case SUCCESS:
                List<GiftGroup> groups = resource.data;
                // A fresh adapter on each SUCCESS makes the pager drop its old pages and build new
                // ones from this list.
                GiftFragmentPagerAdapter pagerAdapter = new GiftFragmentPagerAdapter(groups);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOffscreenPageLimit(2);
                tabLayout.setupWithViewPager(viewPager);

                // 當滑動項目過多，需要滑動才能看完時，模式為 MODE_SCROLLABLE；
                // 當滑動項目沒多少，平均分配版面時，模式為 MODE_FIXED
                tabLayout.setTabMode((groups.size() <= 3) ?
                        TabLayout.MODE_FIXED :
                        TabLayout.MODE_SCROLLABLE);
                break;
            case ERROR:
                // On ERROR the current pages stay in place and only the message is shown.
                Toast.makeText(getContext(), resource.throwable.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same page scheme as the bottom sheet's adapter: the grid view is the page object,
     * added in instantiateItem and removed in destroyItem.
     */
    public class GiftFragmentPagerAdapter extends PagerAdapter {
        public List<GiftGroup> groups;

        public GiftFragmentPagerAdapter(List<GiftGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public @Nullable CharSequence getPageTitle(int position) {
            return groups.get(position).getType_name();
        }

        @Override
        public @NonNull Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Builds a new grid on each call; pages beyond the offscreen limit of 2 are rebuilt
            // when revisited.
            List<Gift> gifts = groups.get(position).getGift_infos();
            View gridView = createGiftGrid(gifts);
            container.addView(gridView);
            return gridView;
        }

        public final View createGiftGrid(List<Gift> gifts) {
            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            recyclerView.addItemDecoration(new GridSpacingDecoration(getContext(), 4, 8, true));
            GiftListAdapter adapter = new GiftListAdapter(getContext(), new ArrayList<>());
            recyclerView.setAdapter(adapter);
            adapter.replaceData(gifts);

            // Reads the outer fragment's gender field directly. Grids built when it is not 1 get
            // no click listener.
            if (gender == 1) {
                recyclerView.addOnItemTouchListener(new GiftClickListener(getContext(), (view, position) -> onGiftClick(gifts, view, position)));
            }

            return recyclerView;
        }

        private void onGiftClick(List<Gift> gifts, View view, int position) {
            // position indexes the same gifts list that this grid's adapter shows.
            Gift gift = gifts.get(position);
            // 彈窗詢問使用者是否確定送禮
            showConfirmDialog(gift);
        }
    }

    /**
     * Positive button runs confirmGift; the negative button adds no action. requireActivity throws
     * if the fragment is detached.
     */
    public void showConfirmDialog(Gift gift) {
        new MaterialDialog
                .Builder(requireActivity())
                .content(String.format("請問您是否確定送出%s？", gift.getGiftName()))
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, action) -> confirmGift(gift, dialog, action))
                .show();
    }

    private void confirmGift(Gift gift, MaterialDialog dialog, DialogAction action) {
        // Only the gift is used; the dialog and action arguments are ignored.
        viewModel.selectGift(gift);
    }
}
