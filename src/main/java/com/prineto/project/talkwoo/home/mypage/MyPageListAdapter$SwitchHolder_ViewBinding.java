/*
 * Fills a SwitchHolder's label and switch fields from views found by id under the row root, then
 * releases them in unbind. unbind can run once only, and a repeat call throws
 * IllegalStateException because the target is already null.
 */
package com.prineto.project.talkwoo.home.mypage;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class MyPageListAdapter$SwitchHolder_ViewBinding implements Unbinder {
  public MyPageListAdapter.SwitchHolder target;

  @UiThread
  public MyPageListAdapter$SwitchHolder_ViewBinding(MyPageListAdapter.SwitchHolder target,
      View source) {
    this.target = target;

    target.tv_label = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tv_label'", TextView.class);
    // The typed lookup casts the found view to Switch and fails with an exception if the id is
    // missing or belongs to a view of another type.
    target.switch_btn = Utils.findRequiredViewAsType(source, R.id.switch_btn, "field 'switch_btn'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPageListAdapter.SwitchHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_label = null;
    target.switch_btn = null;
  }
}
