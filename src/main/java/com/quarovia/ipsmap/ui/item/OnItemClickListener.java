/*
 * Callback that receives the position of the clicked item.
 */
package com.quarovia.ipsmap.ui.item;

public interface OnItemClickListener {

    void onClick(int position);

}
