/*
 * Row factory for AndroidLSRData elements in a BaseRecyclerAdapter. It shows the record's name in
 * the shared text layout and passes the record itself to a listener fixed at construction.
 */
package com.quarovia.ipsmap.ui.item;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.BaseRecyclerItem;
import com.quarovia.location.ipsmap.model.bean.AndroidLSRData;

/**
 * Row of a recorded-signal replay: shows its name; a click hands over the record.
 */
public class AndroidLSRDataItem extends BaseRecyclerItem<AndroidLSRData> {

    public interface OnItemClickListener {
        void onClick(AndroidLSRData data);
    }

    private final OnItemClickListener listener;

    public AndroidLSRDataItem(Context context, OnItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public boolean isTarget(Object data) {
        return data instanceof AndroidLSRData;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipsmap_item_text;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, AndroidLSRData data) {
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(data.getName());
        // The record bound to this row is captured here, so the listener gets the element rather
        // than the adapter position the base class listener would report.
        holder.itemView.setOnClickListener(v -> listener.onClick(data));
    }
}
