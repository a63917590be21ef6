/*
 * Connects a BoardFragment to its inflated view. The constructor fills the fragment's view fields
 * and loads a string array and a drawable from resources. It also attaches click handlers on the
 * rank and search icons that call back into the fragment. It must run on the UI thread before the
 * fragment touches these fields. unbind reverses it once: it nulls the view fields and detaches
 * both click listeners, so the released view tree is no longer referenced.
 */
package com.prineto.project.talkwoo.home.board;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.views.AutoScrollViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoardFragment_ViewBinding implements Unbinder {
  public BoardFragment target;

  /**
   * Kept only so unbind can remove the click listener set on the rank icon.
   */
  public View viewIvRank;

  /**
   * The search icon has no field in the fragment, so this is the only reference to it, and it is
   * held for unbinding.
   */
  public View viewIvSearch;

  @UiThread
  public BoardFragment_ViewBinding(BoardFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from the layout or the view has another
    // type, so a layout change shows up here at bind time.
    target.iv_float_button = Utils.findRequiredViewAsType(source, R.id.iv_float_button, "field 'iv_float_button'", ImageView.class);
    target.iv_match_entrance = Utils.findRequiredViewAsType(source, R.id.iv_match_entrance, "field 'iv_match_entrance'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.vp_banner = Utils.findRequiredViewAsType(source, R.id.vp_banner, "field 'vp_banner'", AutoScrollViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_rank, "field 'iv_rank' and method 'navigateToRank'");
    target.iv_rank = Utils.castView(view, R.id.iv_rank, "field 'iv_rank'", ImageView.class);
    viewIvRank = view;
    // The debouncing listener filters out rapid repeated taps, so a double tap calls
    // navigateToRank only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigateToRank();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'search'");
    viewIvSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.search();
      }
    });
    Context context = source.getContext();
    target.board_page_titles = context.getResources().getStringArray(R.array.board_page_titles);
    target.bg_banner_default_pink = ContextCompat.getDrawable(context, R.drawable.bg_banner_default_green);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoardFragment target = this.target;
    // A second unbind is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_float_button = null;
    target.iv_match_entrance = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.vp_banner = null;
    target.iv_rank = null;

    viewIvRank.setOnClickListener(null);
    viewIvRank = null;
    viewIvSearch.setOnClickListener(null);
    viewIvSearch = null;
  }
}
