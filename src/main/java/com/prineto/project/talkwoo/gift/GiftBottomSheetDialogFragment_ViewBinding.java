/*
 * ButterKnife binding for GiftBottomSheetDialogFragment. The constructor finds its pager, tab
 * strip, hint text and progress bar in the inflated view and stores them on the fragment; unbind
 * clears them. ButterKnife.bind in onViewCreated creates this object, and onDestroyView releases
 * it.
 */
package com.prineto.project.talkwoo.gift;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class GiftBottomSheetDialogFragment_ViewBinding implements Unbinder {
    public GiftBottomSheetDialogFragment target;

    @UiThread
    public GiftBottomSheetDialogFragment_ViewBinding(GiftBottomSheetDialogFragment target, View source) {
        this.target = target;

        // Each lookup throws when the id is absent or the view is not of the given class, so a
        // layout mismatch fails at bind time rather than later.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.tv_gift_hint = Utils.findRequiredViewAsType(source, R.id.tv_gift_hint, "field 'tv_gift_hint'", TextView.class);
        target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        GiftBottomSheetDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind call throw at the check above.
        this.target = null;

        target.viewPager = null;
        target.tabLayout = null;
        target.tv_gift_hint = null;
        target.progress_bar = null;
    }
}
