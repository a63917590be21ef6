/*
 * Looks up the six views that a RegisterPhoneFragment uses, by id, and assigns them to its fields;
 * unbind nulls those fields. This binding attaches no click listeners, because the fragment wires
 * its own in setupListeners.
 */
package com.prineto.project.talkwoo.start;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class RegisterPhoneFragment_ViewBinding implements Unbinder {
    public RegisterPhoneFragment target;

    @UiThread
    public RegisterPhoneFragment_ViewBinding(RegisterPhoneFragment target, View source) {
        this.target = target;

        // Each lookup throws with its quoted field description if the id is missing or the view is
        // not of the named type.
        target.verificationBtn = Utils.findRequiredViewAsType(source, R.id.register_phone_verify, "field 'verificationBtn'", TextView.class);
        target.cancel = Utils.findRequiredViewAsType(source, R.id.register_phone_cancel, "field 'cancel'", TextView.class);
        target.countryInput = Utils.findRequiredViewAsType(source, R.id.register_phone_country_input, "field 'countryInput'", TextView.class);
        target.phoneInput = Utils.findRequiredViewAsType(source, R.id.register_phone_number_input, "field 'phoneInput'", EditText.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.register_phone_loading, "field 'loading'", ConstraintLayout.class);
        target.clear = Utils.findRequiredViewAsType(source, R.id.register_phone_number_clear, "field 'clear'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterPhoneFragment target = this.target;
        // unbind may run only once; RegisterPhoneFragment calls it from onDestroyView, so any read
        // of these fields after that gets null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.verificationBtn = null;
        target.cancel = null;
        target.countryInput = null;
        target.phoneInput = null;
        target.loading = null;
        target.clear = null;
    }
}
