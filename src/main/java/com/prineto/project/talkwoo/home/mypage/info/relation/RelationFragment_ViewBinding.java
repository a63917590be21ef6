/*
 * Binds RelationFragment's swipe layout and recycler from the inflated view and clears both on
 * unbind. No click handlers are attached, so unbind has only the two fields to release.
 */
package com.prineto.project.talkwoo.home.mypage.info.relation;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class RelationFragment_ViewBinding implements Unbinder {
    public RelationFragment target;

    @UiThread
    public RelationFragment_ViewBinding(RelationFragment target, View source) {
        this.target = target;

        target.swipe_layout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipe_layout'", SwipeRefreshLayout.class);
        target.rv_relation = Utils.findRequiredViewAsType(source, R.id.rv_relation, "field 'rv_relation'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RelationFragment target = this.target;
        // A second unbind throws because the first one nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.swipe_layout = null;
        target.rv_relation = null;
    }
}
