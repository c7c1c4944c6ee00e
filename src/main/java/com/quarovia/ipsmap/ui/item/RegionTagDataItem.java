/*
 * Row factory for LocationRegionTagData elements. It shows the name and a readable floor in the
 * shared text layout, and passes the place itself to the listener given at construction.
 */
package com.quarovia.ipsmap.ui.item;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.BaseRecyclerItem;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;
import com.quarovia.location.ipsmap.utils.IpsUtils;

/**
 * Row of a recommended place: its name and floor; a click hands over the place.
 */
public class RegionTagDataItem extends BaseRecyclerItem<LocationRegionTagData> {

    public interface OnRegionTagClickListener {
        void onClick(LocationRegionTagData data);
    }

    private final OnRegionTagClickListener listener;

    public RegionTagDataItem(Context context, OnRegionTagClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public boolean isTarget(Object data) {
        return data instanceof LocationRegionTagData;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipsmap_item_text;
    }

    /**
     * The floor name is turned into display text through IpsUtils, using the SAILS instance that
     * DataHolder holds when the row is bound.
     */
    @Override
    public void onBind(RecyclerView.ViewHolder holder, LocationRegionTagData data) {
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(data.getName());
        ((TextView) holder.itemView.findViewById(R.id.tv_floor)).setText(IpsUtils.getFloorDescription(DataHolder.getInstance().getSails(), data.getFloorName()));
        // Each bind replaces the click listener, so a recycled row always reports the element it
        // shows now.
        holder.itemView.setOnClickListener(v -> listener.onClick(data));
    }
}
