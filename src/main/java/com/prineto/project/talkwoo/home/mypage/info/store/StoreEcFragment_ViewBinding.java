/*
 * Generated view binding for StoreEcFragment: it binds rv_store from the fragment's view when
 * onCreateView calls ButterKnife.bind, and sets it to null in unbind, which onDestroyView calls.
 * The lookup is required, so a layout without rv_store fails at bind time.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class StoreEcFragment_ViewBinding implements Unbinder {
  public StoreEcFragment target;

  @UiThread
  public StoreEcFragment_ViewBinding(StoreEcFragment target, View source) {
    this.target = target;

    target.rv_store = Utils.findRequiredViewAsType(source, R.id.rv_store, "field 'rv_store'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreEcFragment target = this.target;
    // target is cleared first, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_store = null;
  }
}
