/*
 * Assigns the fragment's three required views on construction and nulls them on unbind. The target
 * is cleared first, so a second unbind throws IllegalStateException.
 */
package com.prineto.project.talkwoo.quickbilling;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class QuickBillingFragment_ViewBinding implements Unbinder {
  public QuickBillingFragment target;

  @UiThread
  public QuickBillingFragment_ViewBinding(QuickBillingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted field name appears in that error.
    target.tab_layout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tab_layout'", TabLayout.class);
    target.tv_subtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tv_subtitle'", TextView.class);
    target.rv_product = Utils.findRequiredViewAsType(source, R.id.rv_product, "field 'rv_product'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    QuickBillingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tab_layout = null;
    target.tv_subtitle = null;
    target.rv_product = null;
  }
}
