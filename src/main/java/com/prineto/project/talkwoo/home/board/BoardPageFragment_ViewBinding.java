/*
 * Fills a BoardPageFragment's swipe layout and grid fields from its inflated view, throwing if
 * either id is missing or has the wrong type. unbind nulls both fields once and throws if called a
 * second time.
 */
package com.prineto.project.talkwoo.home.board;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.Utils;

public class BoardPageFragment_ViewBinding implements Unbinder {
  public BoardPageFragment target;

  @UiThread
  public BoardPageFragment_ViewBinding(BoardPageFragment target, View source) {
    this.target = target;

    target.swipe_layout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipe_layout'", SwipeRefreshLayout.class);
    target.rv_board = Utils.findRequiredViewAsType(source, R.id.rv_board, "field 'rv_board'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoardPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind fail.
    this.target = null;

    target.swipe_layout = null;
    target.rv_board = null;
  }
}
