/*
 * Binds a ButtonHolder's row container and label to views found by id under the row root, and
 * clears them on unbind. The constructor fills both fields, and unbind nulls them and the target,
 * so a second unbind throws.
 */
package com.prineto.project.talkwoo.home.mypage;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class MyPageListAdapter$ButtonHolder_ViewBinding implements Unbinder {
  public MyPageListAdapter.ButtonHolder target;

  @UiThread
  public MyPageListAdapter$ButtonHolder_ViewBinding(MyPageListAdapter.ButtonHolder target,
      View source) {
    this.target = target;

    // The quoted text names the field in the exception thrown when this id is absent from source.
    // Note that the layout id and the field name differ here.
    target.layout_setting = Utils.findRequiredView(source, R.id.layout, "field 'layout_setting'");
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tv_label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPageListAdapter.ButtonHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_setting = null;
    target.tv_label = null;
  }
}
