/*
 * Wires GameHelpDialog's back icon. The constructor installs a debounced click listener that calls
 * onBackPressed, and unbind removes that listener again.
 */
package com.prineto.project.talkwoo.game;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GameHelpDialog_ViewBinding implements Unbinder {
  public GameHelpDialog target;

  public View backView;

  @UiThread
  public GameHelpDialog_ViewBinding(GameHelpDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackPressed'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws because the first call cleared target. This dialog has no bound view
    // fields, so only the listener is released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
