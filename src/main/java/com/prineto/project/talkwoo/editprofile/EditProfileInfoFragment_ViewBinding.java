/*
 * Binds the info fragment's views, puts the greeting and intro inputs, their counters and the
 * three tag labels into ordered lists, and routes the tag edit icon's click to
 * navigateToEditFavoriteTags. Every lookup here is required, so a missing id or a wrong view type
 * throws during binding. unbind nulls each bound field and removes the icon's listener, and it
 * throws if run twice.
 */
package com.prineto.project.talkwoo.editprofile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class EditProfileInfoFragment_ViewBinding implements Unbinder {
  public EditProfileInfoFragment target;

  /**
   * Kept only so that unbind can remove the icon's click listener.
   */
  public View editTagView;

  @UiThread
  public EditProfileInfoFragment_ViewBinding(final EditProfileInfoFragment target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    View view;
    view = Utils.findRequiredView(source, R.id.iv_edit_tag, "field 'iv_edit_tag' and method 'navigateToEditFavoriteTags'");
    target.iv_edit_tag = Utils.castView(view, R.id.iv_edit_tag, "field 'iv_edit_tag'", ImageView.class);
    editTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateToEditFavoriteTags();
      }
    });
    target.lltCoins = Utils.findRequiredViewAsType(source, R.id.lltCoins, "field 'lltCoins'", LinearLayoutCompat.class);
    target.switch_coins = Utils.findRequiredViewAsType(source, R.id.switch_coins, "field 'switch_coins'", SwitchCompat.class);
    // List order follows the argument order, which the fragment depends on: greeting, then intro.
    // Because the lookups are required, none is null, so the lists hold two, two and three views.
    target.editTexts = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.edit_greeting, "field 'editTexts'", EditText.class), 
        Utils.findRequiredViewAsType(source, R.id.edit_intro, "field 'editTexts'", EditText.class));
    target.textViews = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tv_greeting_limit, "field 'textViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_intro_limit, "field 'textViews'", TextView.class));
    target.tv_tags_list = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_first, "field 'tv_tags_list'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_second, "field 'tv_tags_list'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_third, "field 'tv_tags_list'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.iv_edit_tag = null;
    target.lltCoins = null;
    target.switch_coins = null;
    target.editTexts = null;
    target.textViews = null;
    target.tv_tags_list = null;

    // The tag icon's listener is removed last, after the fragment fields are nulled.
    editTagView.setOnClickListener(null);
    editTagView = null;
  }
}
