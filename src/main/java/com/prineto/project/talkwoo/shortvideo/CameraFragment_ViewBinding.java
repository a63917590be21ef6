/*
 * Binds CameraFragment's preview frame, record progress bar, stop icon and switch-camera icon from
 * the given root view. Clicks on the progress bar go to onRecordClick and clicks on the switch
 * icon go to switchCamera. Both views are kept so unbind can detach their listeners after nulling
 * the fragment's fields.
 */
package com.prineto.project.talkwoo.shortvideo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class CameraFragment_ViewBinding implements Unbinder {
  public CameraFragment target;

  /**
   * Kept only so unbind can remove the click listener set on it.
   */
  public View recordVideoView;

  public View switchCameraView;

  @UiThread
  public CameraFragment_ViewBinding(final CameraFragment target, View source) {
    this.target = target;

    View view;
    target.camera_preview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'camera_preview'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.pb_record_video, "field 'pb_record_video' and method 'onRecordClick'");
    target.pb_record_video = Utils.castView(view, R.id.pb_record_video, "field 'pb_record_video'", ProgressBar.class);
    recordVideoView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap does not start
    // and then stop recording at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordClick();
      }
    });
    target.iv_stop = Utils.findRequiredViewAsType(source, R.id.iv_stop, "field 'iv_stop'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_switch_camera, "field 'iv_switch_camera' and method 'switchCamera'");
    target.iv_switch_camera = Utils.castView(view, R.id.iv_switch_camera, "field 'iv_switch_camera'", ImageView.class);
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraFragment target = this.target;
    // A second unbind finds target null and throws, so bindings clear only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.camera_preview = null;
    target.pb_record_video = null;
    target.iv_stop = null;
    target.iv_switch_camera = null;

    recordVideoView.setOnClickListener(null);
    recordVideoView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
  }
}
