/*
 * Connects MyPageFragment's annotated fields and click handlers to an inflated layout. Each view
 * is looked up by id and stored in the fragment, and where the fragment declares a click method it
 * gets a debounced listener that calls it. Views that carry a listener are also kept in this
 * binding's own fields so unbind can detach them. unbind may run once: it nulls the fragment's
 * view fields, removes each stored listener and forgets the views.
 */
package com.prineto.project.talkwoo.home.mypage;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyPageFragment_ViewBinding implements Unbinder {
  public MyPageFragment target;

  @UiThread
  public MyPageFragment_ViewBinding(final MyPageFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent. The description names both the field and the
    // method, so the error says what needed the view.
    view = Utils.findRequiredView(source, R.id.iv_photo, "field 'iv_photo' and method 'gotoProfileActivity'");
    target.iv_photo = Utils.castView(view, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    // Kept here because the fragment field alone would not let unbind remove this listener.
    photoView = view;
    // ButterKnife's debouncing listener drops clicks that arrive before its re-enable task has run
    // on the main thread, so a quick double tap starts one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.gotoProfileActivity();
      }
    });
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.iv_photo_bg = Utils.findRequiredViewAsType(source, R.id.iv_photo_bg, "field 'iv_photo_bg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_fans, "field 'tv_fans' and method 'clickItem'");
    target.tv_fans = Utils.castView(view, R.id.tv_fans, "field 'tv_fans'", TextView.class);
    fansView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        // The clicked view is passed on so clickItem can switch on its id, and every row handled
        // by clickItem is forwarded the same way.
        target.clickItem(source);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_follows, "field 'tv_follows' and method 'clickItem'");
    target.tv_follows = Utils.castView(view, R.id.tv_follows, "field 'tv_follows'", TextView.class);
    followsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.clickItem(source);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_store, "field 'container_store' and method 'clickItem'");
    // Container fields are declared as plain View, so no cast is needed.
    target.container_store = view;
    storeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.clickItem(source);
      }
    });
    // Fields without a click method are looked up and cast in one step and get no listener.
    target.tv_store_points = Utils.findRequiredViewAsType(source, R.id.tv_store_points, "field 'tv_store_points'", TextView.class);
    view = Utils.findRequiredView(source, R.id.container_benefit, "field 'container_benefit' and method 'clickItem'");
    target.container_benefit = view;
    benefitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.clickItem(source);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_video_call, "field 'container_video_call' and method 'clickItem'");
    target.container_video_call = view;
    videoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.clickItem(source);
      }
    });
    target.switch_call_notifications = Utils.findRequiredViewAsType(source, R.id.switch_call_notifications, "field 'switch_call_notifications'", Switch.class);
    target.switch_video_call = Utils.findRequiredViewAsType(source, R.id.switch_video_call, "field 'switch_video_call'", Switch.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btn_update' and method 'clickItem'");
    // unbind later sets this field to null, which is why checkForUpdate checks it before use.
    target.btn_update = Utils.castView(view, R.id.btn_update, "field 'btn_update'", Button.class);
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.clickItem(source);
      }
    });
    // iv_edit and iv_share have no fragment field, so only their listeners are bound.
    view = Utils.findRequiredView(source, R.id.iv_edit, "method 'gotoEditProfileActivity'");
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.gotoEditProfileActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "method 'onShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onShare();
      }
    });
    // These rows likewise get only a listener, which routes to clickItem.
    view = Utils.findRequiredView(source, R.id.container_trading_record, "method 'clickItem'");
    tradingRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.clickItem(source);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_call_notifications, "method 'clickItem'");
    callNotificationsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.clickItem(source);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_more_settings, "method 'clickItem'");
    moreSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.clickItem(source);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_about, "method 'clickItem'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.clickItem(source);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_support, "method 'clickItem'");
    supportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.clickItem(source);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPageFragment target = this.target;
    // Nulling target first means a second call throws here rather than clearing everything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields stay null until a new binding is created in the next
    // onCreateView.
    target.iv_photo = null;
    target.tv_nickname = null;
    target.iv_photo_bg = null;
    target.tv_fans = null;
    target.tv_follows = null;
    target.container_store = null;
    target.tv_store_points = null;
    target.container_benefit = null;
    target.container_video_call = null;
    target.switch_call_notifications = null;
    target.switch_video_call = null;
    target.tv_version = null;
    target.btn_update = null;

    // Each stored view loses its listener, so the anonymous listeners, which hold the fragment,
    // can no longer be reached through the view tree.
    photoView.setOnClickListener(null);
    photoView = null;
    fansView.setOnClickListener(null);
    fansView = null;
    followsView.setOnClickListener(null);
    followsView = null;
    storeView.setOnClickListener(null);
    storeView = null;
    benefitView.setOnClickListener(null);
    benefitView = null;
    videoCallView.setOnClickListener(null);
    videoCallView = null;
    updateView.setOnClickListener(null);
    updateView = null;
    editView.setOnClickListener(null);
    editView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    tradingRecordView.setOnClickListener(null);
    tradingRecordView = null;
    callNotificationsView.setOnClickListener(null);
    callNotificationsView = null;
    moreSettingsView.setOnClickListener(null);
    moreSettingsView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    supportView.setOnClickListener(null);
    supportView = null;
  }

  /**
   * These views hold click listeners and are kept only so unbind can detach them. They are null
   * once unbind has run.
   */
  public View photoView;
  public View fansView;
  public View followsView;
  public View storeView;
  public View benefitView;
  public View videoCallView;
  public View updateView;
  public View editView;
  public View shareView;
  public View tradingRecordView;
  public View callNotificationsView;
  public View moreSettingsView;
  public View aboutView;
  public View supportView;
}
