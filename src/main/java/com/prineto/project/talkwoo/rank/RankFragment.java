/*
 * Builds the ranking tabs from a config. The config LiveData of ConfigViewModel drives setupPages,
 * which makes one RankPagerFragment per shown board and attaches them to a ViewPager with titled
 * tabs. The first two boards always appear. The gift and unlock boards appear only when the config
 * enables them, and they always get the daily filter. Views are bound in onCreateView and unbound
 * in onDestroyView.
 */
package com.prineto.project.talkwoo.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Config;

import androidx.fragment.app.FragmentPagerAdapter;

import app.viewmodel.home.ConfigViewModel;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends Fragment {
  @BindView(R.id.viewPager) public ViewPager viewPager;
  @BindView(R.id.tabLayout) public TabLayout tabLayout;
  public Unbinder unbinder;
  public boolean firstLoad = true;
  public ConfigViewModel rankViewModel;

  /**
   * Example: with showGiftRank false and showUnlockRank true, the pages hold board types 0, 1 and
   * 3, so tab position 2 shows type 3.
   */
  public final void setupPages(boolean showDailyFilter, boolean showGiftRank, boolean showUnlockRank) {
    List<Fragment> fragments = new ArrayList<>();
    List<String> list_title = new ArrayList<>();

    list_title.add("甜心榜");
    fragments.add(RankPagerFragment.newInstance(0, showDailyFilter));

    list_title.add("帥帥榜");
    fragments.add(RankPagerFragment.newInstance(1, showDailyFilter));

    if (showGiftRank) {
      list_title.add("禮物榜");
      fragments.add(RankPagerFragment.newInstance(2, true));
    }

    if (showUnlockRank) {
      list_title.add("解鎖榜");
      fragments.add(RankPagerFragment.newInstance(3, true));
    }

    // Pages belong to this fragment's child manager, and every config emission installs a new
    // adapter.
    viewPager.setAdapter(
        new TabPagerAdapter(getChildFragmentManager(), fragments, list_title));
    // Three pages kept on each side covers all four possible pages from any tab.
    viewPager.setOffscreenPageLimit(3);
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override public View onCreateView(
      @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.rank_fragment, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The fragment can outlive its view, so the bound fields are dropped here.
    unbinder.unbind();
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    rankViewModel = new ViewModelProvider(this).get(ConfigViewModel.class);
    // Using the view lifecycle owner stops delivery after onDestroyView, when viewPager and
    // tabLayout have been unbound.
    rankViewModel.getConfig().observe(getViewLifecycleOwner(), this::applyConfig);
    rankViewModel.errorMessage.observe(getViewLifecycleOwner(), this::showToast);
  }

  private void applyConfig(Config config) {
    setupPages(config.showDailyFilter(), config.showGiftRank(), config.showUnlockRank());
  }

  private void showToast(String message) {
    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
  }

  public static RankFragment newInstance() {
    return new RankFragment();
  }

  /**
   * Serves pages and titles from parallel lists built in setupPages. getCount uses fragments while
   * titles are read by the same index, so the two lists must stay equal in length.
   */
  public class TabPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    public List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
      super(fm);
      this.fragments = fragments;
      this.titles = titles;
    }

    @Override public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }

    @Override public int getCount() {
      return fragments.size();
    }

    @Override public Fragment getItem(int position) {
      return fragments.get(position);
    }
  }
}
