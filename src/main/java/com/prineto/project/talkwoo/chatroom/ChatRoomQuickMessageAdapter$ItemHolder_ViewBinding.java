/*
 * Looks up the required tv_quick_message TextView in an item view, assigns it to an ItemHolder,
 * and clears it again on unbind.
 */
package com.prineto.project.talkwoo.chatroom;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class ChatRoomQuickMessageAdapter$ItemHolder_ViewBinding implements Unbinder
{
  public ChatRoomQuickMessageAdapter.ItemHolder target;

  @UiThread
  public ChatRoomQuickMessageAdapter$ItemHolder_ViewBinding(ChatRoomQuickMessageAdapter.ItemHolder target, View source)
  {
    this.target = target;

    target.tv_quick_message = Utils.findRequiredViewAsType(source, R.id.tv_quick_message, "field 'tv_quick_message'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    ChatRoomQuickMessageAdapter.ItemHolder target = this.target;
    // Unbinding twice throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_quick_message = null;
  }
}
