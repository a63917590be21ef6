/*
 * Shows transaction lists in a tabbed pager. On view creation it reads the stored "gender_int"
 * preference and builds a "gain" page for every user, plus a "cost" page only when that value is
 * 1. It then hands the pages to an inner adapter and links the tab strip to the pager. The adapter
 * serves the prebuilt fragment list in order and supplies fixed titles for positions 0 and 1. The
 * views bound in onCreateView are released in onDestroyView.
 */
package com.prineto.project.talkwoo.home.mypage.info.transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;

import app.common.PrefsHelper;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TransactionPagerFragment extends Fragment {

    @BindView(R.id.viewPager)
    public ViewPager viewPager;
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;

    public Unbinder unbinder;

    public static TransactionPagerFragment newInstance() {
        return new TransactionPagerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.info_transaction_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // When the preference is unset it defaults to -1, which is not 1, so only the gain page is
        // built.
        int GENDER = (Integer) PrefsHelper.get(requireContext(), "gender_int", -1);

        List<Fragment> fragments = new ArrayList<>();
        List<String> fragmentData = new ArrayList<>();
        fragmentData.add("gain");
        // only gender 1 gets the "cost" page
        if (1 == GENDER)
            fragmentData.add("cost");
        // Each key becomes one TransactionFragment in list order, so position 0 is always "gain"
        // and position 1, when present, is "cost"; getPageTitle relies on this order.
        for (int i = 0; i < fragmentData.size(); i++)
            fragments.add(TransactionFragment.newInstance(fragmentData.get(i)));

        // set pager
        viewPager.setAdapter(new TransactionPagerAdapter(getChildFragmentManager(), fragments));
        // Runs after the adapter is set, so the tabs are built from its count and page titles: one
        // tab when only gain exists, two when cost is added.
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound pager and tab layout; they are null from here until the next
        // onCreateView binds them again.
        unbinder.unbind();
    }

    /**
     * Serves a fixed list of page fragments, built once per onCreateView, through the child
     * fragment manager passed in, so the pages belong to this fragment rather than the activity.
     */
    public class TransactionPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;

        public TransactionPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the page order built in onCreateView; any position past 1 gets no
            // title.
            switch (position) {
                case 0:
                    return "獲得金幣";
                case 1:
                    return "付出金幣";
                default:
                    return null;
            }
        }
    }
}
