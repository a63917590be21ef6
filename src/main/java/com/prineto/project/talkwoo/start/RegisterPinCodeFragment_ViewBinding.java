/*
 * Connects RegisterPinCodeFragment's view fields to the views of its layout and releases them
 * again. The constructor looks up each id in source and assigns the cast view to the matching
 * field on the target. unbind nulls every field and forgets the target, so a second call throws.
 */
package com.prineto.project.talkwoo.start;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class RegisterPinCodeFragment_ViewBinding implements Unbinder {
  /**
   * Set only between binding and unbind; null afterwards marks the bindings as cleared.
   */
  private RegisterPinCodeFragment target;

  @UiThread
  public RegisterPinCodeFragment_ViewBinding(RegisterPinCodeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing or the
    // view has another type, so the layout and the field types must stay in step.
    target.phoneText = Utils.findRequiredViewAsType(source, R.id.register_pin_code_phone, "field 'phoneText'", TextView.class);
    target.countTimeText = Utils.findRequiredViewAsType(source, R.id.register_pin_code_count_time, "field 'countTimeText'", TextView.class);
    target.resend = Utils.findRequiredViewAsType(source, R.id.register_pin_code_resend, "field 'resend'", TextView.class);
    target.previousBtn = Utils.findRequiredViewAsType(source, R.id.register_pin_code_previous, "field 'previousBtn'", TextView.class);
    target.nextBtn = Utils.findRequiredViewAsType(source, R.id.register_pin_code_next, "field 'nextBtn'", TextView.class);
    target.pin1 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin1, "field 'pin1'", EditText.class);
    target.pin2 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin2, "field 'pin2'", EditText.class);
    target.pin3 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin3, "field 'pin3'", EditText.class);
    target.pin4 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin4, "field 'pin4'", EditText.class);
    target.pin5 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin5, "field 'pin5'", EditText.class);
    target.pin6 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin6, "field 'pin6'", EditText.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.register_pin_code_loading, "field 'loading'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterPinCodeFragment target = this.target;
    // A repeated unbind fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the fragment holds no references to views of the destroyed layout.
    target.phoneText = null;
    target.countTimeText = null;
    target.resend = null;
    target.previousBtn = null;
    target.nextBtn = null;
    target.pin1 = null;
    target.pin2 = null;
    target.pin3 = null;
    target.pin4 = null;
    target.pin5 = null;
    target.pin6 = null;
    target.loading = null;
  }
}
