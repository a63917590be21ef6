/*
 * Fills FavoriteTagsFragment's bound members from a view. The group RecyclerView is looked up by
 * id and fails if it is missing or is not a RecyclerView. The five tag groups are read as string
 * arrays from the view's context resources. Unbinding clears only the view reference.
 */
package com.prineto.project.talkwoo.editprofile.favoritetags;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class FavoriteTagsFragment_ViewBinding implements Unbinder {
    public FavoriteTagsFragment target;

    @UiThread
    public FavoriteTagsFragment_ViewBinding(FavoriteTagsFragment target, View source) {
        this.target = target;

        target.rv_favorite_tags = Utils.findRequiredViewAsType(source, R.id.rv_favorite_tags, "field 'rv_favorite_tags'", RecyclerView.class);
        // The arrays come from the source view's context, so they follow that context's
        // configuration, such as its locale.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.favorite_tags_group_1 = res.getStringArray(R.array.favorite_tags_group_1);
        target.favorite_tags_group_2 = res.getStringArray(R.array.favorite_tags_group_2);
        target.favorite_tags_group_3 = res.getStringArray(R.array.favorite_tags_group_3);
        target.favorite_tags_group_4 = res.getStringArray(R.array.favorite_tags_group_4);
        target.favorite_tags_group_5 = res.getStringArray(R.array.favorite_tags_group_5);

    }

    @Override
    @CallSuper
    public void unbind() {
        FavoriteTagsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The string arrays stay set, because they hold no view.
        target.rv_favorite_tags = null;
    }
}
