/*
 * Fills rv_about and aboutLabels on AboutFragment from an inflated view, and later clears the view
 * reference. ButterKnife.bind in the fragment returns an instance of this class as its Unbinder.
 */
package com.prineto.project.talkwoo.home.mypage.info.about;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class AboutFragment_ViewBinding implements Unbinder {



    public AboutFragment target;


    @UiThread
    public AboutFragment_ViewBinding(AboutFragment target, View source)
    {
        this.target = target;
        target.rv_about = Utils.findRequiredViewAsType(source, R.id.rv_about, "field 'rv_about'", RecyclerView.class);
        // The labels come from the resources of the view's context, not from a view lookup.
        target.aboutLabels = source.getContext().getResources().getStringArray(R.array.about);

    }


    @Override
    @CallSuper
    public void unbind()
    {
        AboutFragment target = this.target;
        // A second unbind call throws, since target is cleared after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_about = null;


    }


}
