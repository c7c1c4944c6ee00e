package com.quarovia.ipsmap.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.quarovia.ipsmap.ui.item.OnItemClickListener;

/**
 * Item factory of a {@link BaseRecyclerAdapter}: says which list elements it shows, which layout
 * a row uses, and fills a row. Click listeners read the row's current position at click time.
 */
public abstract class BaseRecyclerItem<T> {

    protected Context context;
    protected OnItemClickListener onItemClickListener;

    public BaseRecyclerItem(Context context) {
        this.context = context;
    }

    /**
     * Whether this factory shows the given element of the adapter's list.
     */
    public abstract boolean isTarget(Object data);

    public abstract int getLayoutId();

    /**
     * Fills the row in holder.itemView with data.
     */
    public abstract void onBind(RecyclerView.ViewHolder holder, T data);

    /**
     * The listener gets the adapter position of the clicked row.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
