/*
 * Binds the three views of one GiftListAdapter.ItemHolder row and can clear them again.
 * ItemHolder's constructor discards the returned Unbinder, so during normal use the fields stay
 * bound for the holder's whole life.
 */
package com.prineto.project.talkwoo.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class GiftListAdapter$ItemHolder_ViewBinding implements Unbinder {
    public GiftListAdapter.ItemHolder target;

    @UiThread
    public GiftListAdapter$ItemHolder_ViewBinding(GiftListAdapter.ItemHolder target, View source) {
        this.target = target;

        // Each lookup throws if gift_list_item lacks the id or holds a different view class there.
        target.tv_gift_name = Utils.findRequiredViewAsType(source, R.id.tv_gift_name, "field 'tv_gift_name'", TextView.class);
        target.tv_gift_points = Utils.findRequiredViewAsType(source, R.id.tv_gift_points, "field 'tv_gift_points'", TextView.class);
        target.iv_gift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'iv_gift'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        GiftListAdapter.ItemHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw.
        this.target = null;

        target.tv_gift_name = null;
        target.tv_gift_points = null;
        target.iv_gift = null;
    }
}
