/*
 * Looks up the tv_label text view and the layout row view inside one list item and assigns them to
 * an AboutListAdapter.ItemHolder. Unbind clears both references.
 */
package com.prineto.project.talkwoo.home.mypage.info.about;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class AboutListAdapter$ItemHolder_ViewBinding implements Unbinder {



    public AboutListAdapter.ItemHolder target;


    @UiThread
    public AboutListAdapter$ItemHolder_ViewBinding(AboutListAdapter.ItemHolder target, View source)
    {
        this.target = target;
        target.tv_label = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tv_label'", TextView.class);
        // findRequiredView throws if the item layout lacks this id, so every row layout must
        // contain both views.
        target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");

    }


    @Override
    @CallSuper
    public void unbind()
    {
        AboutListAdapter.ItemHolder target = this.target;
        // Unbinding twice throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_label = null;
        target.layout = null;


    }


}
