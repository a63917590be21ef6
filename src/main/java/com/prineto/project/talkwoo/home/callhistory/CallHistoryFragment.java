/*
 * Hosts two CallHistoryPageFragment tabs, created with indices 0 and 1, in a ViewPager linked to a
 * TabLayout whose titles come from a string array resource. The view fields are bound in
 * onCreateView and released in onDestroyView.
 */
package com.prineto.project.talkwoo.home.callhistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryFragment extends Fragment {

  @BindView(R.id.viewPager)
  public ViewPager viewPager;
  @BindView(R.id.tabLayout)
  public TabLayout tabLayout;

  @BindArray(R.array.call_history_page_titles)
  public String[] call_history_page_titles;

  public Unbinder binding;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.call_history_fragment, container, false);
    binding = ButterKnife.bind(this, view);

    List<Fragment> fragments = new ArrayList<>();
    fragments.add(CallHistoryPageFragment.newInstance(0));
    fragments.add(CallHistoryPageFragment.newInstance(1));

    // The child fragment manager keeps the page fragments owned by this fragment rather than by
    // its activity.
    viewPager.setAdapter(new CallHistoryPagerAdapter(getChildFragmentManager(), fragments));
    // Linking after the adapter is set lets the tab layout build one tab per page using
    // getPageTitle.
    tabLayout.setupWithViewPager(viewPager);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    binding.unbind();
  }

  /**
   * Non-static so getPageTitle can read the outer fragment's title array.
   */
  public class CallHistoryPagerAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments;

    public CallHistoryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
      super(fm);
      this.fragments = fragments;
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // The title array needs at least as many entries as there are fragments (two here), or this
      // index throws.
      return call_history_page_titles[position];
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }
  }
}
