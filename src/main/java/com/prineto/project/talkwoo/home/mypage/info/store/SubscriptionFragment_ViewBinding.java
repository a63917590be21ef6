/*
 * Binds SubscriptionFragment's list, title and hint views from the inflated layout, throwing if an
 * id is missing or has the wrong type. unbind nulls those three fields; it runs once and throws on
 * a repeat call.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

/**
 * Binding Class: SubscriptionFragment
 *
 */

public class SubscriptionFragment_ViewBinding implements Unbinder {

    public SubscriptionFragment target;


    @UiThread
    public SubscriptionFragment_ViewBinding(SubscriptionFragment target, View source) {
        this.target = target;

		target.rv_store = Utils.findRequiredViewAsType(source, R.id.rv_store, "field 'rv_store'", RecyclerView.class);

		target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);

		target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
	}

    @Override
    @CallSuper
    public void unbind() {
        SubscriptionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a second unbind reaches the null check above
        // and throws.
        this.target = null;

        target.rv_store = null;
        target.tv_title = null;
        target.tv_hint = null;
    }

}
