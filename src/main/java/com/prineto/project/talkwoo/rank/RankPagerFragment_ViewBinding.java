/*
 * Connects a RankPagerFragment to its inflated layout. It looks up the list and the two
 * radio-button fields and routes clicks on the daily, weekly and monthly buttons to the fragment's
 * matching handlers. The clicked views are kept so that unbind can detach their listeners and null
 * the fragment's fields; unbind may run only once.
 */
package com.prineto.project.talkwoo.rank;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class RankPagerFragment_ViewBinding implements Unbinder {
  public RankPagerFragment target;

  public View dailyView;

  public View weeklyView;

  public View monthlyView;

  @UiThread
  public RankPagerFragment_ViewBinding(final RankPagerFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from the layout, using the quoted
    // description in its message.
    target.rv_rank = Utils.findRequiredViewAsType(source, R.id.rv_rank, "field 'rv_rank'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.radio_daily, "field 'radio_daily' and method 'clickDailyButton'");
    target.radio_daily = Utils.castView(view, R.id.radio_daily, "field 'radio_daily'", RadioButton.class);
    dailyView = view;
    // The debouncing listener filters out rapid repeated clicks, so a quick double tap starts a
    // single load.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickDailyButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_weekly, "field 'radio_weekly' and method 'clickWeeklyButton'");
    target.radio_weekly = Utils.castView(view, R.id.radio_weekly, "field 'radio_weekly'", RadioButton.class);
    weeklyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickWeeklyButton();
      }
    });
    // The monthly button has no field in the fragment; only its click is bound.
    view = Utils.findRequiredView(source, R.id.radio_monthly, "method 'clickMonthlyButton'");
    monthlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickMonthlyButton();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    RankPagerFragment target = this.target;
    // A second call throws because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_rank = null;
    target.radio_daily = null;
    target.radio_weekly = null;

    dailyView.setOnClickListener(null);
    dailyView = null;
    weeklyView.setOnClickListener(null);
    weeklyView = null;
    monthlyView.setOnClickListener(null);
    monthlyView = null;
  }
}
