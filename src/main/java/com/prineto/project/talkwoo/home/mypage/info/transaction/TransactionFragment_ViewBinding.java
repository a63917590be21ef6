/*
 * Binds TransactionFragment's refresh layout, list and progress bar from the inflated layout,
 * throwing if an id is missing or has the wrong type. unbind nulls these three fields; the target
 * is cleared first, so a second call throws.
 */
package com.prineto.project.talkwoo.home.mypage.info.transaction;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

/**
 * Binding Class: TransactionFragment
 *
 */

public class TransactionFragment_ViewBinding implements Unbinder {

    public TransactionFragment target;


    @UiThread
    public TransactionFragment_ViewBinding(TransactionFragment target, View source) {
        this.target = target;

		target.swipe_layout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipe_layout'", SwipeRefreshLayout.class);

		target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);

		target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
	}

    @Override
    @CallSuper
    public void unbind() {
        TransactionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the fields makes a repeated unbind fail at the null check
        // above.
        this.target = null;

        target.swipe_layout = null;
        target.recycler_view = null;
        target.progressBar = null;
    }

}
