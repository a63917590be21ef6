/*
 * Bottom-sheet dialog that lists gifts in tabbed pages and lets the user confirm sending one. It
 * shares an activity-scoped GiftViewModel: onCreate observes giftGroups and onResume asks for a
 * load. handleResource turns each SUCCESS into a new pager adapter whose pages are four-column
 * RecyclerView grids, one per group. The gender read from preferences in onViewCreated decides
 * whether the hint shows and whether tapping a gift opens a confirmation dialog. That dialog's
 * positive button hands the gift to viewModel.selectGift.
 */
package com.prineto.project.talkwoo.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;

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

import biz.laenger.android.vpbs.ViewPagerBottomSheetDialogFragment;

import app.gift.GiftViewModel;
import app.common.PrefsHelper;
import app.ui.common.GiftClickListener;
import app.ui.decor.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class GiftBottomSheetDialogFragment extends ViewPagerBottomSheetDialogFragment {

    public Unbinder unbinder;
    public GiftViewModel viewModel;
    /**
     * Copied from preferences in onViewCreated. The pager's grids read it through getGender, and
     * they are built later, when data arrives.
     */
    public int gender;

    @BindView(R.id.viewPager)
    public ViewPager viewPager;
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;
    @BindView(R.id.tv_gift_hint)
    public TextView tv_gift_hint;
    @BindView(R.id.progress_bar)
    public ProgressBar progress_bar;

    public GiftBottomSheetDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(ViewPagerBottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        // Scoped to the activity, so any other fragment of the same activity that asks for
        // GiftViewModel gets this same instance and its data.
        viewModel = new ViewModelProvider(requireActivity()).get(GiftViewModel.class);
        // The observer is bound to the fragment's lifecycle, so emissions are delivered only while
        // it is at least started, and observation ends when the fragment is destroyed.
        viewModel.giftGroups.observe(this, resource -> handleResource(resource));

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_sheet, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding nulls the four view fields; a second unbind throws.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        // The cast chain below needs getView() to be non-null and its parent's layout params to be
        // CoordinatorLayout params carrying a ViewPagerBottomSheetBehavior. Any other parent setup
        // throws ClassCastException here.
        super.onResume();
        // Keep the bottom sheet from being hidden by dragging
        ((ViewPagerBottomSheetBehavior) ((CoordinatorLayout.LayoutParams) ((View) getView().getParent())
                .getLayoutParams()).getBehavior())
                .setHideable(false);

        // Runs on every resume, so returning to the sheet reloads the groups and the resulting
        // SUCCESS rebuilds the pager.
        viewModel.loadGiftGroups();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStyle(ViewPagerBottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);

        final Window window = getDialog().getWindow();
        // Removing FLAG_DIM_BEHIND leaves the screen behind the sheet undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        unbinder = ButterKnife.bind(this, view);
        // PrefsHelper returns an Object that is cast to Integer, and 0 is the fallback when the
        // key is absent.
        gender = (Integer) PrefsHelper.get(getContext(), "gender_int", 0);

        // Only the value 1 hides the hint. Every other value, including the default 0, leaves the
        // hint as the layout sets it.
        if (gender == 1) {
            tv_gift_hint.setVisibility(View.GONE);
        }
        // FLAG_FULLSCREEN hides the status bar while this dialog window is in front.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void handleResource(Resource<List<GiftGroup>> resource) {
        // The spinner follows isLoading on every emission, whatever the status.
        progress_bar.setVisibility(resource.isLoading() ? View.VISIBLE : View.GONE);
        switch (resource.status) {
            case SUCCESS:
                List<GiftGroup> groups = resource.data;
                // A new adapter per SUCCESS replaces the old one, so the pager recreates its pages
                // from this list.
                GiftBottomSheetPagerAdapter pagerAdapter = new GiftBottomSheetPagerAdapter(groups);
                viewPager.setAdapter(pagerAdapter);
                // Keeps up to two pages on each side of the current one alive instead of
                // rebuilding their grids on every swipe.
                viewPager.setOffscreenPageLimit(2);
                // Tabs are rebuilt from the adapter's getPageTitle. Under the rule below, 3 groups
                // give fixed, evenly sized tabs and 4 groups give a scrollable strip.
                tabLayout.setupWithViewPager(viewPager);

                // 當滑動項目過多，需要滑動才能看完時，模式為 MODE_SCROLLABLE；
                // 當滑動項目沒多少，平均分配版面時，模式為 MODE_FIXED
                tabLayout.setTabMode((groups.size() <= 3) ?
                        TabLayout.MODE_FIXED :
                        TabLayout.MODE_SCROLLABLE);
                break;
            case ERROR:
                // On ERROR only a toast is shown; the pager keeps whatever adapter it had before.
                Toast.makeText(getContext(), resource.throwable.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Static accessor that the inner adapter uses to read the outer instance's gender.
     */
    public static int getGender(GiftBottomSheetDialogFragment fragment) {
        return fragment.gender;
    }

    /**
     * An inner class, so its grids can use the fragment's context and confirmation dialog. Each
     * page object is the grid view itself, which is why isViewFromObject compares by identity and
     * destroyItem removes that same view.
     */
    public class GiftBottomSheetPagerAdapter extends PagerAdapter {
        /**
         * Held by reference, not copied; getCount and getPageTitle read this list directly.
         */
        public List<GiftGroup> groups;

        public GiftBottomSheetPagerAdapter(List<GiftGroup> groups) {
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
            // Each call builds a new grid. Pages beyond the offscreen limit of 2 are destroyed and
            // built again when revisited.
            List<Gift> gifts = groups.get(position).getGift_infos();
            View gridView = createGiftGrid(gifts);
            container.addView(gridView);
            return gridView;
        }

        public final View createGiftGrid(List<Gift> gifts) {
            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            recyclerView.addItemDecoration(new GridSpacingDecoration(getContext(), 4, 8, true));
            // Starts with an empty list, then replaceData supplies the group's gifts, which must
            // not be null.
            GiftListAdapter adapter = new GiftListAdapter(getContext(), new ArrayList<>());
            recyclerView.setAdapter(adapter);
            adapter.replaceData(gifts);

            // Grids built when gender is not 1 get no touch listener, so their gifts are shown but
            // cannot be chosen.
            if (getGender(GiftBottomSheetDialogFragment.this) == 1) {
                recyclerView.addOnItemTouchListener(new GiftClickListener(getContext(), (view, position) -> onGiftClick(gifts, view, position)));
            }

            return recyclerView;
        }

        private void onGiftClick(List<Gift> gifts, View view, int position) {
            // position comes from the touch listener and indexes the same gifts list the grid
            // adapter displays.
            Gift gift = gifts.get(position);
            // 彈窗詢問使用者是否確定送禮
            showConfirmDialog(gift);
        }
    }

    /**
     * Positive button runs confirmGift. The negative button adds no action of its own, so nothing
     * is sent. requireActivity throws if the fragment is detached.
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
        // Only the gift is passed on; the dialog and action arguments are not used.
        viewModel.selectGift(gift);
    }
}
