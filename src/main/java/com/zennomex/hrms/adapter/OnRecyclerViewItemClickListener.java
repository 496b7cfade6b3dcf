package com.zennomex.hrms.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Click on a RecyclerView item: the adapter passes the item's view holder and its position.
 */
public abstract class OnRecyclerViewItemClickListener {

    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder, int position);
}
