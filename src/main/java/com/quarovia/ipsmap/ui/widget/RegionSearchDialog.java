package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.item.OnItemClickListener;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.sails.engine.SAILS;

import java.util.List;

/**
 * Lists search results in the map screen's bottom sheet (a view the caller passes in). Tapping a
 * row picks that result on the map; each row's button goes there (or starts from there). The
 * user may drag the sheet down to collapse or hide it; the listener hears the settled state.
 * Each search builds a new instance on the same sheet, which replaces the previous callback.
 */
public class RegionSearchDialog {

    private Context context;
    private SAILS sails;
    private LinearLayout contentView;
    private BottomSheetBehavior<LinearLayout> behavior;
    private List<LocationRegionData> results;
    private String actionText;
    private OnItemClickListener onSelect;
    private OnItemClickListener onAction;
    private OnDismissListener onDismissListener;
    /** Tracked sheet height: expanded, peek or 0. */
    private int currentHeight = 0;

    /**
     * @param results    the screen's own list; only read
     * @param actionText label of each row's button
     */
    public RegionSearchDialog(Context context, SAILS sails, LinearLayout contentView, List<LocationRegionData> results,
                              String actionText, OnItemClickListener onSelect, OnItemClickListener onAction) {
        this.context = context;
        this.sails = sails;
        this.contentView = contentView;
        this.results = results;
        this.actionText = actionText;
        this.onSelect = onSelect;
        this.onAction = onAction;

        ((TextView) contentView.findViewById(R.id.tv_search_title))
                .setText(context.getString(R.string.ipsmap_search_result_title, results.size()));
        contentView.findViewById(R.id.iv_search_close).setOnClickListener(v -> dismiss());
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_search_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new ResultAdapter());

        // from() needs the sheet to carry a BottomSheetBehavior in its CoordinatorLayout params.
        behavior = BottomSheetBehavior.from(contentView);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Dragging and settling are passed over; only settled states count.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    currentHeight = expandedHeight();
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    currentHeight = behavior.getPeekHeight();
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    currentHeight = 0;
                } else {
                    return;
                }
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(newState);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * The sheet's full height: its laid-out height, or else its fixed layout height.
     */
    private int expandedHeight() {
        return contentView.getHeight() > 0 ? contentView.getHeight() : contentView.getLayoutParams().height;
    }

    /**
     * Expands the sheet. The user can still swipe it away.
     */
    public void show() {
        behavior.setHideable(true);
        contentView.setVisibility(View.VISIBLE);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Known at once, before any state callback: the screen reads it on the next line.
        currentHeight = expandedHeight();
    }

    public void dismiss() {
        if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        currentHeight = 0;
    }

    public int getCurrentHeight() {
        return currentHeight;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        /**
         * @param newState the settled sheet state: 3 expanded, 4 collapsed, 5 hidden
         */
        void onDismiss(int newState);
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {

        @NonNull
        @Override
        public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(context).inflate(R.layout.ipsmap_item_region_search, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
            LocationRegionData data = results.get(position);
            holder.tvName.setText(data.getName());
            String floor = IpsUtils.getFloorDescription(sails, data.getFloorName());
            holder.tvFloor.setText(TextUtils.isEmpty(data.getBuildingName()) ? floor : data.getBuildingName() + " " + floor);
            // Only results measured along a route have a distance.
            holder.tvDistance.setText(data.getDistanceTemp() > 0
                    ? (int) data.getDistanceTemp() + context.getString(R.string.ipsmap_mile) : "");
            // The nearest result gets a tag, which also says when it is on the user's floor.
            if (data.isFirst()) {
                String tag = context.getString(R.string.ipsmap_tag_nearest);
                if (data.isSameFloor()) {
                    tag += "·" + context.getString(R.string.ipsmap_tag_same_floor);
                }
                holder.tvTag.setText(tag);
                holder.tvTag.setVisibility(View.VISIBLE);
            } else {
                holder.tvTag.setVisibility(View.GONE);
            }
            holder.tvAction.setText(actionText);
            holder.itemView.setOnClickListener(v -> onSelect.onClick(holder.getAdapterPosition()));
            holder.tvAction.setOnClickListener(v -> onAction.onClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    private static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvFloor;
        final TextView tvDistance;
        final TextView tvTag;
        final TextView tvAction;

        ResultHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_item_name);
            tvFloor = itemView.findViewById(R.id.tv_item_floor);
            tvDistance = itemView.findViewById(R.id.tv_item_distance);
            tvTag = itemView.findViewById(R.id.tv_item_tag);
            tvAction = itemView.findViewById(R.id.tv_item_action);
        }
    }
}
