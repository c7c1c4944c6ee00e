package com.quarovia.ipsmap.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over the caller's own list: callers change that list in place and then
 * call the notify methods. Rows are made by item factories; each element goes to the first
 * factory that takes it.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<T> data;
    private final List<BaseRecyclerItem> items = new ArrayList<>();

    /**
     * The list is kept by reference, not copied.
     */
    public BaseRecyclerAdapter(List<T> data) {
        this.data = data;
    }

    public void addItemFactory(BaseRecyclerItem item) {
        items.add(item);
    }

    /**
     * Shows the given list, which may be the adapter's own list refilled by the caller.
     */
    public void reset(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isTarget(data.get(position))) {
                return i;
            }
        }
        throw new IllegalStateException("No item factory for position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(items.get(viewType).getLayoutId(), parent, false);
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(holder.getItemViewType()).onBind(holder, data.get(position));
    }
}
