/*
 * Connects MatchCallFragment to its inflated layout. The constructor looks up each required view
 * by id, casts it into the fragment's fields, wires the hang-up click to hangUp and the speaker
 * toggle to onSpeakerEnable, and resolves the highlight colour. unbind reverses this exactly once,
 * nulling the fields and detaching both listeners.
 */
package com.prineto.project.talkwoo.match;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MatchCallFragment_ViewBinding implements Unbinder {
  public MatchCallFragment target;

  /**
   * The hang-up and speaker views are kept here so unbind can detach their listeners after the
   * fragment's fields are nulled.
   */
  public View hangUpView;

  public View speakerView;

  @UiThread
  public MatchCallFragment_ViewBinding(final MatchCallFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type, so the
    // layout must contain all six views.
    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_hang_up, "field 'iv_hang_up' and method 'hangUp'");
    target.iv_hang_up = Utils.castView(view, R.id.iv_hang_up, "field 'iv_hang_up'", ImageView.class);
    hangUpView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap calls hangUp
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.hangUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_speaker, "field 'cb_speaker' and method 'onSpeakerEnable'");
    target.cb_speaker = Utils.castView(view, R.id.cb_speaker, "field 'cb_speaker'", CheckBox.class);
    speakerView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onSpeakerEnable(button, checked);
      }
    });
    // The colour is read once from the view's context at bind time.
    target.barbie_pink = ContextCompat.getColor(source.getContext(), R.color.barbie_pink);
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchCallFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_image = null;
    target.tv_title = null;
    target.tv_description = null;
    target.tv_tip = null;
    target.iv_hang_up = null;
    target.cb_speaker = null;

    hangUpView.setOnClickListener(null);
    hangUpView = null;
    ((CompoundButton) speakerView).setOnCheckedChangeListener(null);
    speakerView = null;
  }
}
