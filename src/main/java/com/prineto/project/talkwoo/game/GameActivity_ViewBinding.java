/*
 * Connects GameActivity to its content view. It looks up the toolbar, the two text views and the
 * six cards. It wires click listeners that call pickItem for each card and onHelpClick for the
 * help text, and loads the two card drawables. The card and help views are also kept in fields, so
 * unbind can remove their listeners after clearing the activity's view fields.
 */
package com.prineto.project.talkwoo.game;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GameActivity_ViewBinding implements Unbinder {
  public GameActivity target;

  /**
   * These views are held only so unbind can detach the click listeners installed in the
   * constructor.
   */
  public View card1View;

  public View card2View;

  public View card3View;

  public View card4View;

  public View card5View;

  public View card6View;

  public View helpView;

  @UiThread
  public GameActivity_ViewBinding(final GameActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw, naming the field, if an id is absent from the layout or the view has
    // another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_prize_pool_points = Utils.findRequiredViewAsType(source, R.id.tv_prize_pool_points, "field 'tv_prize_pool_points'", TextView.class);
    target.tv_last_winner = Utils.findRequiredViewAsType(source, R.id.tv_last_winner, "field 'tv_last_winner'", TextView.class);
    // For click targets, the exception message names the method that needed the view instead of a
    // field.
    view = Utils.findRequiredView(source, R.id.iv_card_1, "method 'pickItem'");
    card1View = view;
    // The debouncing listener ignores clicks, on this or any other debounced view, that arrive
    // before the main thread has processed the first one. A fast double tap therefore calls
    // pickItem once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view on; pickItem finds the tapped card by comparing it with each
        // entry of iv_card_list.
        target.pickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_card_2, "method 'pickItem'");
    card2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_card_3, "method 'pickItem'");
    card3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_card_4, "method 'pickItem'");
    card4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_card_5, "method 'pickItem'");
    card5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_card_6, "method 'pickItem'");
    card6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_game_help, "method 'onHelpClick'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onHelpClick takes no argument, so the clicked view is not passed on.
        target.onHelpClick();
      }
    });
    // The same six ids are looked up again, typed as ImageView, in card order 1 to 6. That order
    // makes list index 0 the first card for highlightCard's indices 0 to 5. Since every lookup is
    // required, no entry is ever null for the filter to drop.
    target.iv_card_list = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.iv_card_1, "field 'iv_card_list'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv_card_2, "field 'iv_card_list'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv_card_3, "field 'iv_card_list'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv_card_4, "field 'iv_card_list'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv_card_5, "field 'iv_card_list'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv_card_6, "field 'iv_card_list'", ImageView.class));

    // Both drawables are resolved through the context of the view being bound.
    Context context = source.getContext();
    target.game_poker = ContextCompat.getDrawable(context, R.drawable.game_poker);
    target.game_poker_light = ContextCompat.getDrawable(context, R.drawable.game_poker_light);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameActivity target = this.target;
    // A second unbind throws because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tv_prize_pool_points = null;
    target.tv_last_winner = null;
    target.iv_card_list = null;

    // Each listener is removed before its reference is dropped, so the views stop calling into the
    // activity once unbinding is done.
    card1View.setOnClickListener(null);
    card1View = null;
    card2View.setOnClickListener(null);
    card2View = null;
    card3View.setOnClickListener(null);
    card3View = null;
    card4View.setOnClickListener(null);
    card4View = null;
    card5View.setOnClickListener(null);
    card5View = null;
    card6View.setOnClickListener(null);
    card6View = null;
    helpView.setOnClickListener(null);
    helpView = null;
  }
}
