/*
 * Connects StartFragment's three view fields to its layout and forwards clicks on the agree button
 * to onClick, undoing both in unbind.
 */
package com.prineto.project.talkwoo.start;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StartFragment_ViewBinding implements Unbinder {
  private StartFragment target;

  /**
   * Kept so unbind can still remove the click listener after the button field has been nulled.
   */
  private View btnAgreeView;

  @UiThread
  public StartFragment_ViewBinding(final StartFragment target, View source) {
    this.target = target;

    target.tv_platform_policy = Utils.findRequiredViewAsType(source, R.id.tv_platform_policy, "field 'tv_platform_policy'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_agree, "field 'btn_agree' and method 'onClick'");
    target.btn_agree = Utils.castView(view, R.id.btn_agree, "field 'btn_agree'", Button.class);
    btnAgreeView = view;
    // DebouncingOnClickListener ignores further clicks until a posted reset re-enables it, so a
    // quick double tap starts registration only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.tv_start_title = Utils.findRequiredViewAsType(source, R.id.tv_start_title, "field 'tv_start_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartFragment target = this.target;
    // A repeated unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_platform_policy = null;
    target.btn_agree = null;
    target.tv_start_title = null;

    // Removing the listener stops the button from calling back into the fragment after unbinding.
    btnAgreeView.setOnClickListener(null);
    btnAgreeView = null;
  }
}
