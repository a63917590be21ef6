/*
 * Binds the record button, its time group and the countdown text into an AudioRecordFragment.
 * Every touch on the button is forwarded to onRecordPress, whose return value decides whether the
 * event is consumed. unbind clears these fields and the touch listener, and it throws if called
 * again.
 */
package com.prineto.project.talkwoo.chatroom;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class AudioRecordFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  public AudioRecordFragment target;

  /**
   * Kept so unbind can remove the touch listener after target is cleared, since the listener holds
   * the fragment.
   */
  public View recorderView;

  /**
   * The lint suppression covers a touch listener that never calls performClick.
   */
  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public AudioRecordFragment_ViewBinding(final AudioRecordFragment target, View source) {
    this.target = target;

    View view;
    // The button is looked up once and serves both the typed field and the touch listener. A
    // missing id fails with this description.
    view = Utils.findRequiredView(source, R.id.ib_recorder, "field 'ib_recorder' and method 'onRecordPress'");
    target.ib_recorder = Utils.castView(view, R.id.ib_recorder, "field 'ib_recorder'", ImageButton.class);
    recorderView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onRecordPress(touchedView, event);
      }
    });
    target.gp_record_time = Utils.findRequiredViewAsType(source, R.id.gp_record_time, "field 'gp_record_time'", Group.class);
    target.tv_count_down_timer = Utils.findRequiredViewAsType(source, R.id.tv_count_down_timer, "field 'tv_count_down_timer'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRecordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ib_recorder = null;
    target.gp_record_time = null;
    target.tv_count_down_timer = null;

    recorderView.setOnTouchListener(null);
    recorderView = null;
  }
}
