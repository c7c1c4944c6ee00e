/*
 * PopupWindow subclass with no added members, so it behaves as PopupWindow.
 */
package com.quarovia.ipsmap.ui.widget;

import android.widget.PopupWindow;

public class IpsmapPopWindow extends PopupWindow {
}
