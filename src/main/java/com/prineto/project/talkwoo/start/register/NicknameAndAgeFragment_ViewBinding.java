/*
 * Connects NicknameAndAgeFragment to its layout. The constructor resolves the nickname field,
 * length counter, age text, both age buttons, the outer layout and the next button by id into the
 * fragment's fields. It also sends debounced clicks on the next button to Onclick. The fragment
 * binds in onCreateView before attaching its own listeners, so these fields are already set when
 * it uses them. unbind nulls every field and detaches the click listener.
 */
package com.prineto.project.talkwoo.start.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class NicknameAndAgeFragment_ViewBinding implements Unbinder {
    public NicknameAndAgeFragment target;

    public View nextButton;

    @UiThread
    public NicknameAndAgeFragment_ViewBinding(final NicknameAndAgeFragment target, View source) {
        this.target = target;

        View view;
        target.edit_nickname = Utils.findRequiredViewAsType(source, R.id.edit_nickname, "field 'edit_nickname'", EditText.class);
        target.tv_limit = Utils.findRequiredViewAsType(source, R.id.tv_limit, "field 'tv_limit'", TextView.class);
        target.tv_age = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'tv_age'", TextView.class);
        target.ib_sub = Utils.findRequiredViewAsType(source, R.id.ib_sub, "field 'ib_sub'", ImageButton.class);
        target.ib_add = Utils.findRequiredViewAsType(source, R.id.ib_add, "field 'ib_add'", ImageButton.class);
        // layout stays a plain View because the fragment only needs it to take focus.
        target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
        // One lookup serves both the btn_next field and the Onclick handler; the cast below checks
        // that the view is a Button.
        view = Utils.findRequiredView(source, R.id.btn_nickname_next, "field 'btn_next' and method 'Onclick'");
        target.btn_next = Utils.castView(view, R.id.btn_nickname_next, "field 'btn_next'", Button.class);
        nextButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.Onclick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NicknameAndAgeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a second unbind throws instead of repeating the
        // work; removing the listener releases the captured fragment.
        this.target = null;

        target.edit_nickname = null;
        target.tv_limit = null;
        target.tv_age = null;
        target.ib_sub = null;
        target.ib_add = null;
        target.layout = null;
        target.btn_next = null;

        nextButton.setOnClickListener(null);
        nextButton = null;
    }
}
