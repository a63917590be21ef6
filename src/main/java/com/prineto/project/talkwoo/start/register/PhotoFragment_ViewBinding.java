/*
 * Connects PhotoFragment's annotated fields and click methods to views in an inflated layout, and
 * undoes that on unbind. The constructor looks up iv_photo and btn_photo_next, stores them in the
 * fragment and wires debounced clicks to selectImage and Onclick. unbind clears all of it and can
 * run only once.
 */
package com.prineto.project.talkwoo.start.register;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PhotoFragment_ViewBinding implements Unbinder {
  public PhotoFragment target;

  /**
   * Kept so unbind can detach the click listener after the fragment's own field has been nulled.
   */
  public View photoView;

  public View nextView;

  @UiThread
  public PhotoFragment_ViewBinding(final PhotoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming this field and method when the id is absent
    // from the layout.
    view = Utils.findRequiredView(source, R.id.iv_photo, "field 'iv_photo' and method 'selectImage'");
    target.iv_photo = Utils.castView(view, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    photoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_photo_next, "field 'btn_next' and method 'Onclick'");
    target.btn_next = Utils.castView(view, R.id.btn_photo_next, "field 'btn_next'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Onclick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoFragment target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_photo = null;
    target.btn_next = null;

    photoView.setOnClickListener(null);
    photoView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
