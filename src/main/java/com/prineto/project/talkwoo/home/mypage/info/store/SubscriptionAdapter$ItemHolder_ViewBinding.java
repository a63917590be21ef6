/*
 * Binds an ItemHolder to its inflated row. The constructor looks up six required views by id and
 * throws if any is missing or of the wrong type. It also resolves three color resources into the
 * holder's int fields. unbind nulls only the view fields, since the color ints hold no view, and
 * it works once: the target is cleared first, so a second call throws.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

/**
 * Binding Class: SubscriptionAdapter.ItemHolder
 *
 */

public class SubscriptionAdapter$ItemHolder_ViewBinding implements Unbinder {

    public SubscriptionAdapter.ItemHolder target;


    @UiThread
    public SubscriptionAdapter$ItemHolder_ViewBinding(SubscriptionAdapter.ItemHolder target, View source) {
        this.target = target;

		target.item_view = Utils.findRequiredView(source, R.id.item_view, "field 'item_view'");

		target.layout_price_container = Utils.findRequiredView(source, R.id.layout_price_container, "field 'layout_price_container'");

		target.tv_price_tag = Utils.findRequiredViewAsType(source, R.id.tv_price_tag, "field 'tv_price_tag'", TextView.class);

		target.tv_product_name = Utils.findRequiredViewAsType(source, R.id.tv_product_name, "field 'tv_product_name'", TextView.class);

		target.tv_extension = Utils.findRequiredViewAsType(source, R.id.tv_extension, "field 'tv_extension'", TextView.class);

		target.tv_choose = Utils.findRequiredViewAsType(source, R.id.tv_choose, "field 'tv_choose'", TextView.class);

		// The colors come from the row view's own context, so they follow that context's resources
		// and theme rather than the adapter's.
		Context context = source.getContext();
		target.azure = ContextCompat.getColor(context, R.color.azure);

		target.light_gray = ContextCompat.getColor(context, R.color.light_gray);

		target.dark_gray = ContextCompat.getColor(context, R.color.dark_gray);
	}

    @Override
    @CallSuper
    public void unbind() {
        SubscriptionAdapter.ItemHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the view fields is what makes a repeated unbind fail at the
        // null check instead of running again.
        this.target = null;

        target.item_view = null;
        target.layout_price_container = null;
        target.tv_price_tag = null;
        target.tv_product_name = null;
        target.tv_extension = null;
        target.tv_choose = null;
    }

}
