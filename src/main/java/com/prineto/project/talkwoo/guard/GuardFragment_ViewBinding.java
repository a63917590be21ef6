/*
 * Wires GuardFragment to its inflated layout: the constructor looks up each required view, stores
 * it in the fragment's fields, attaches debounced click listeners that call the fragment's
 * handlers, and loads the animation and color resources. unbind reverses this by nulling the view
 * fields and detaching every listener, and it may run only once per binding.
 */
package com.prineto.project.talkwoo.guard;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class GuardFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, which marks this binding as used up.
   */
  public GuardFragment target;

  /**
   * Each clickable view is kept here only so unbind can detach its listener.
   */
  public View viewIvAvatar;

  public View viewIvBack;

  public View viewIvRule;

  public View viewIbAdd;

  public View viewIbSub;

  public View viewBtnBid;

  /**
   * Binds the fragment to source; any missing id throws, and the description string names the
   * field or method in that error.
   */
  @UiThread
  public GuardFragment_ViewBinding(final GuardFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar' and method 'navigateToProfile'");
    target.iv_avatar = Utils.castView(view, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    viewIvAvatar = view;
    // Repeated rapid clicks are debounced before the fragment handler runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigateToProfile();
      }
    });
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.tv_timer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'tv_timer'", TextView.class);
    target.rv_successive_protector = Utils.findRequiredViewAsType(source, R.id.rv_successive_protector, "field 'rv_successive_protector'", RecyclerView.class);
    target.edit_bid = Utils.findRequiredViewAsType(source, R.id.edit_bid, "field 'edit_bid'", EditText.class);
    target.group_bid = Utils.findRequiredViewAsType(source, R.id.group_bid, "field 'group_bid'", Group.class);
    target.group_rule = Utils.findRequiredViewAsType(source, R.id.group_rule, "field 'group_rule'", Group.class);
    target.group_guard = Utils.findRequiredViewAsType(source, R.id.group_guard, "field 'group_guard'", Group.class);
    view = Utils.findRequiredView(source, R.id.iv_rule, "field 'iv_rule' and method 'navigateToRule'");
    target.iv_rule = Utils.castView(view, R.id.iv_rule, "field 'iv_rule'", ImageView.class);
    viewIvRule = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigateToRule();
      }
    });
    target.iv_guard_success = Utils.findRequiredViewAsType(source, R.id.iv_guard_success, "field 'iv_guard_success'", ImageView.class);
    // iv_back and the buttons below are bound only for clicks, with no matching field in the
    // fragment.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_add, "method 'onAddPoints'");
    viewIbAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddPoints();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_sub, "method 'onSubPoints'");
    viewIbSub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubPoints();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bid, "method 'onClickBid'");
    viewBtnBid = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBid();
      }
    });

    // Resources are resolved from the layout's context to fill the @BindAnim and @BindColor
    // fields.
    Context context = source.getContext();
    target.scale_out = AnimationUtils.loadAnimation(context, R.anim.scale_out);
    target.dark_gray = ContextCompat.getColor(context, R.color.dark_gray);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuardFragment target = this.target;
    // A second unbind throws instead of clearing views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_nickname = null;
    target.tv_timer = null;
    target.rv_successive_protector = null;
    target.edit_bid = null;
    target.group_bid = null;
    target.group_rule = null;
    target.group_guard = null;
    target.iv_rule = null;
    target.iv_guard_success = null;

    // Detaching the listeners stops these views from calling back into the fragment after it has
    // let them go.
    viewIvAvatar.setOnClickListener(null);
    viewIvAvatar = null;
    viewIvRule.setOnClickListener(null);
    viewIvRule = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIbAdd.setOnClickListener(null);
    viewIbAdd = null;
    viewIbSub.setOnClickListener(null);
    viewIbSub = null;
    viewBtnBid.setOnClickListener(null);
    viewBtnBid = null;
  }
}
