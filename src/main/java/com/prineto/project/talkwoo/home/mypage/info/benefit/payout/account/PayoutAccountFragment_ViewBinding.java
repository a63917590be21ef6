/*
 * Wires PayoutAccountFragment's view fields and its three click handlers to its layout: the two ID
 * photo buttons call takeFrontId and takeBackId, and the next button calls saveData. The
 * constructor runs at bind time in onCreateView, and each required view that is missing or of the
 * wrong type fails there. unbind, called from onDestroyView, clears every field and detaches the
 * listeners so the views no longer point back at the fragment.
 */
package com.prineto.project.talkwoo.home.mypage.info.benefit.payout.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class PayoutAccountFragment_ViewBinding implements Unbinder {
    public PayoutAccountFragment target;

    /**
     * Kept apart from the target's fields so unbind can still reach the clickable views after it
     * has set those fields to null.
     */
    public View viewIdFront;
    public View viewIdBack;
    public View viewNext;

    @UiThread
    public PayoutAccountFragment_ViewBinding(final PayoutAccountFragment target, View source) {
        this.target = target;

        target.spinner_bank = Utils.findRequiredViewAsType(source, R.id.spinner_bank, "field 'spinner_bank'", Spinner.class);
        target.edit_branch = Utils.findRequiredViewAsType(source, R.id.edit_branch, "field 'edit_branch'", EditText.class);
        target.edit_account_number = Utils.findRequiredViewAsType(source, R.id.edit_account_number, "field 'edit_account_number'", EditText.class);
        target.edit_account_name = Utils.findRequiredViewAsType(source, R.id.edit_account_name, "field 'edit_account_name'", EditText.class);
        target.edit_id = Utils.findRequiredViewAsType(source, R.id.edit_id, "field 'edit_id'", EditText.class);
        target.edit_address = Utils.findRequiredViewAsType(source, R.id.edit_address, "field 'edit_address'", EditText.class);
        target.edit_email = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'edit_email'", EditText.class);

        View view;
        // Looked up as a plain View first because the same view serves both the field and the
        // click listener; castView then checks that it is an ImageButton.
        view = Utils.findRequiredView(source, R.id.btn_id_front, "field 'btn_id_front' and method 'takeFrontId'");
        target.btn_id_front = Utils.castView(view, R.id.btn_id_front, "field 'btn_id_front'", ImageButton.class);
        viewIdFront = view;
        // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a fast
        // double tap does not start the permission request twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.takeFrontId();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_id_back, "field 'btn_id_back' and method 'takeBackId'");
        target.btn_id_back = Utils.castView(view, R.id.btn_id_back, "field 'btn_id_back'", ImageButton.class);
        viewIdBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.takeBackId();
            }
        });

        target.tv_id_front = Utils.findRequiredViewAsType(source, R.id.tv_id_front, "field 'tv_id_front'", TextView.class);
        target.tv_id_back = Utils.findRequiredViewAsType(source, R.id.tv_id_back, "field 'tv_id_back'", TextView.class);

        view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'saveData'");
        target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
        viewNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveData();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PayoutAccountFragment target = this.target;
        // Throws on a second call because target is cleared by the first, so each bind must be
        // matched by exactly one unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spinner_bank = null;
        target.edit_branch = null;
        target.edit_account_number = null;
        target.edit_account_name = null;
        target.edit_id = null;
        target.edit_address = null;
        target.edit_email = null;
        target.btn_id_front = null;
        target.btn_id_back = null;
        target.tv_id_front = null;
        target.tv_id_back = null;
        target.btn_next = null;

        // The anonymous listeners hold the fragment, so they are removed here; otherwise the views
        // would keep the fragment reachable after its view is destroyed.
        viewIdFront.setOnClickListener(null);
        viewIdFront = null;
        viewIdBack.setOnClickListener(null);
        viewIdBack = null;
        viewNext.setOnClickListener(null);
        viewNext = null;
    }
}
