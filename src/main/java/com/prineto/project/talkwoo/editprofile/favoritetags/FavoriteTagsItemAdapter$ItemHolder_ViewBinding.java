/*
 * Binds the tag CheckBox of a FavoriteTagsItemAdapter.ItemHolder by id, failing if it is missing
 * or is not a CheckBox, and clears it on unbind.
 */
package com.prineto.project.talkwoo.editprofile.favoritetags;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class FavoriteTagsItemAdapter$ItemHolder_ViewBinding implements Unbinder {
    public FavoriteTagsItemAdapter.ItemHolder target;

    @UiThread
    public FavoriteTagsItemAdapter$ItemHolder_ViewBinding(FavoriteTagsItemAdapter.ItemHolder target, View source) {
        this.target = target;

        // The holder's constructor then makes this box non-clickable.
        target.cb_tag = Utils.findRequiredViewAsType(source, R.id.cb_tag, "field 'cb_tag'", CheckBox.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        FavoriteTagsItemAdapter.ItemHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes this binding single-use: a second unbind throws
        // IllegalStateException.
        this.target = null;

        target.cb_tag = null;
    }
}
