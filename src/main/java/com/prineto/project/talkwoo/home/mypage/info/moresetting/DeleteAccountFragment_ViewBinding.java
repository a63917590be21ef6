/*
 * Generated ButterKnife binding for DeleteAccountFragment. It finds the delete and cancel buttons,
 * keeps them in two fields and sends debounced clicks to deleteUser and cancel. The fragment has
 * no bound view fields, so unbind only clears the target and both listeners.
 */
package com.prineto.project.talkwoo.home.mypage.info.moresetting;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeleteAccountFragment_ViewBinding implements Unbinder {
    public DeleteAccountFragment target;

    public View viewDelete;
    public View viewCancel;

    @UiThread
    public DeleteAccountFragment_ViewBinding(final DeleteAccountFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent. The string names the bound method in that
        // error.
        view = Utils.findRequiredView(source, R.id.btn_delete, "method 'deleteUser'");
        viewDelete = view;
        // The debounced listener drops rapid repeat taps, so a double tap opens the dialog once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.deleteUser();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.cancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is nulled before the listeners are removed, so a second unbind throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
