/*
 * Connects PickGameActivity's annotated fields and click handlers to the inflated views. The
 * constructor finds each id under source and assigns it to the target's field. Where a handler
 * exists, it also attaches a debouncing click listener that forwards to dismissPickResultView,
 * navigateToWebView or pickItem. The four bag views are looked up twice: once for their click
 * listeners, and once, in item 1, 2, 4, 3 order, for iv_items. unbind reverses this by clearing
 * the target's fields and removing the listeners it kept references to, and it may be called only
 * once.
 */
package com.prineto.project.talkwoo.pickgame;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class PickGameActivity_ViewBinding implements Unbinder {
    public PickGameActivity target;

    /**
     * Kept only so that unbind can remove the click listeners; layout_prize has no listener and is
     * not stored.
     */
    public View pickResultView;
    public View oopsView;
    public View item1View;
    public View item2View;
    public View item3View;
    public View item4View;

    @UiThread
    public PickGameActivity_ViewBinding(PickGameActivity target, View source) {
        this.target = target;

        View view1;
        // findRequiredView and findRequiredViewAsType throw when the id is missing or the view has
        // the wrong type, and the quoted description appears in the error message.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        target.tv_chance_num = Utils.findRequiredViewAsType(source, R.id.tv_chance_num, "field 'tv_chance_num'", TextView.class);

        pickResultView = Utils.findRequiredView(source, R.id.layout_pick_result, "field 'layout_pick_result' and method 'dismissPickResultView'");
        target.layout_pick_result = pickResultView;
        // ButterKnife's DebouncingOnClickListener ignores further clicks until the main thread
        // re-enables clicking, so a quick double tap reaches the handler once.
        pickResultView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.dismissPickResultView();
            }
        });

        view1 = Utils.findRequiredView(source, R.id.layout_prize, "field 'layout_prize'");
        target.layout_prize = view1;

        target.iv_prize = Utils.findRequiredViewAsType(source, R.id.iv_prize, "field 'iv_prize'", ImageView.class);

        target.tv_prize_title = Utils.findRequiredViewAsType(source, R.id.tv_prize_title, "field 'tv_prize_title'", TextView.class);

        target.tv_prize_content = Utils.findRequiredViewAsType(source, R.id.tv_prize_content, "field 'tv_prize_content'", TextView.class);

        oopsView = Utils.findRequiredView(source, R.id.iv_oops, "field 'iv_oops' and method 'navigateToWebView'");
        target.iv_oops = oopsView;
        oopsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.navigateToWebView();
            }
        });

        view1 = Utils.findRequiredView(source, R.id.iv_item_1, "method 'pickItem'");
        item1View = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // castParam casts the clicked view to ImageView for pickItem and throws if it is
                // some other type.
                target.pickItem(Utils.castParam(view, "doClick", 0, "pickItem", 0, ImageView.class));
            }
        });
        view1 = Utils.findRequiredView(source, R.id.iv_item_2, "method 'pickItem'");
        item2View = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.pickItem(Utils.castParam(view, "doClick", 0, "pickItem", 0, ImageView.class));
            }
        });
        view1 = Utils.findRequiredView(source, R.id.iv_item_3, "method 'pickItem'");
        item3View = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.pickItem(Utils.castParam(view, "doClick", 0, "pickItem", 0, ImageView.class));
            }
        });
        view1 = Utils.findRequiredView(source, R.id.iv_item_4, "method 'pickItem'");
        item4View = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.pickItem(Utils.castParam(view, "doClick", 0, "pickItem", 0, ImageView.class));
            }
        });

        // The order matches @BindViews (1, 2, 4, 3), which the activity's index-based image arrays
        // and cycleHighlight rely on. listFilteringNull drops nulls, but the required lookups
        // would already have thrown for a missing view.
        target.iv_items = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.iv_item_1, "field 'iv_items'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv_item_2, "field 'iv_items'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv_item_4, "field 'iv_items'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv_item_3, "field 'iv_items'", ImageView.class));

        Context context = source.getContext();
        // loadAnimation returns a new Animation on each call, so the scale_out listener that
        // onCreate sets belongs to this activity's instance alone.
        target.scale_in = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        target.scale_out = AnimationUtils.loadAnimation(context, R.anim.scale_out);
    }

    @Override
    @CallSuper
    public void unbind() {
        PickGameActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.tv_chance_num = null;
        target.layout_pick_result = null;
        target.layout_prize = null;
        target.iv_prize = null;
        target.tv_prize_title = null;
        target.tv_prize_content = null;
        target.iv_oops = null;
        target.iv_items = null;

        // Removing the listeners stops these views from calling into the activity after unbinding.
        pickResultView.setOnClickListener(null);
        pickResultView = null;
        oopsView.setOnClickListener(null);
        oopsView = null;
        item1View.setOnClickListener(null);
        item1View = null;
        item2View.setOnClickListener(null);
        item2View = null;
        item3View.setOnClickListener(null);
        item3View = null;
        item4View.setOnClickListener(null);
        item4View = null;
    }
}
