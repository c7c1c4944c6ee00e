package com.quarovia.ipsmap.ui.item;

public interface OnItemLongClickListener {

    /**
     * Called on a long press, even though the method is named onClick.
     */
    void onClick(int position);

}
