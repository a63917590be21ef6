package com.prineto.project.talkwoo.start;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import f.c.b;
import f.c.c_2;

/**
 * Binds StartFragment's three views and routes btn_agree clicks to onClick().
 */
public class StartFragment_ViewBinding implements Unbinder {
  private StartFragment target;

  private View btnAgreeView;

  @UiThread
  public StartFragment_ViewBinding(final StartFragment target, View source) {
    this.target = target;

    target.tv_platform_policy = c_2.f(source, R.id.tv_platform_policy, "field 'tv_platform_policy'", TextView.class);
    View view;
    view = c_2.e(source, R.id.btn_agree, "field 'btn_agree' and method 'onClick'");
    target.btn_agree = c_2.c(view, R.id.btn_agree, "field 'btn_agree'", Button.class);
    // The button view is kept so unbind can remove its click listener.
    btnAgreeView = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View p0) {
        target.onClick();
      }
    });
    target.tv_start_title = c_2.f(source, R.id.tv_start_title, "field 'tv_start_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartFragment target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_platform_policy = null;
    target.btn_agree = null;
    target.tv_start_title = null;

    // Removing the listener drops the anonymous listener's reference to the fragment.
    btnAgreeView.setOnClickListener(null);
    btnAgreeView = null;
  }
}
