/*
 * Connects MoreSettingFragment to its layout. The constructor fetches the required views, assigns
 * the three annotated fields, and routes clicks on the invoice, logout, block, private and delete
 * rows to the matching fragment methods. unbind clears the fields, detaches all five click
 * listeners, and throws if called a second time.
 */
package com.prineto.project.talkwoo.home.mypage.info.moresetting;

import android.view.View;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class MoreSettingFragment_ViewBinding implements Unbinder {
    public MoreSettingFragment target;

    /**
     * These five references exist only so unbind can detach the click listeners; three of these
     * rows have no field on the fragment.
     */
    public View layoutInvoiceView;
    public View layoutLogoutView;
    public View layoutBlockView;
    public View layoutPrivateView;
    public View layoutDeleteUserView;

    @UiThread
    public MoreSettingFragment_ViewBinding(final MoreSettingFragment target, View source) {
        this.target = target;

        View view;
        // The invoice row is both the layout_invoice field, whose visibility setInvoiceVisible
        // toggles, and the click target for navigateToInvoice.
        view = Utils.findRequiredView(source, R.id.layout_invoice, "field 'layout_invoice' and method 'navigateToInvoice'");
        target.layout_invoice = view;
        layoutInvoiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.navigateToInvoice();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_logout, "field 'layout_logout' and method 'logout'");
        target.layout_logout = view;
        layoutLogoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.logout();
            }
        });
        // The switch gets no click handler here; the fragment attaches its checked listener once
        // the user loads, and a click on the private row toggles it.
        target.switch_private = Utils.findRequiredViewAsType(source, R.id.switch_private, "field 'switch_private'", Switch.class);
        view = Utils.findRequiredView(source, R.id.layout_block, "method 'navigateBlockList'");
        layoutBlockView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.navigateBlockList();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_private, "method 'clickPrivateSetting'");
        layoutPrivateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPrivateSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_delete_user, "method 'deleteUser'");
        layoutDeleteUserView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteUser();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MoreSettingFragment target = this.target;
        // The first call nulls target, so a second unbind fails fast instead of touching released
        // views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.layout_invoice = null;
        target.layout_logout = null;
        target.switch_private = null;

        // With the listeners removed, a late click on these rows can no longer reach the unbound
        // fragment.
        layoutInvoiceView.setOnClickListener(null);
        layoutInvoiceView = null;
        layoutLogoutView.setOnClickListener(null);
        layoutLogoutView = null;
        layoutBlockView.setOnClickListener(null);
        layoutBlockView = null;
        layoutPrivateView.setOnClickListener(null);
        layoutPrivateView = null;
        layoutDeleteUserView.setOnClickListener(null);
        layoutDeleteUserView = null;
    }
}
