/*
 * Lets a BaseQuickAdapter choose a row layout per position. A subclass returns a view type from
 * getItemType, and that type maps to a layout registered through registerItemType. The mapping
 * lives in a SparseIntArray created on first registration.
 */
package com.prineto.project.talkwoo.rank;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseMultiItemAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

  private SparseIntArray layouts;

  public BaseMultiItemAdapter(List<T> data) {
    super(data);
  }

  private void addItemType(int type, @LayoutRes int layoutResId) {
    if (layouts == null) {
      layouts = new SparseIntArray();
    }
    layouts.put(type, layoutResId);
  }

  /**
   * Returns 0 for a type that was never registered. registerItemType must run before any holder is
   * created, since layouts stays null until then.
   */
  private int getLayoutId(int viewType) {
    return layouts.get(viewType);
  }

  @Override public int getDefItemViewType(int position) {
    return getItemType(position);
  }

  public abstract int getItemType(int position);

  @Override public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
    return createBaseViewHolder(parent, getLayoutId(viewType));
  }

  // Registers the layouts in order; each layout's index becomes its view type.
  public BaseMultiItemAdapter registerItemType(@LayoutRes int... layoutResIds) {
    for (int i = 0; i < layoutResIds.length; i++) {
      addItemType(i, layoutResIds[i]);
    }
    return this;
  }
}
