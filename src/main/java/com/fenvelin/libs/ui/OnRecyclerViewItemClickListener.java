package com.fenvelin.libs.ui;

import android.support.v7.widget.RecyclerView;

/**
 * Clicks on the rows of a RecyclerView, given as the row's view holder.
 */
public interface OnRecyclerViewItemClickListener {

    void onItemClicked(RecyclerView.ViewHolder holder);

    void onItemLongClicked(RecyclerView.ViewHolder holder);
}
