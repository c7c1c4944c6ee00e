/*
 * Drives a caller-supplied view as a bottom sheet that shows the label of the current location,
 * with buttons to send the location and to start sharing it. It tracks the sheet's height in
 * currentHeight: 90dp when expanded, 25dp when collapsed and 0 when hidden, updated by the state
 * callback and by dismiss, so the caller can read how much of the screen the sheet covers. Tapping
 * the location row toggles between expanded and collapsed. show makes the sheet non-hideable, and
 * dismiss makes it hideable before hiding it.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class MyLocationDialog {

    private Context context;

    private View contentView;

    // 当前位置对应的标签名
    private TextView tvLoc;
    // 我的位置条目
    private LinearLayout llLine;
    // 展开时高度
    private int height;
    // 当前高度
    private int currentHeight = 0;
    // BottomSheet
    private BottomSheetBehavior behavior;

    /**
     * contentView must already have CoordinatorLayout params carrying a BottomSheetBehavior,
     * because BottomSheetBehavior.from throws IllegalArgumentException otherwise.
     */
    public MyLocationDialog(Context context, View contentView, String locMarkName, View.OnClickListener onClick, View.OnClickListener onLocShareClick) {
        this.context = context;
        this.contentView = contentView;
        llLine = contentView.findViewById(R.id.ll_line);
        llLine.setOnClickListener(v -> expandOrCollapsed());
        tvLoc = contentView.findViewById(R.id.tv_loc);
        tvLoc.setText(locMarkName);
        contentView.findViewById(R.id.tv_send_my_loc).setOnClickListener(onClick);
        contentView.findViewById(R.id.tv_loc_share).setOnClickListener(onLocShareClick);

        height = DensityUtils.dp2px(context, 90);
        // Starts out equal to the expanded height, before any state callback has run.
        currentHeight = height;
        behavior = BottomSheetBehavior.from(contentView);
        int padding = DensityUtils.dp2px(context, 16);
        // The new params keep the same behaviour but set the width to the screen width minus 16dp
        // on each side, and the height to 90dp.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(DensityUtils.getScreenWidth(context) - padding * 2, height);
        layoutParams.setMargins(padding, 0, padding, 0);
        layoutParams.setBehavior(behavior);
        contentView.setLayoutParams(layoutParams);
    }

    public void setLoc(String locMarkName) {
        tvLoc.setText(locMarkName);
    }

    public int getCurrentHeight() {
        return currentHeight;
    }


    /**
     * bottomSheet展示
     */
    public void show() {
        if (behavior != null) {
            // Turning off hideable stops the user from swiping the sheet away while it is shown.
            behavior.setHideable(false);
            contentView.setVisibility(View.VISIBLE);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * BottomSheet滑动监听
     */
    public void setBottomSheetSlideListener(BottomSheetSlideListener bottomSheetSlideListener) {
        // Replaces any callback set earlier; only one listener is kept.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                try {

                    // Dragging and settling states leave currentHeight unchanged but are still
                    // passed on to the listener.
                    switch (newState) {
                        case BottomSheetBehavior.STATE_HIDDEN: {
                            try {
                                currentHeight = 0;
                            } catch (Exception e) {
                                L.e("bottomSheet", e.toString());
                                // An early return here skips notifying the listener for this
                                // state.
                                return;
                            }
                        }
                        break;

                        case BottomSheetBehavior.STATE_EXPANDED: {
                            try {
                                currentHeight = height;
                            } catch (Exception e) {
                                L.e("bottomSheet", e.toString());
                                return;
                            }
                        }
                        break;

                        case BottomSheetBehavior.STATE_COLLAPSED: {
                            try {
                                // The collapsed height is 25dp, matching the peek height the
                                // layout is expected to use.
                                currentHeight = DensityUtils.dp2px(context, 25);
                            } catch (Exception e) {
                                L.e("bottomSheet", e.toString());
                                return;
                            }
                        }
                        break;
                    }

                    // Called after currentHeight is updated, so the listener reads the new height.
                    bottomSheetSlideListener.onStateChanged(newState);
                } catch (Exception e) {
                    L.e("bottomSheet", e.toString());
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * 隐藏BottomSheet
     */
    public void dismiss() {
        if (behavior != null && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            // The sheet must be hideable before STATE_HIDDEN can be set.
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        // Reset at once, without waiting for the hidden-state callback, so getCurrentHeight
        // returns 0 right after this call.
        currentHeight = 0;
    }

    /**
     * 收缩BottomSheet
     */
    public void collapsed() {
        // A hidden sheet is left hidden rather than brought back as collapsed.
        if (behavior != null && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * 收缩或者展开BottomSheet
     */
    public void expandOrCollapsed() {
        // Acts only in the expanded or collapsed state; while dragging, settling or hidden, a tap
        // does nothing.
        if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * 返回标签位置名称
     */
    public String getLoc() {
        return tvLoc.getText().toString();
    }


    /**
     * 滑动监听
     */
    public interface BottomSheetSlideListener {
        void onStateChanged(int newState);
    }
}
