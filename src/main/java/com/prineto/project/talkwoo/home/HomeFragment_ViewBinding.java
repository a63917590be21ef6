/*
 * Connects HomeFragment to its inflated layout. It looks up the required views, stores four of
 * them in the fragment's fields, and attaches debounced click listeners that call the fragment's
 * handlers. The fragment keeps this object and calls unbind from onDestroyView, which releases the
 * fields and the listeners.
 */
package com.prineto.project.talkwoo.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null target marks the binding as already
   * cleared.
   */
  public HomeFragment target;

  /**
   * These views are kept so that unbind can remove their listeners. The two clear-hint icons are
   * held only in this class, not in the fragment.
   */
  public View featureTipView;

  public View notifyHintView;

  public View clearNotifyHintView;

  public View privateHintView;

  public View clearPrivateHintView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the quoted description when an id is missing
    // from the layout, so every id listed here must exist.
    target.bottom_navigation_view = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_view, "field 'bottom_navigation_view'", BottomNavigationViewEx.class);
    view = Utils.findRequiredView(source, R.id.layout_feature_tip, "field 'layout_feature_tip' and method 'hideFeatureTip'");
    target.layout_feature_tip = view;
    featureTipView = view;
    // The debouncing listener drops a click that comes right after another, so a double tap runs
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideFeatureTip();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_private_hint, "field 'layout_private_hint' and method 'gotoPrivateSetting'");
    target.layout_private_hint = view;
    privateHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoPrivateSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_notify_hint, "field 'layout_notify_hint' and method 'gotoNotifySetting'");
    target.layout_notify_hint = view;
    notifyHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoNotifySetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_private_hint, "method 'clearPrivateHint'");
    clearPrivateHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearPrivateHint();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_notify_hint, "method 'clearNotifyHint'");
    clearNotifyHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearNotifyHint();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottom_navigation_view = null;
    target.layout_feature_tip = null;
    target.layout_private_hint = null;
    target.layout_notify_hint = null;

    // Each listener is removed before its reference is dropped, so the view stops calling into the
    // fragment.
    featureTipView.setOnClickListener(null);
    featureTipView = null;
    privateHintView.setOnClickListener(null);
    privateHintView = null;
    notifyHintView.setOnClickListener(null);
    notifyHintView = null;
    clearPrivateHintView.setOnClickListener(null);
    clearPrivateHintView = null;
    clearNotifyHintView.setOnClickListener(null);
    clearNotifyHintView = null;
  }
}
