/*
 * Wires a DeleteAccountReasonFragment to its inflated layout. The constructor looks up each
 * required view by id, stores it in the fragment's fields, and attaches click handlers for the
 * delete and cancel buttons. unbind reverses this by clearing the fragment's view fields and
 * removing both click listeners, so the views no longer reach the fragment. The constructor must
 * run on the UI thread before the fragment touches any bound field, and unbind may be called only
 * once per binding.
 */
package com.prineto.project.talkwoo.home.mypage.info.moresetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.prineto.project.talkwoo.R;

public class DeleteAccountReasonFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value marks the binding as already
     * released.
     */
    public DeleteAccountReasonFragment target;

    /**
     * Kept only so unbind can detach the click listener; the fragment also holds this same button
     * as send.
     */
    public View btnDeleteView;
    /**
     * The cancel button has no field on the fragment, so this is the only reference used to clear
     * its listener.
     */
    public View btnCancelView;

    @UiThread
    public DeleteAccountReasonFragment_ViewBinding(final DeleteAccountReasonFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has a different type; the quoted
        // text names the member in that error.
        target.reasonInput = Utils.findRequiredViewAsType(source, R.id.et_other, "field 'reasonInput'", AppCompatEditText.class);
        target.wordNumber = Utils.findRequiredViewAsType(source, R.id.tv_other_word_number, "field 'wordNumber'", TextView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.delete_user_scroll_view, "field 'scrollView'", ScrollView.class);
        view = Utils.findRequiredView(source, R.id.btn_delete, "field 'send' and method 'deleteUser'");
        target.send = Utils.castView(view, R.id.btn_delete, "field 'send'", MaterialButton.class);
        btnDeleteView = view;
        // The debouncing listener ignores further taps until the first click has been handled and
        // the main thread has run again, so a quick double tap calls deleteUser only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteUser();
            }
        });
        target.layout = Utils.findRequiredViewAsType(source, R.id.delete_user_scroll_layout, "field 'layout'", LinearLayout.class);
        // The six reason rows each bind a check icon and a label, numbered 1 to 6 in matching
        // pairs.
        target.checked1 = Utils.findRequiredViewAsType(source, R.id.iv_reason1_checked, "field 'checked1'", ImageView.class);
        target.checked2 = Utils.findRequiredViewAsType(source, R.id.iv_reason2_checked, "field 'checked2'", ImageView.class);
        target.checked3 = Utils.findRequiredViewAsType(source, R.id.iv_reason3_checked, "field 'checked3'", ImageView.class);
        target.checked4 = Utils.findRequiredViewAsType(source, R.id.iv_reason4_checked, "field 'checked4'", ImageView.class);
        target.checked5 = Utils.findRequiredViewAsType(source, R.id.iv_reason5_checked, "field 'checked5'", ImageView.class);
        target.checked6 = Utils.findRequiredViewAsType(source, R.id.iv_reason6_checked, "field 'checked6'", ImageView.class);
        target.reason1Text = Utils.findRequiredViewAsType(source, R.id.tr_reason1_text, "field 'reason1Text'", TextView.class);
        target.reason2Text = Utils.findRequiredViewAsType(source, R.id.tr_reason2_text, "field 'reason2Text'", TextView.class);
        target.reason3Text = Utils.findRequiredViewAsType(source, R.id.tr_reason3_text, "field 'reason3Text'", TextView.class);
        target.reason4Text = Utils.findRequiredViewAsType(source, R.id.tr_reason4_text, "field 'reason4Text'", TextView.class);
        target.reason5Text = Utils.findRequiredViewAsType(source, R.id.tr_reason5_text, "field 'reason5Text'", TextView.class);
        target.reason6Text = Utils.findRequiredViewAsType(source, R.id.tr_reason6_text, "field 'reason6Text'", TextView.class);
        // Only the click is bound here; the fragment keeps no field for the cancel button.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeleteAccountReasonFragment target = this.target;
        // A second unbind throws rather than silently doing nothing, because the first call nulled
        // target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.reasonInput = null;
        target.wordNumber = null;
        target.scrollView = null;
        target.send = null;
        target.layout = null;
        target.checked1 = null;
        target.checked2 = null;
        target.checked3 = null;
        target.checked4 = null;
        target.checked5 = null;
        target.checked6 = null;
        target.reason1Text = null;
        target.reason2Text = null;
        target.reason3Text = null;
        target.reason4Text = null;
        target.reason5Text = null;
        target.reason6Text = null;

        // The views stay alive in the layout after the fields are cleared, so their listeners are
        // removed to keep them from calling the released fragment.
        btnDeleteView.setOnClickListener(null);
        btnDeleteView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
    }
}
