/*
 * Fills the six view fields of a call history row holder from the row's view, failing at bind time
 * if any id is missing from the layout or has another type. unbind clears them once so the holder
 * no longer points at the views, and a second call throws.
 */
package com.prineto.project.talkwoo.home.callhistory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class CallHistoryAdapter$ItemHolder_ViewBinding implements Unbinder {
  public CallHistoryAdapter.ItemHolder target;

  @UiThread
  public CallHistoryAdapter$ItemHolder_ViewBinding(CallHistoryAdapter.ItemHolder target, View source) {
    this.target = target;

    // These lookups run each time a holder is created, because ItemHolder binds itself in its
    // constructor.
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    target.iv_block = Utils.findRequiredViewAsType(source, R.id.iv_block, "field 'iv_block'", ImageView.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.iv_status = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'iv_status'", ImageView.class);
    target.tv_timestamp = Utils.findRequiredViewAsType(source, R.id.tv_timestamp, "field 'tv_timestamp'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallHistoryAdapter.ItemHolder target = this.target;
    // A null target marks a holder that is already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_nickname = null;
    target.iv_photo = null;
    target.iv_block = null;
    target.tv_type = null;
    target.iv_status = null;
    target.tv_timestamp = null;
  }
}
