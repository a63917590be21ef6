/*
 * Generated view binding for StoreFragment. The constructor fills the tab layout, diamond counter
 * and pager fields, sets a click listener on the customer-service button that calls sendEmail, and
 * loads the store_page_titles string array from the view's resources. unbind undoes the view
 * fields and removes the listener; the button is kept in sendEmailButton so that unbind can reach
 * it.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;

public class StoreFragment_ViewBinding implements Unbinder {
  public StoreFragment target;

  public View sendEmailButton;

  @UiThread
  public StoreFragment_ViewBinding(StoreFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.tv_my_diamond = Utils.findRequiredViewAsType(source, R.id.tv_my_diamond, "field 'tv_my_diamond'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_client_service, "method 'sendEmail'");
    sendEmailButton = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // calls sendEmail once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendEmail();
      }
    });
    Context context = source.getContext();
    target.store_page_titles = context.getResources().getStringArray(R.array.store_page_titles);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so unbind works only once and a second call throws.
    this.target = null;

    target.tabLayout = null;
    target.tv_my_diamond = null;
    target.viewPager = null;

    sendEmailButton.setOnClickListener(null);
    sendEmailButton = null;
  }
}
