/*
 * Binds EditProfileFragment's views and resources. The constructor finds each required view by id
 * in the inflated layout and stores it in the fragment's public fields. It attaches debounced
 * click listeners that call editVoiceIntro, editPhoto and onUpdateClick. It also resolves the
 * dimmed colour and the back-arrow drawable. unbind reverses this once, nulling the fields and
 * removing the listeners.
 */
package com.prineto.project.talkwoo.editprofile;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;

public class EditProfileFragment_ViewBinding implements Unbinder {
  public EditProfileFragment target;

  /**
   * These views are kept apart from the fragment's fields so unbind can still remove their
   * listeners after those fields are nulled.
   */
  public View micView;

  public View avatarView;

  public View updateView;

  @UiThread
  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws; the description string names the field, and
    // the method where there is one, in that error.
    target.iv_header_background = Utils.findRequiredViewAsType(source, R.id.iv_header_background, "field 'iv_header_background'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_mic, "field 'iv_mic' and method 'editVoiceIntro'");
    target.iv_mic = Utils.castView(view, R.id.iv_mic, "field 'iv_mic'", ImageView.class);
    micView = view;
    // The debouncing listener drops extra clicks that arrive before the first has been handled, so
    // a double tap does not start two flows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editVoiceIntro();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar' and method 'editPhoto'");
    target.iv_avatar = Utils.castView(view, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editPhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btn_update' and method 'onUpdateClick'");
    target.btn_update = Utils.castView(view, R.id.btn_update, "field 'btn_update'", Button.class);
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpdateClick();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);

    // The colour and drawable are resolved from the layout's own context, so they follow its theme
    // and configuration.
    Context context = source.getContext();
    target.transparent_white_percent_50 = ContextCompat.getColor(context, R.color.transparent_white_percent_50);
    target.ic_navigate_before_24dp = ContextCompat.getDrawable(context, R.drawable.ic_navigate_before_24dp);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileFragment target = this.target;
    // The target is cleared before anything else, so a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_header_background = null;
    target.toolbar = null;
    target.toolbar_title = null;
    target.iv_mic = null;
    target.iv_avatar = null;
    target.btn_update = null;
    target.tabLayout = null;

    // Removing the listeners means the views no longer hold the anonymous classes that reference
    // the fragment.
    micView.setOnClickListener(null);
    micView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    updateView.setOnClickListener(null);
    updateView = null;
  }
}
