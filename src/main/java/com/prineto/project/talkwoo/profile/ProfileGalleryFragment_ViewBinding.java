/*
 * Connects a ProfileGalleryFragment to the views of its inflated layout. The constructor looks up
 * five views in the source view and stores them in the fragment's fields. unbind later sets those
 * fields back to null, so each binding is paired with exactly one unbind.
 */
package com.prineto.project.talkwoo.profile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class ProfileGalleryFragment_ViewBinding implements Unbinder {
    public ProfileGalleryFragment target;

    @UiThread
    public ProfileGalleryFragment_ViewBinding(ProfileGalleryFragment target, View source) {
        this.target = target;

        // Each lookup is required, so a missing id or a view of the wrong class throws at once,
        // quoting the field text in its message, instead of leaving a null field.
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        target.rv_gallery = Utils.findRequiredViewAsType(source, R.id.rv_gallery, "field 'rv_gallery'", RecyclerView.class);
        target.layout_no_data = Utils.findRequiredView(source, R.id.layout_no_data, "field 'layout_no_data'");
        target.tv_empty_title = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tv_empty_title'", TextView.class);
        target.tv_empty_description = Utils.findRequiredViewAsType(source, R.id.tv_empty_description, "field 'tv_empty_description'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfileGalleryFragment target = this.target;
        // A second unbind throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipe_refresh_layout = null;
        target.rv_gallery = null;
        target.layout_no_data = null;
        target.tv_empty_title = null;
        target.tv_empty_description = null;
    }
}
