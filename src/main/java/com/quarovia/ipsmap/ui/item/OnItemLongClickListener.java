package com.quarovia.ipsmap.ui.item;

public interface OnItemLongClickListener {

    /**
     * Called on a long press.
     */
    void onLongClick(int position);

}
