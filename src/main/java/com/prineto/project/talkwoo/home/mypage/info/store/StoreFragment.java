/*
 * Hosts the store screen: one tab per product group, the user's diamond count and a
 * customer-service button. Once the view exists it gets a PurchaseViewModel scoped to this
 * fragment, observes its product groups, points and pending purchases, and requests the groups.
 * Each update to the groups rebuilds the pager through StorePagerAdapter, which picks an EC,
 * subscription or IAB page from each group's type. Points are reloaded on every resume and
 * whenever a pending purchase arrives, and each new count is shown through showDiamondCount.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.ProductResponse.ProductGroup;

import androidx.fragment.app.FragmentPagerAdapter;

import app.purchase.viewmodel.PurchaseViewModel;
import app.common.ActivityUtils;
import app.common.DateFormatter;
import app.di.ViewModelFactory;

import java.util.List;

import q.rorbin.badgeview.QBadgeView;

public class StoreFragment extends Fragment {

    @BindView(R.id.tabLayout)       public TabLayout tabLayout;
    @BindView(R.id.tv_my_diamond)   public TextView tv_my_diamond;
    @BindView(R.id.viewPager)       public ViewPager viewPager;

    /**
     * Index 0 holds the EC title, 1 the IAB title and 2 the subscription title, as
     * StorePagerAdapter.getPageTitle assumes; setupTabs compares against index 2.
     */
    @BindArray(R.array.store_page_titles) public String[] store_page_titles;

    public Unbinder unbinder;
    public PurchaseViewModel viewModel;

    public static StoreFragment newInstance() {
        return  new StoreFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_store_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewModelFactory factory = ViewModelFactory.getInstance();
        viewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);

        // Observers are tied to the view lifecycle owner, so they stop when the view is destroyed
        // and a recreated view subscribes again.
        viewModel.pendingPurchase.observe(getViewLifecycleOwner(), this::onPurchaseUpdated);
        viewModel.points.observe(getViewLifecycleOwner(), this::showDiamondCount);
        viewModel.productGroups.observe(getViewLifecycleOwner(), this::setupTabs);

        viewModel.fetchProductGroups(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the count each time the fragment returns to the foreground, for
        // example after EcWebActivity closes; viewModel is already set because onViewCreated runs
        // before onResume.
        viewModel.loadPoints();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void onPurchaseUpdated(Purchase purchase) {
        viewModel.loadPoints();
    }

    /**
     * EC, IAB, subscription
     */
    public final void setupTabs(List<ProductGroup> groups) {
        // Each call builds a new adapter on the child fragment manager, so the pages are child
        // fragments of this one. groups must not be empty: with no groups the last index is -1 and
        // getPageTitle fails.
        StorePagerAdapter adapter = new StorePagerAdapter(getChildFragmentManager(), groups);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // The last tab is selected and gets a "NEW" badge when it is the subscription tab.
        int tabPosition = adapter.getCount() - 1;
        String tabTitle = adapter.getPageTitle(tabPosition).toString();

        // Example: group types 1, 0, 2 give the tabs EC, IAB, subscription; the last index is 2
        // and its title equals store_page_titles[2], so tab 2 is selected and badged. Types 1, 0
        // end with IAB, so the pager stays on its first tab and no badge is drawn.
        if (tabTitle.equals(store_page_titles[2])) {
            viewPager.setCurrentItem(tabPosition);

            // The TabLayout's first child is the strip that holds one view per tab, in tab order,
            // so tabPosition picks out the tab's own view.
            ViewGroup group = (ViewGroup) tabLayout.getChildAt(0);
            View tabView = group.getChildAt(tabPosition);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setGradientType(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.RED);
            // The badge background is a red rectangle with 2dp corners, converted to pixels for
            // the current screen.
            drawable.setCornerRadius(DateFormatter.dpToPx(requireContext(), 2.0F));

            new QBadgeView(requireContext())
                .bindTarget(tabView)
                .setShowShadow(false)
                .setBadgeBackground(drawable)
                .setBadgePadding(6.0F, true)
                .setBadgeGravity(Gravity.CENTER_VERTICAL | Gravity.END)
                .setBadgeText("NEW");
        }
    }

    public final void showDiamondCount(int count) {
        tv_my_diamond.setText(DateFormatter.formatNumber(count));
    }

    @OnClick(R.id.btn_client_service)
    public void sendEmail() {
        ActivityUtils.sendEmail(requireActivity());
    }

    /**
     * Maps each ProductGroup to a page by its type. Type 1 gives EC and type 2 gives subscription,
     * and every other value falls back to IAB, for both the page and its title.
     */
    public class StorePagerAdapter extends FragmentPagerAdapter {

        public List<ProductGroup> groups;

        public StorePagerAdapter(FragmentManager fm, List<ProductGroup> groups) {
            super(fm);
            this.groups = groups;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page receives only its own group's products, passed through that page's
            // newInstance arguments.
            ProductGroup group = groups.get(position);
            int type = group.getType();

            switch (type) {
                case 1: return StoreEcFragment.newInstance(group.getProducts());
                case 2: return SubscriptionFragment.newInstance(group.getProducts());
                default: return StoreIabFragment.newInstance(group.getProducts());
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int type = groups.get(position).getType();

            switch (type) {
                case 1: return store_page_titles[0]; // EC
                case 2: return store_page_titles[2]; // subscription
                default: return store_page_titles[1]; // IAB
            }
        }
    }
}
