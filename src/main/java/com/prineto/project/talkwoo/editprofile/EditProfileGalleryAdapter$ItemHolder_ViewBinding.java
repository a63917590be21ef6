/*
 * Wires the four views of one gallery row into an ItemHolder and later clears them. The
 * constructor finds each id in the row's root view and stores the typed view on the holder. unbind
 * drops those references and the held target. It works only once, because a second call finds the
 * target already null and throws.
 */
package com.prineto.project.talkwoo.editprofile;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class EditProfileGalleryAdapter$ItemHolder_ViewBinding implements Unbinder {
  public EditProfileGalleryAdapter.ItemHolder target;

  @UiThread
  public EditProfileGalleryAdapter$ItemHolder_ViewBinding(EditProfileGalleryAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // A required lookup throws while binding if the row layout lacks the id or the view has
    // another type.
    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
    target.iv_action_select = Utils.findRequiredViewAsType(source, R.id.iv_action_select, "field 'iv_action_select'", ImageView.class);
    target.iv_video = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'iv_video'", ImageView.class);
    target.pb_upload = Utils.findRequiredViewAsType(source, R.id.pb_upload, "field 'pb_upload'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileGalleryAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_image = null;
    target.iv_action_select = null;
    target.iv_video = null;
    target.pb_upload = null;
  }
}
