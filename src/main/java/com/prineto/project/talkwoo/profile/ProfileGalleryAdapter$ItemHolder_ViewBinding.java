/*
 * Binds the image, lock badge and video badge views of one gallery cell into an ItemHolder,
 * throwing an IllegalStateException if the cell layout lacks any of the three ids. unbind clears
 * those fields and the target, and throws if it is called a second time.
 */
package com.prineto.project.talkwoo.profile;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class ProfileGalleryAdapter$ItemHolder_ViewBinding implements Unbinder {
  public ProfileGalleryAdapter.ItemHolder target;

  @UiThread
  public ProfileGalleryAdapter$ItemHolder_ViewBinding(ProfileGalleryAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
    target.iv_lock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'iv_lock'", ImageView.class);
    target.iv_video = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'iv_video'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileGalleryAdapter.ItemHolder target = this.target;
    // target is nulled before the fields are cleared, so a repeated unbind is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_image = null;
    target.iv_lock = null;
    target.iv_video = null;
  }
}
