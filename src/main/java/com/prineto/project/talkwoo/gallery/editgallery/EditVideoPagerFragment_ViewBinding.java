/*
 * Connects EditVideoPagerFragment to its inflated view. The constructor looks up the player view,
 * thumbnail and spinner by id and stores them in the fragment's public fields, and unbind clears
 * those references again.
 */
package com.prineto.project.talkwoo.gallery.editgallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.views.foretree.media.SimpleGLTextureView;

import butterknife.internal.Utils;

public class EditVideoPagerFragment_ViewBinding implements Unbinder {
  public EditVideoPagerFragment target;

  @UiThread
  public EditVideoPagerFragment_ViewBinding(EditVideoPagerFragment target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, if the id is missing from the layout or the
    // view has a different type.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.play_view, "field 'playerView'", SimpleGLTextureView.class);
    target.iv_thumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail, "field 'iv_thumbnail'", ImageView.class);
    target.pb_loading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pb_loading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditVideoPagerFragment target = this.target;
    // A second unbind throws because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerView = null;
    target.iv_thumbnail = null;
    target.pb_loading = null;
  }
}
