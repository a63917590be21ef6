/*
 * Wires FavoriteTagsActivity's toolbar fields to views found under a source view, failing if a
 * view is missing or has the wrong type, and clears them again on unbind.
 */
package com.prineto.project.talkwoo.editprofile.favoritetags;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class FavoriteTagsActivity_ViewBinding implements Unbinder {
    public FavoriteTagsActivity target;

    @UiThread
    public FavoriteTagsActivity_ViewBinding(FavoriteTagsActivity target, View source) {
        this.target = target;

        // The description string names the field in the error raised when the id is absent or is
        // not a Toolbar.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FavoriteTagsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes this binding single-use, so a second unbind throws.
        this.target = null;

        target.toolbar = null;
        target.toolbar_title = null;
    }
}
