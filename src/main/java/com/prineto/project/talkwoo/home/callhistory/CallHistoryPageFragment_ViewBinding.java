/*
 * Looks up the call-history list, progress bar and empty-state view in an inflated layout, stores
 * them in the fragment's fields, and clears those fields again on unbind.
 */
package com.prineto.project.talkwoo.home.callhistory;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class CallHistoryPageFragment_ViewBinding implements Unbinder {
  public CallHistoryPageFragment target;

  @UiThread
  public CallHistoryPageFragment_ViewBinding(CallHistoryPageFragment target, View source) {
    this.target = target;

    // A required lookup throws, naming the quoted field, if the id is absent from the layout, so
    // the layout must contain all three ids.
    target.rv_call_history = Utils.findRequiredViewAsType(source, R.id.rv_call_history, "field 'rv_call_history'", RecyclerView.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.layout_no_data = Utils.findRequiredView(source, R.id.layout_no_data, "field 'layout_no_data'");
  }

  @CallSuper
  @Override
  public void unbind() {
    CallHistoryPageFragment target = this.target;
    // Because target is nulled just below, a second unbind fails here instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_call_history = null;
    target.progress_bar = null;
    target.layout_no_data = null;
  }
}
