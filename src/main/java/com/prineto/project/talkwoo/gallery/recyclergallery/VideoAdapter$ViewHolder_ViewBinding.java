/*
 * Fills a VideoAdapter.ViewHolder from its item view. The constructor looks up the thumbnail,
 * player view, spinner and the two no-audio views by id and assigns them to the holder's public
 * fields. unbind sets all five back to null.
 */
package com.prineto.project.talkwoo.gallery.recyclergallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.views.foretree.media.SimpleGLTextureView;

import butterknife.internal.Utils;

public class VideoAdapter$ViewHolder_ViewBinding implements Unbinder {
  public VideoAdapter.ViewHolder target;

  @UiThread
  public VideoAdapter$ViewHolder_ViewBinding(VideoAdapter.ViewHolder target, View source) {
    this.target = target;

    // Every lookup is required. An item layout lacking any of these ids, or using another view
    // type for one, throws here with the field's name.
    target.iv_thumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail, "field 'iv_thumbnail'", ImageView.class);
    target.play_view = Utils.findRequiredViewAsType(source, R.id.play_view, "field 'play_view'", SimpleGLTextureView.class);
    target.pb_loading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pb_loading'", ProgressBar.class);
    target.tv_no_audio = Utils.findRequiredViewAsType(source, R.id.tv_no_audio, "field 'tv_no_audio'", TextView.class);
    target.iv_no_audio = Utils.findRequiredViewAsType(source, R.id.iv_no_audio, "field 'iv_no_audio'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoAdapter.ViewHolder target = this.target;
    // A second unbind throws because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_thumbnail = null;
    target.play_view = null;
    target.pb_loading = null;
    target.tv_no_audio = null;
    target.iv_no_audio = null;
  }
}
