/*
 * Binds each view field of a MatchHomeFragment to its view in the given layout and wires the main
 * text's click to clickToStartMatch; unbind clears them all again. Utils.findRequiredView and
 * findRequiredViewAsType throw an exception naming the field when an id is absent or the view has
 * the wrong type, so the layout must contain all ten ids.
 */
package com.prineto.project.talkwoo.match;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.views.StrokeTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MatchHomeFragment_ViewBinding implements Unbinder {
  public MatchHomeFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's field is nulled.
   */
  public View mainTextView;

  @UiThread
  public MatchHomeFragment_ViewBinding(final MatchHomeFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_slogan = Utils.findRequiredViewAsType(source, R.id.tv_slogan, "field 'tv_slogan'", TextView.class);
    target.layout_recent_match = Utils.findRequiredView(source, R.id.layout_recent_match, "field 'layout_recent_match'");
    target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.cb_follow = Utils.findRequiredViewAsType(source, R.id.cb_follow, "field 'cb_follow'", CheckBox.class);
    target.iv_main_image = Utils.findRequiredViewAsType(source, R.id.iv_main_image, "field 'iv_main_image'", ImageView.class);
    // Looked up once and used both for the field cast and for the click listener.
    view = Utils.findRequiredView(source, R.id.tv_main_text, "field 'tv_main_text' and method 'clickToStartMatch'");
    target.tv_main_text = Utils.castView(view, R.id.tv_main_text, "field 'tv_main_text'", StrokeTextView.class);
    mainTextView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap does not launch the permission request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickToStartMatch();
      }
    });
    target.tv_open_hour = Utils.findRequiredViewAsType(source, R.id.tv_open_hour, "field 'tv_open_hour'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchHomeFragment target = this.target;
    // Clearing target first makes a second unbind fail with this exception instead of nulling
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tv_slogan = null;
    target.layout_recent_match = null;
    target.iv_photo = null;
    target.tv_nickname = null;
    target.cb_follow = null;
    target.iv_main_image = null;
    target.tv_main_text = null;
    target.tv_open_hour = null;
    target.divider = null;

    mainTextView.setOnClickListener(null);
    mainTextView = null;
  }
}
