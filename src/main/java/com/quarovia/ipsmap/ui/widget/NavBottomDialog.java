package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;

/**
 * Bottom bar while navigating: target, distance and time left, the user's floor, a volume toggle
 * and exit. When navigation is paused it also shows a "continue" button, with a countdown while
 * the map waits to lock on the user again. There is no resume call: the screen returns to
 * navigating by calling show again, which clears the paused state.
 */
public class NavBottomDialog {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;

    private TextView tvTarget;
    private TextView tvNavHint;
    private TextView tvMyLocationFloor;
    private ImageView ivVolume;
    private LinearLayout llPause;
    private TextView tvCountdown;

    /** Starts on, as the screen's own flag does. */
    private boolean isVolumeOn = true;

    public NavBottomDialog(Context context, OnVolumeChangeListener volume, View.OnClickListener exit,
                           View.OnClickListener resume) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_bottom, null);
        tvTarget = contentView.findViewById(R.id.tv_target);
        tvNavHint = contentView.findViewById(R.id.tv_nav_hint);
        tvMyLocationFloor = contentView.findViewById(R.id.tv_my_location_floor);
        ivVolume = contentView.findViewById(R.id.iv_volume);
        llPause = contentView.findViewById(R.id.ll_pause);
        tvCountdown = contentView.findViewById(R.id.tv_countdown);

        ivVolume.setOnClickListener(v -> {
            isVolumeOn = !isVolumeOn;
            ivVolume.setImageResource(isVolumeOn ? R.drawable.ipsmap_ic_volume_on : R.drawable.ipsmap_ic_volume_off);
            volume.onVolumeChange(isVolumeOn);
        });
        contentView.findViewById(R.id.tv_exit_nav).setOnClickListener(exit);
        contentView.findViewById(R.id.tv_continue_nav).setOnClickListener(resume);

        // Full width and not focusable, so the map beneath stays usable.
        popupWindow = new PopupWindow(contentView, DensityUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);
    }

    /**
     * Clears the paused state even when already showing, since this is how navigation resumes.
     */
    public void show(View view) {
        llPause.setVisibility(View.GONE);
        if (popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setVolumeShow(boolean show) {
        ivVolume.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTarget(String target) {
        tvTarget.setText(target);
    }

    /**
     * Distance and time left, e.g. "剩余\t120\t需要2分钟".
     */
    public void setHint(String hint) {
        tvNavHint.setText(hint);
    }

    public void setMyLocationFloor(String floor) {
        tvMyLocationFloor.setText(floor);
    }

    /**
     * Paused without a countdown: only "continue" brings navigation back.
     */
    public void pause() {
        llPause.setVisibility(View.VISIBLE);
        tvCountdown.setVisibility(View.GONE);
    }

    /**
     * Paused while counting down; called once a second with the seconds left.
     */
    public void pause(String seconds) {
        llPause.setVisibility(View.VISIBLE);
        tvCountdown.setVisibility(View.VISIBLE);
        tvCountdown.setText(context.getString(R.string.ipsmap_countdown_fmt, seconds));
    }

    public interface OnVolumeChangeListener {
        void onVolumeChange(boolean isVolumeOn);
    }
}
