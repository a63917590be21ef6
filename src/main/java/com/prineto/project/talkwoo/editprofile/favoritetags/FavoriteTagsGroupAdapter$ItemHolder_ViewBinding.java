/*
 * Looks up the nested RecyclerView of a group row by id when a FavoriteTagsGroupAdapter.ItemHolder
 * is created, failing if it is missing or of another type, and nulls it on unbind.
 */
package com.prineto.project.talkwoo.editprofile.favoritetags;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class FavoriteTagsGroupAdapter$ItemHolder_ViewBinding implements Unbinder {
    public FavoriteTagsGroupAdapter.ItemHolder target;

    @UiThread
    public FavoriteTagsGroupAdapter$ItemHolder_ViewBinding(FavoriteTagsGroupAdapter.ItemHolder target, View source) {
        this.target = target;

        target.rv_group = Utils.findRequiredViewAsType(source, R.id.rv_group, "field 'rv_group'", RecyclerView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        FavoriteTagsGroupAdapter.ItemHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first is what makes a second unbind throw IllegalStateException.
        this.target = null;

        target.rv_group = null;
    }
}
