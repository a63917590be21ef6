/*
 * Connects GenderFragment to its layout. The constructor resolves the radio group, both radio
 * buttons and the next button by id into the fragment's fields, and sends debounced clicks on the
 * next button to OnClick. unbind nulls those fields, detaches the listener and throws if it is
 * called twice.
 */
package com.prineto.project.talkwoo.start.register;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class GenderFragment_ViewBinding implements Unbinder {
    public GenderFragment target;

    public View nextButton;

    @UiThread
    public GenderFragment_ViewBinding(final GenderFragment target, View source) {
        this.target = target;

        View view;
        target.radio_group = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radio_group'", RadioGroup.class);
        target.radio_female = Utils.findRequiredViewAsType(source, R.id.radio_female, "field 'radio_female'", RadioButton.class);
        target.radio_male = Utils.findRequiredViewAsType(source, R.id.radio_male, "field 'radio_male'", RadioButton.class);
        // The next button is looked up once as a plain View and then cast to Button for the field;
        // the same view also receives the click listener.
        view = Utils.findRequiredView(source, R.id.btn_gender_next, "field 'btn_next' and method 'OnClick'");
        target.btn_next = Utils.castView(view, R.id.btn_gender_next, "field 'btn_next'", Button.class);
        nextButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        GenderFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a repeat unbind throw rather than touch the
        // views again; nulling the listener releases the fragment captured by the anonymous class.
        this.target = null;

        target.radio_group = null;
        target.radio_female = null;
        target.radio_male = null;
        target.btn_next = null;

        nextButton.setOnClickListener(null);
        nextButton = null;
    }
}
