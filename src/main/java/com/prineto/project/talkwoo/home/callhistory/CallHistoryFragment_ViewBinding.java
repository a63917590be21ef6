/*
 * Binds a CallHistoryFragment's pager and tab layout from its view and loads the page title array
 * from the view's resources. unbind clears only the two view fields, once, and throws if repeated.
 */
package com.prineto.project.talkwoo.home.callhistory;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class CallHistoryFragment_ViewBinding implements Unbinder {
  public CallHistoryFragment target;

  @UiThread
  public CallHistoryFragment_ViewBinding(CallHistoryFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    Context context = source.getContext();
    // The title array is loaded at bind time, so it is ready before the pager adapter asks for
    // titles.
    target.call_history_page_titles = context.getResources().getStringArray(R.array.call_history_page_titles);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
