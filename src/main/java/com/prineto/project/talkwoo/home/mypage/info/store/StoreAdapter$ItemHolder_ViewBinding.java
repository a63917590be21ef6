/*
 * Generated view binding for StoreAdapter.ItemHolder, filling the label, bonus and purchase button
 * fields from a row view and setting them to null on unbind. It runs from ItemHolder's constructor
 * through ButterKnife.bind, so a row layout that lacks any of the three ids fails as soon as the
 * holder is created.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class StoreAdapter$ItemHolder_ViewBinding implements Unbinder {
  public StoreAdapter.ItemHolder target;

  @UiThread
  public StoreAdapter$ItemHolder_ViewBinding(StoreAdapter.ItemHolder target, View source) {
    this.target = target;

    target.tv_label = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tv_label'", TextView.class);
    target.tv_bonus = Utils.findRequiredViewAsType(source, R.id.tv_bonus, "field 'tv_bonus'", TextView.class);
    target.btn_purchase = Utils.findRequiredViewAsType(source, R.id.btn_purchase, "field 'btn_purchase'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreAdapter.ItemHolder target = this.target;
    // Clearing target before the fields makes unbind single-use; a repeated call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_label = null;
    target.tv_bonus = null;
    target.btn_purchase = null;
  }
}
