/*
 * Binds GameResultDialog's six view fields and its scale_in animation from an inflated view, and
 * clears the views again in unbind. ButterKnife.bind in the dialog's onViewCreated creates this
 * object and returns it as the Unbinder that onDestroyView calls.
 */
package com.prineto.project.talkwoo.game;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class GameResultDialog_ViewBinding implements Unbinder {
    public GameResultDialog target;

    @UiThread
    public GameResultDialog_ViewBinding(GameResultDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the view tree. The typed calls also throw
        // if the view is of another class, so a layout that drops or retypes one of these ids
        // fails at bind time.
        target.container_result = Utils.findRequiredView(source, R.id.container_result, "field 'container_result'");
        target.tv_congratulation = Utils.findRequiredViewAsType(source, R.id.tv_congratulation, "field 'tv_congratulation'", TextView.class);
        target.tv_result = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tv_result'", TextView.class);
        target.tv_point_text = Utils.findRequiredViewAsType(source, R.id.tv_point_text, "field 'tv_point_text'", TextView.class);
        target.iv_result_image = Utils.findRequiredViewAsType(source, R.id.iv_result_image, "field 'iv_result_image'", ImageView.class);
        target.iv_light_background = Utils.findRequiredViewAsType(source, R.id.iv_light_background, "field 'iv_light_background'", ImageView.class);

        Context context = source.getContext();
        // Each bind loads a fresh Animation instance from resources, using the source view's
        // context.
        target.scale_in = AnimationUtils.loadAnimation(context, R.anim.scale_in);
    }

    @CallSuper
    @Override
    public void unbind() {
        GameResultDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind call hit the check above and
        // throw.
        this.target = null;

        // Only the six view fields are cleared; scale_in keeps its loaded animation.
        target.container_result = null;
        target.tv_congratulation = null;
        target.tv_result = null;
        target.tv_point_text = null;
        target.iv_result_image = null;
        target.iv_light_background = null;
    }
}
