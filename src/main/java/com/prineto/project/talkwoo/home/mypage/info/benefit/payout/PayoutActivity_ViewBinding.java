/*
 * Binds PayoutActivity's toolbar and title views by id from the inflated layout, failing at once
 * if either is absent, and unbind sets them back to null.
 */
package com.prineto.project.talkwoo.home.mypage.info.benefit.payout;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class PayoutActivity_ViewBinding implements Unbinder {
    public PayoutActivity target;

    @UiThread
    public PayoutActivity_ViewBinding(PayoutActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PayoutActivity target = this.target;
        // A second unbind throws because target is cleared by the first call, so each binding can
        // be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.toolbar_title = null;
    }
}
