package com.quarovia.ipsmap.ui.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.BaseRecyclerAdapter;
import com.quarovia.ipsmap.ui.adapter.BaseRecyclerItem;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.sails.engine.SAILS;

/**
 * Chip of one member of a location share: name (marked when it is this device, greyed when
 * offline) and floor. The selected member is highlighted; a click moves the selection there and
 * reports the position. A null member (this device without a record yet) shows nothing.
 */
public class LocationShareItem extends BaseRecyclerItem<LocationRegionData> {

    private final SAILS sails;

    public LocationShareItem(Context context, SAILS sails) {
        super(context);
        this.sails = sails;
    }

    @Override
    public boolean isTarget(Object data) {
        return data == null || data instanceof LocationRegionData;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipsmap_item_location_share;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, LocationRegionData data) {
        View itemView = holder.itemView;
        if (data == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        TextView tvName = itemView.findViewById(R.id.tv_name);
        String name = data.getName();
        if (data.isMe()) {
            name += context.getString(R.string.ipsmap_me);
        }
        if (!data.isActive()) {
            name += context.getString(R.string.ipsmap_off_line);
        }
        tvName.setText(name);
        tvName.setTextColor(ContextCompat.getColor(context, data.isActive() ? R.color.ipsmap_tvBlack3 : R.color.ipsmap_tvGrey3));
        ((TextView) itemView.findViewById(R.id.tv_floor)).setText(IpsUtils.getFloorDescription(sails, data.getFloorName()));
        itemView.setSelected(data.isSelected());
        itemView.setOnClickListener(v -> {
            // Read before the refresh below, which leaves the position unknown until the next layout.
            int position = holder.getAdapterPosition();
            BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) holder.getBindingAdapter();
            for (Object member : adapter.getData()) {
                if (member != null) {
                    ((LocationRegionData) member).setSelected(member == data);
                }
            }
            adapter.notifyDataSetChanged();
            if (onItemClickListener != null) {
                onItemClickListener.onClick(position);
            }
        });
    }
}
