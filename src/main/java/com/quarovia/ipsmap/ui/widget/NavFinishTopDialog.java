/*
 * Shows a top bar after navigation ends, with the start, the target and a distance-and-time line,
 * in a full-width, non-focusable PopupWindow that slides in with the IpsmapDialogTop animation.
 * The two region setters fill their labels and also keep the strings, so the getters return what
 * was set rather than reading the labels back. Calling show or dismiss when the bar is already in
 * that state does nothing.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;

/**
 * Top bar after navigation ends: start, target, total distance and time. The start and target
 * it shows are handed on with the user's feedback.
 */
public class NavFinishTopDialog {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;

    private TextView tvStartRegion;
    private TextView tvTargetRegion;
    private TextView tvDistanceTime;

    /**
     * Copies of the last values set, kept apart from the labels; each stays null until its setter
     * runs.
     */
    private String startRegion;
    private String targetRegion;

    public NavFinishTopDialog(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_finish_top, null);
        tvStartRegion = contentView.findViewById(R.id.tv_start_region);
        tvTargetRegion = contentView.findViewById(R.id.tv_target_region);
        tvDistanceTime = contentView.findViewById(R.id.tv_distance_time);

        // The width is fixed to the screen width measured here. Passing false for focusable leaves
        // touches and keys to the map below.
        popupWindow = new PopupWindow(contentView, DensityUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogTop);
    }

    public void show(View view) {
        if (popupWindow.isShowing()) {
            return;
        }
        // The view only supplies the window; Gravity.TOP with zero offsets pins the bar to the top
        // of that window.
        popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Shown as given; the caller formats distance and time into this one string.
     */
    public void setDistanceAndTime(String text) {
        tvDistanceTime.setText(text);
    }

    public void setStartRegion(String startRegion) {
        this.startRegion = startRegion;
        tvStartRegion.setText(startRegion);
    }

    public void setTargetRegion(String targetRegion) {
        this.targetRegion = targetRegion;
        tvTargetRegion.setText(targetRegion);
    }

    /**
     * The last start set, or null before any.
     */
    public String getStartRegion() {
        return startRegion;
    }

    public String getTargetRegion() {
        return targetRegion;
    }
}
