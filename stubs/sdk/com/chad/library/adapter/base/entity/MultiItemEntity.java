/*
 * Replacement for BaseRecyclerViewAdapterHelper 2.9 (not served here): its multi-type item interface.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
