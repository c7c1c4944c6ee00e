/*
 * Row factory for String elements of the search history, with two separate callbacks: the base
 * class listener for the row and onDeleteClickListener for the delete icon.
 */
package com.quarovia.ipsmap.ui.item;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.BaseRecyclerItem;

/**
 * Row of the search history: the query text, which searches again on a click, and a delete icon.
 * Both report the row position.
 */
public class SearchHistoryDataItem extends BaseRecyclerItem<String> {

    private OnItemClickListener onDeleteClickListener;

    public SearchHistoryDataItem(Context context) {
        super(context);
    }

    public void setOnDeleteClickListener(OnItemClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    @Override
    public boolean isTarget(Object data) {
        return data instanceof String;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipsmap_item_search_history;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, String data) {
        ((TextView) holder.itemView.findViewById(R.id.tv_content)).setText(data);
        // The position is read at click time rather than at bind time, so after earlier rows are
        // removed it still points at this row. RecyclerView returns NO_POSITION (-1) while the row
        // awaits a new layout.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.findViewById(R.id.iv_delete).setOnClickListener(v -> {
            // With no listener set, a tap on the icon does nothing.
            if (onDeleteClickListener != null) {
                onDeleteClickListener.onClick(holder.getAdapterPosition());
            }
        });
    }
}
