/*
 * Connects IntroductionActivity to its views. The constructor looks up the pager and the page
 * indicator by id, stores them in the activity's fields and routes clicks on the skip button to
 * skipIntroduction. unbind reverses this and may be called only once per binding.
 */
package com.prineto.project.talkwoo.start.introduction;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;
import com.viewpagerindicator.CirclePageIndicator;

public class IntroductionActivity_ViewBinding implements Unbinder {
    public IntroductionActivity target;

    public View skipButton;

    @UiThread
    public IntroductionActivity_ViewBinding(final IntroductionActivity target, View source) {
        this.target = target;

        View view;
        target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
        // Each required lookup fails if the id is absent from source, and the quoted text names
        // the field or method in that error.
        view = Utils.findRequiredView(source, R.id.btn_skip, "method 'skipIntroduction'");
        skipButton = view;
        // The debounced listener lets rapid repeat taps on skip reach skipIntroduction only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.skipIntroduction();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        IntroductionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first so that a second unbind hits the exception above; removing the
        // listener drops the anonymous class's hold on the activity.
        this.target = null;

        target.view_pager = null;
        target.indicator = null;

        skipButton.setOnClickListener(null);
        skipButton = null;
    }
}
