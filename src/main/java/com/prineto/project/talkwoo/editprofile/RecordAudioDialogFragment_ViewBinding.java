/*
 * Connects RecordAudioDialogFragment's annotated fields and click methods to its inflated layout.
 * The constructor looks up each required view by id, assigns it to the target's field, and
 * attaches debounced click listeners that call play, submit and onRecordClick; the four drawables
 * are loaded from the source view's context. unbind undoes the view work once, nulling the view
 * fields and removing the three listeners, and throws on a second call; the drawable fields are
 * left set.
 */
package com.prineto.project.talkwoo.editprofile;

import android.content.Context;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class RecordAudioDialogFragment_ViewBinding implements Unbinder {
  public RecordAudioDialogFragment target;

  /**
   * Each of the three click views is kept so unbind can remove the listener from the same view it
   * was set on.
   */
  public View playClickView;

  public View updateClickView;

  public View recordClickView;

  @UiThread
  public RecordAudioDialogFragment_ViewBinding(final RecordAudioDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the quoted description names the field and
    // method in the error.
    view = Utils.findRequiredView(source, R.id.layout_play, "field 'layout_play' and method 'play'");
    target.layout_play = view;
    playClickView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before forwarding to the fragment
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_update, "field 'layout_update' and method 'submit'");
    target.layout_update = view;
    updateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.tv_play = Utils.findRequiredViewAsType(source, R.id.tv_play, "field 'tv_play'", TextView.class);
    target.timer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'timer'", Chronometer.class);
    view = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar' and method 'onRecordClick'");
    // The view is fetched once as a plain View for the click listener and then cast to ProgressBar
    // for the field.
    target.progressBar = Utils.castView(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    recordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordClick();
      }
    });
    target.iv_status_icon = Utils.findRequiredViewAsType(source, R.id.iv_status_icon, "field 'iv_status_icon'", ImageView.class);
    // Drawables are resolved through ContextCompat with the source view's context.
    Context context = source.getContext();
    target.ic_profile_sound_stop_normal = ContextCompat.getDrawable(context, R.drawable.ic_profile_sound_stop_normal);
    target.ic_play_circle_filled_black_24dp = ContextCompat.getDrawable(context, R.drawable.ic_play_circle_filled_black_24dp);
    target.ic_pause_circle_filled_black_24dp = ContextCompat.getDrawable(context, R.drawable.ic_pause_circle_filled_black_24dp);
    target.ic_profile_sound_mic_normal = ContextCompat.getDrawable(context, R.drawable.ic_profile_sound_mic_normal);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAudioDialogFragment target = this.target;
    // A second unbind throws, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_play = null;
    target.layout_update = null;
    target.iv_play = null;
    target.tv_play = null;
    target.timer = null;
    target.progressBar = null;
    target.iv_status_icon = null;

    // Removing the listeners drops the views' references to the fragment.
    playClickView.setOnClickListener(null);
    playClickView = null;
    updateClickView.setOnClickListener(null);
    updateClickView = null;
    recordClickView.setOnClickListener(null);
    recordClickView = null;
  }
}
