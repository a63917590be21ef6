/*
 * Binds the pager and tab layout of a TransactionPagerFragment from its root view, and clears them
 * on unbind. Each lookup throws when the id is missing or the view has the wrong type.
 */
package com.prineto.project.talkwoo.home.mypage.info.transaction;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class TransactionPagerFragment_ViewBinding implements Unbinder {
    @UiThread
    public TransactionPagerFragment_ViewBinding(TransactionPagerFragment target, View source) {
        this.target = target;
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TransactionPagerFragment target = this.target;
        // target doubles as the bound flag: the first unbind nulls it, so a second call skips this
        // block and throws IllegalStateException.
        if (target != null) {
            this.target = null;
            target.viewPager = null;
            target.tabLayout = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }

    public TransactionPagerFragment target;
}
