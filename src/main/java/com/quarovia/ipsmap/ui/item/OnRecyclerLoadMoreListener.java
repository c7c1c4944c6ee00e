/*
 * Callback asking for more data, given the adapter that needs it.
 */
package com.quarovia.ipsmap.ui.item;

import com.quarovia.ipsmap.ui.adapter.BaseRecyclerAdapter;

public interface OnRecyclerLoadMoreListener {
    void onLoadMore(BaseRecyclerAdapter loadAdapter);
}
