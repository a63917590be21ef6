/*
 * Connects a ProfileFragment to the views of its inflated layout. The constructor looks up each
 * required view by id, stores it in a fragment field, attaches click listeners that forward to the
 * fragment's handlers, and loads colors and drawables from the layout's context. The five
 * clickable views are also kept in this object so that unbind can detach their listeners. unbind
 * must run once, after the views are no longer used; it clears every field it set, and a second
 * call throws.
 */
package com.prineto.project.talkwoo.profile;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.prineto.project.talkwoo.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  public ProfileFragment target;

  /**
   * Kept only so that unbind can remove the click listener; the fragment holds its own typed
   * reference.
   */
  public View cbFollowView;

  public View shareView;

  public View playView;

  public View avatarView;

  public View guardAvatarView;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException that names the quoted field when the
    // id is missing from the layout, so every id listed here must exist in the fragment's layout.
    target.group_call_rate = Utils.findRequiredViewAsType(source, R.id.group_call_rate, "field 'group_call_rate'", Group.class);
    target.group_guard = Utils.findRequiredViewAsType(source, R.id.group_guard, "field 'group_guard'", Group.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.tv_call_voice_rate = Utils.findRequiredViewAsType(source, R.id.tv_call_voice_rate, "field 'tv_call_voice_rate'", TextView.class);
    target.tv_call_video_rate = Utils.findRequiredViewAsType(source, R.id.tv_call_video_rate, "field 'tv_call_video_rate'", TextView.class);
    target.tv_message_rate = Utils.findRequiredViewAsType(source, R.id.tv_message_rate, "field 'tv_message_rate'", TextView.class);
    // For clickable views the lookup and the cast are separate steps, so the same untyped view can
    // be stored for unbind and also cast into the fragment's typed field.
    view = Utils.findRequiredView(source, R.id.cb_follow, "field 'cb_follow' and method 'like'");
    target.cb_follow = Utils.castView(view, R.id.cb_follow, "field 'cb_follow'", CheckBox.class);
    this.cbFollowView = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread runs the re-enable
    // step it posts after a handled click, so a quick burst of taps calls like once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on because like takes a View argument; the other handlers
        // take none.
        target.like(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'iv_share' and method 'onShare'");
    target.iv_share = Utils.castView(view, R.id.iv_share, "field 'iv_share'", ImageView.class);
    this.shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'clickVoiceIntro'");
    target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
    this.playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickVoiceIntro();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.profile_call_nav = Utils.findRequiredViewAsType(source, R.id.profile_call_nav, "field 'profile_call_nav'", BottomNavigationViewEx.class);
    target.iv_header_background = Utils.findRequiredViewAsType(source, R.id.iv_header_background, "field 'iv_header_background'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar' and method 'showFullscreenImage'");
    target.iv_avatar = Utils.castView(view, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    this.avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFullscreenImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_guard_avatar, "field 'iv_guard_avatar' and method 'showGuard'");
    target.iv_guard_avatar = Utils.castView(view, R.id.iv_guard_avatar, "field 'iv_guard_avatar'", ImageView.class);
    this.guardAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGuard();
      }
    });
    // Colors and drawables come from the layout's context, so they follow that context's theme and
    // configuration.
    Context context = source.getContext();
    target.transparent_white_percent_50 = ContextCompat.getColor(context, R.color.transparent_white_percent_50);
    target.greyish = ContextCompat.getColorStateList(context, R.color.greyish);
    target.ic_navigate_before_24dp = ContextCompat.getDrawable(context, R.drawable.ic_navigate_before_24dp);
    target.ic_phone = ContextCompat.getDrawable(context, R.drawable.ic_phone);
    target.ic_facetime = ContextCompat.getDrawable(context, R.drawable.ic_facetime);
    target.ic_message = ContextCompat.getDrawable(context, R.drawable.ic_message);
    target.ic_volume_up = ContextCompat.getDrawable(context, R.drawable.ic_volume_up);
    target.ic_volume_mute = ContextCompat.getDrawable(context, R.drawable.ic_volume_mute);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // Guards against a double unbind; target is cleared before the fields, so any later call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.group_call_rate = null;
    target.group_guard = null;
    target.toolbar = null;
    target.toolbar_title = null;
    target.tv_call_voice_rate = null;
    target.tv_call_video_rate = null;
    target.tv_message_rate = null;
    target.cb_follow = null;
    target.iv_share = null;
    target.iv_play = null;
    target.tabLayout = null;
    target.profile_call_nav = null;
    target.iv_header_background = null;
    target.iv_avatar = null;
    target.iv_guard_avatar = null;

    // Removing the listeners drops the views' references to the listener objects, which hold the
    // fragment.
    cbFollowView.setOnClickListener(null);
    cbFollowView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    playView.setOnClickListener(null);
    playView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    guardAvatarView.setOnClickListener(null);
    guardAvatarView = null;
  }
}
