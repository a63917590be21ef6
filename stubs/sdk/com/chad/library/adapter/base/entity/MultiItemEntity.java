/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9's MultiItemEntity (not on Maven Central).
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
