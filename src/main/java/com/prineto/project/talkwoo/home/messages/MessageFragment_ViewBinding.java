/*
 * Binds the messages fragment's optional list, two clickable text views and a colour from the
 * inflated layout, and routes taps on the text views to fragment methods. unbind, which may run
 * once, clears the fields and detaches the listeners.
 */
package com.prineto.project.talkwoo.home.messages;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class MessageFragment_ViewBinding implements Unbinder {
  public MessageFragment target;

  @UiThread
  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    this.target = target;

    // This is an optional lookup, so if the layout has no rv_messages the field is set to null
    // instead of throwing.
    target.rv_messages = Utils.findOptionalViewAsType(source, R.id.rv_messages, "field 'rv_messages'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_message_rate, "method 'navigateToBenefit'");
    target.tv_message_rate = Utils.castView(view, R.id.tv_message_rate, "field 'tv_message_rate'", TextView.class);
    // The view is kept in this binding so unbind can remove its click listener, because the
    // fragment field alone is cleared without detaching it.
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.navigateToBenefit();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mass_message, "method 'toChatRoom'");
    target.tv_mass_message = Utils.castView(view, R.id.tv_mass_message, "field 'tv_mass_message'", TextView.class);
    massMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.toChatRoom();
      }
    });

    Context context = source.getContext();
    // The colour is resolved once from the source view's context. Since it is a plain int, unbind
    // leaves it in place.
    target.tangerine = ContextCompat.getColor(context, R.color.tangerine);
  }

  @Override
  public void unbind() {
    MessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_messages = null;
    target.tv_message_rate = null;
    target.tv_mass_message = null;

    // Detaching the listeners drops the anonymous classes, which hold the fragment, from the view
    // tree.
    rateView.setOnClickListener(null);
    rateView = null;

    massMessageView.setOnClickListener(null);
    massMessageView = null;
  }

  public View rateView;
  public View massMessageView;
}
