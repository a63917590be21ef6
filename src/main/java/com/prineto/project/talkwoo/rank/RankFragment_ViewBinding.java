/*
 * Looks up the fragment's required ViewPager and TabLayout and assigns them. Unbind nulls both
 * along with the target, so a second call throws IllegalStateException.
 */
package com.prineto.project.talkwoo.rank;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class RankFragment_ViewBinding implements Unbinder {
  public RankFragment target;

  @UiThread
  public RankFragment_ViewBinding(RankFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type throws here during binding, naming the field in the
    // message.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    RankFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
