/*
 * Binds the call screen's views from a source view into a WebRtcCallActivity's fields by resource
 * id, and wires the hang-up and accept buttons to the activity's click handlers. The constructor
 * does every lookup and sets up both listeners at once. unbind later clears the same fields and
 * detaches both listeners, and it may run only once per binding.
 */
package com.prineto.project.talkwoo.call;

import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebRtcCallActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  public WebRtcCallActivity target;

  /**
   * Kept only so unbind can still detach the hang-up listener after the activity field has been
   * cleared.
   */
  public View hangUpView;

  /**
   * Plays the same role as hangUpView, for the accept button.
   */
  public View acceptView;

  @UiThread
  public WebRtcCallActivity_ViewBinding(final WebRtcCallActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception naming the field when the id is not found under
    // source. A layout missing any of these ids therefore makes construction fail instead of
    // leaving a null field behind.
    target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.tv_call_status_label = Utils.findRequiredViewAsType(source, R.id.tv_call_status_label, "field 'tv_call_status_label'", TextView.class);
    target.tv_call_rate = Utils.findRequiredViewAsType(source, R.id.tv_call_rate, "field 'tv_call_rate'", TextView.class);
    target.iv_dialing = Utils.findRequiredViewAsType(source, R.id.iv_dialing, "field 'iv_dialing'", ImageView.class);
    // The button is looked up once and used for both the typed field and the listener, so the
    // description names both uses.
    view = Utils.findRequiredView(source, R.id.ib_hang_up, "field 'ib_hang_up' and method 'onHangUpClick'");
    target.ib_hang_up = Utils.castView(view, R.id.ib_hang_up, "field 'ib_hang_up'", ImageButton.class);
    hangUpView = view;
    // The debouncing listener drops a click that arrives again before it re-enables, so a quick
    // double tap does not call onHangUpClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onHangUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_accept, "field 'ib_accept' and method 'onAcceptClick'");
    target.ib_accept = Utils.castView(view, R.id.ib_accept, "field 'ib_accept'", ImageButton.class);
    acceptView = view;
    // Debounced the same way, so a double tap cannot call onAcceptClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAcceptClick();
      }
    });
    target.cb_speaker = Utils.findRequiredViewAsType(source, R.id.cb_speaker, "field 'cb_speaker'", CheckBox.class);
    target.ib_open_camera = Utils.findRequiredViewAsType(source, R.id.ib_open_camera, "field 'ib_open_camera'", ImageButton.class);
    target.ib_switch_camera = Utils.findRequiredViewAsType(source, R.id.ib_switch_camera, "field 'ib_switch_camera'", ImageButton.class);
    target.ib_gift = Utils.findRequiredViewAsType(source, R.id.ib_gift, "field 'ib_gift'", ImageButton.class);
    target.layout_gift_hint = Utils.findRequiredView(source, R.id.layout_gift_hint, "field 'layout_gift_hint'");
    target.video_call_view = Utils.findRequiredViewAsType(source, R.id.video_call_view, "field 'video_call_view'", ViewStub.class);
    // The three favorite TextViews are stored in first, second, third order, matching their ids.
    target.tv_tags_list = Utils.arrayFilteringNull(new TextView[]{
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_first, "field 'tv_tags_list'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_second, "field 'tv_tags_list'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_third, "field 'tv_tags_list'", TextView.class)});
  }

  @Override
  @CallSuper
  public void unbind() {
    WebRtcCallActivity target = this.target;
    // A second unbind throws instead of silently doing nothing, because the first one cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_photo = null;
    target.tv_nickname = null;
    target.tv_call_status_label = null;
    target.tv_call_rate = null;
    target.iv_dialing = null;
    target.ib_hang_up = null;
    target.ib_accept = null;
    target.cb_speaker = null;
    target.ib_open_camera = null;
    target.ib_switch_camera = null;
    target.ib_gift = null;
    target.layout_gift_hint = null;
    target.video_call_view = null;
    target.tv_tags_list = null;

    // The anonymous listeners hold the activity, so removing them stops the buttons from keeping
    // it reachable after unbinding.
    hangUpView.setOnClickListener(null);
    hangUpView = null;
    acceptView.setOnClickListener(null);
    acceptView = null;
  }
}
