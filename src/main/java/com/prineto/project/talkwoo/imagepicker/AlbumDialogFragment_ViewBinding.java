/*
 * Binds the grid, the use button and the album title of an AlbumDialogFragment, and routes
 * use-button clicks to onUse through a debouncing listener. A missing or wrongly typed view makes
 * the lookup throw. unbind clears the fields and the listener once; a second call throws
 * IllegalStateException.
 */
package com.prineto.project.talkwoo.imagepicker;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlbumDialogFragment_ViewBinding implements Unbinder {
    @UiThread
    public AlbumDialogFragment_ViewBinding(AlbumDialogFragment target, View source) {
        this.target = target;
        target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_use, "field 'tv_use' and method 'onUse'");
        target.tv_use = Utils.castView(view, R.id.tv_use, "field 'tv_use'", TextView.class);
        // Kept so that unbind can remove the click listener after the target fields are cleared.
        useView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onUse();
            }
        });
        target.tv_selected_album = Utils.findRequiredViewAsType(source, R.id.tv_selected_album, "field 'tv_selected_album'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumDialogFragment target = this.target;
        // target acts as the bound flag: it is nulled here, so a repeated unbind throws.
        if (target != null) {
            this.target = null;
            target.recycler_view = null;
            target.tv_use = null;
            target.tv_selected_album = null;
            // Removing the listener drops the view's reference to the fragment through the
            // anonymous listener.
            useView.setOnClickListener(null);
            useView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }

    public View useView;

    public AlbumDialogFragment target;
}
