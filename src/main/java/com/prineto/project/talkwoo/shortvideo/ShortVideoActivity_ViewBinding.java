/*
 * Wires the activity's back button to its back method through a debouncing click listener, and
 * removes that listener on unbind, which may be called only once.
 */
package com.prineto.project.talkwoo.shortvideo;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShortVideoActivity_ViewBinding implements Unbinder {
    public ShortVideoActivity target;

    public View backView;

    @UiThread
    public ShortVideoActivity_ViewBinding(final ShortVideoActivity target, View source) {
        this.target = target;

        View view;
        // This throws with the quoted description if the layout has no iv_back view.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ShortVideoActivity target = this.target;
        // A cleared target means unbind already ran, so a second call throws instead of touching
        // the already-nulled backView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
