/*
 * Shows a screen-width popup pinned to the top of the window during indoor navigation, carrying
 * the turn hint, a beacon-signal warning and, for floor changes, a picture of the lift, escalator
 * or stairs. The layout holds two alternative headers, a plain one and a picture one, and
 * setElevatorVisible swaps between them while recolouring the status bar. setHint drives most
 * state: it copies the hint into both headers, picks the direction icon or floor-change arrows,
 * and records a placeholder that setIvElevator falls back on when it gets no image URL. dismiss
 * clears that placeholder, the texts and the signal rows so the next show starts fresh.
 */
package com.quarovia.ipsmap.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.service.NavigationData;
import com.quarovia.ipsmap.ui.utils.StatusBarCompat;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.sails.engine.SAILS;
import com.squareup.picasso.Picasso;

public class NavTopDialog {

    private Context context;
    private View contentView;
    private PopupWindow popupWindow;

    private RelativeLayout rlNoPic;
    private TextView tvHint;
    private ImageView ivHint;
    private TextView tvSignalContain;
    private ImageView ivBluetooth;
    private LinearLayout llHasPic;
    private TextView tvHintPic;
    private TextView tvSignalContainPic;
    private ImageView ivBluetoothPic;
    private ImageView ivElevator;
    private TextView tvElevatorPic;
    /**
     * Signal rows, one per header; setSignal and dismiss always toggle both together, so swapping
     * headers keeps the same warning state.
     */
    private final LinearLayout llSignalNoPic;
    private final LinearLayout llSignalHasPic;
    /**
     * Zero means no placeholder. setHint sets it for floor changes, setIvElevator reads it when
     * the URL is empty, and dismiss resets it to zero.
     */
    private int placeHolderResourceId = 0;

    /**
     * Last data passed to setHint, kept so a later hint without a subtype can reuse this one's
     * subtype.
     */
    private NavigationData navigationData;

    public NavTopDialog(Context context) {
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_top, null);

        rlNoPic = contentView.findViewById(R.id.rl_no_pic);
        tvHint = contentView.findViewById(R.id.tv_hint);
        ivHint = contentView.findViewById(R.id.iv_hint);
        tvSignalContain = contentView.findViewById(R.id.tv_signal_contain);
        ivBluetooth = contentView.findViewById(R.id.iv_blueth);

        llHasPic = contentView.findViewById(R.id.ll_has_pic);
        tvHintPic = contentView.findViewById(R.id.tv_hint_pic);
        tvSignalContainPic = contentView.findViewById(R.id.tv_signal_contain_pic);
        ivBluetoothPic = contentView.findViewById(R.id.iv_blueth_pic);
        ivElevator = contentView.findViewById(R.id.iv_elevator);
        tvElevatorPic = contentView.findViewById(R.id.tv_elevator_pic);

        llSignalNoPic = contentView.findViewById(R.id.ll_signal_no_pic);
        llSignalHasPic = contentView.findViewById(R.id.ll_signal_has_pic);
        ivHint = contentView.findViewById(R.id.iv_hint);

        // Width is the full screen width and height wraps the content; the last argument makes the
        // popup non-focusable.
        popupWindow = new PopupWindow(contentView,
                DensityUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Touches outside do not close the popup, so it closes only through dismiss().
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogTop);
    }

    /**
     * Strong beacon hides the warning; weak beacon and in-map GPS show the weak text; out-of-map
     * GPS and unavailable show the no-signal text. Any other value, or null, leaves the rows as
     * they were.
     */
    public void setSignal(SAILS.SignalStatus signal) {
        if (signal == SAILS.SignalStatus.STRONG_BEACON_SIGNAL) {
            llSignalNoPic.setVisibility(View.GONE);
            llSignalHasPic.setVisibility(View.GONE);
        } else if (signal == SAILS.SignalStatus.WEAK_BEACON_SIGNAL) {
            llSignalNoPic.setVisibility(View.VISIBLE);
            llSignalHasPic.setVisibility(View.VISIBLE);
            tvSignalContain.setText(R.string.ipsmap_signal_weak_1);
            tvSignalContainPic.setText(R.string.ipsmap_signal_weak_1);
        } else if (signal == SAILS.SignalStatus.NO_BEACON_GPS_IN_MAP) {
            llSignalNoPic.setVisibility(View.VISIBLE);
            llSignalHasPic.setVisibility(View.VISIBLE);
            tvSignalContain.setText(R.string.ipsmap_signal_weak_1);
            tvSignalContainPic.setText(R.string.ipsmap_signal_weak_1);
        } else if (signal == SAILS.SignalStatus.NO_BEACON_GPS_OUT_MAP) {
            llSignalNoPic.setVisibility(View.VISIBLE);
            llSignalHasPic.setVisibility(View.VISIBLE);
            tvSignalContain.setText(R.string.ipsmap_signal_nosignal);
            tvSignalContainPic.setText(R.string.ipsmap_signal_nosignal);
        } else if (signal == SAILS.SignalStatus.STATUS_UNAVAILABLE) {
            llSignalNoPic.setVisibility(View.VISIBLE);
            llSignalHasPic.setVisibility(View.VISIBLE);
            tvSignalContain.setText(R.string.ipsmap_signal_nosignal);
            tvSignalContainPic.setText(R.string.ipsmap_signal_nosignal);
        }
    }

    /**
     * Casts the context to Activity, so the dialog must be built with an Activity. True shows the
     * picture header with a green status bar; false restores the plain header and the default dark
     * colour.
     */
    public void setElevatorVisible(boolean visible) {
        if (visible) {
            StatusBarCompat.setColor((Activity) context, ContextCompat.getColor(context, R.color.ipsmap_tvGreen5));
            ivElevator.setVisibility(View.VISIBLE);
            llHasPic.setVisibility(View.VISIBLE);
            rlNoPic.setVisibility(View.GONE);
        } else {
            StatusBarCompat.setColor((Activity) context, ContextCompat.getColor(context, R.color.ipsmap_colorPrimaryDark));
            ivElevator.setVisibility(View.GONE);
            llHasPic.setVisibility(View.GONE);
            rlNoPic.setVisibility(View.VISIBLE);
        }
    }

    public void setTopBackground(@DrawableRes int res) {
        rlNoPic.setBackgroundResource(res);
    }

    /**
     * A non-empty URL is loaded asynchronously by Picasso. With no URL, the placeholder chosen by
     * an earlier setHint is shown instead; if there is neither, nothing changes and the header is
     * not switched.
     */
    public void setIvElevator(String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(ivElevator);
            setElevatorVisible(true);
        } else if (placeHolderResourceId != 0) {
            ivElevator.setImageResource(placeHolderResourceId);
            setElevatorVisible(true);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setHint(NavigationData navigationData, SAILS sails) {
        // An empty navigation text keeps whatever hint is already on screen rather than blanking
        // it.
        String hint = navigationData.getNavigationText();
        if (TextUtils.isEmpty(hint)) {
            hint = tvHint.getText().toString();
        }
        tvHint.setText(hint);
        tvHintPic.setText(hint);

        String subtype = navigationData.getSubtype();
        // A missing subtype falls back to the one from the previous call, stored at the end of
        // this method.
        if (TextUtils.isEmpty(subtype) && this.navigationData != null && !TextUtils.isEmpty(this.navigationData.getSubtype())) {
            subtype = this.navigationData.getSubtype();
        }
        // Made visible up front; the direction branches below set its icon, the last branch hides
        // it, and the floor-change branch leaves its current image as it is.
        ivHint.setVisibility(View.VISIBLE);
        if (hint.startsWith(context.getString(R.string.ipsmap_please_up)) || hint.startsWith(context.getString(R.string.ipsmap_please_down))) {
            // Target floor sits between the two-character prefix and the floor word
            String floor = hint.substring(2, hint.indexOf(context.getString(R.string.ipsmap_floor)));
            // Expects the floor word to appear after the two-character prefix. For example, if the
            // floor word starts at index 4, characters 2 and 3 become the floor label, followed by
            // the second floor string.
            tvElevatorPic.setText(floor + context.getString(R.string.ipsmap_floor2));
            // Only the three literal subtypes change the arrow background and placeholder; any
            // other subtype keeps both from before.
            if (subtype != null && subtype.equals("elevator")) {
                if (hint.contains(context.getString(R.string.ipsmap_please_up))) {
                    tvElevatorPic.setBackground(ContextCompat.getDrawable(context, R.drawable.ipsmap_pt_arrows_up));
                } else {
                    tvElevatorPic.setBackground(ContextCompat.getDrawable(context, R.drawable.ipsmap_pt_arrows_down));
                }
                // Lifts use one placeholder for both directions, while escalators and stairs pick
                // separate up and down images.
                placeHolderResourceId = R.drawable.ipsmap_updown_elevator;
            } else if (subtype != null && subtype.equals("escalator")) {
                if (hint.contains(context.getString(R.string.ipsmap_please_up))) {
                    tvElevatorPic.setBackground(ContextCompat.getDrawable(context, R.drawable.ipsmap_pt_ft_arrows_up));
                    placeHolderResourceId = R.drawable.ipsmap_updown_escalator_up;
                } else {
                    tvElevatorPic.setBackground(ContextCompat.getDrawable(context, R.drawable.ipsmap_pt_ft_arrows_down));
                    placeHolderResourceId = R.drawable.ipsmap_updown_escalator_down;
                }
            } else if (subtype != null && subtype.equals("stair")) {
                if (hint.contains(context.getString(R.string.ipsmap_please_up))) {
                    tvElevatorPic.setBackground(ContextCompat.getDrawable(context, R.drawable.ipsmap_pt_ft_arrows_up));
                    placeHolderResourceId = R.drawable.ipsmap_updown_stairs_up;
                } else {
                    tvElevatorPic.setBackground(ContextCompat.getDrawable(context, R.drawable.ipsmap_pt_ft_arrows_down));
                    placeHolderResourceId = R.drawable.ipsmap_updown_stairs_down;
                }
            }
        } else if (hint.contains(IpsLocationSDK.context.getString(com.quarovia.location.R.string.ipsmap_go_left))) {
            ivHint.setImageResource(R.drawable.ipsmap_ico_direction_left);
        } else if (hint.contains(IpsLocationSDK.context.getString(R.string.ipsmap_go_left_header))) {
            ivHint.setImageResource(R.drawable.ipsmap_ico_direction_straight_left);
        } else if (hint.contains(IpsLocationSDK.context.getString(R.string.ipsmap_go_left_back))) {
            ivHint.setImageResource(R.drawable.ipsmap_ico_direction_left_behind);
        } else if (hint.contains(IpsLocationSDK.context.getString(R.string.ipsmap_go_right))) {
            ivHint.setImageResource(R.drawable.ipsmap_ico_direction_right);
        } else if (hint.contains(IpsLocationSDK.context.getString(R.string.ipsmap_go_right_back))) {
            ivHint.setImageResource(R.drawable.ipsmap_ico_direction_right_behind);
        } else if (hint.contains(IpsLocationSDK.context.getString(R.string.ipsmap_go_right_header))) {
            ivHint.setImageResource(R.drawable.ipsmap_ico_direction_straight_right);
        } else if (hint.contains(IpsLocationSDK.context.getString(R.string.ipsmap_go_straight))) {
            ivHint.setImageResource(R.drawable.ipsmap_ico_direction_straight);
        } else {
            ivHint.setVisibility(View.GONE);
        }
        // Stored last, so the subtype fallback above reads the previous call's data, not this
        // one's.
        this.navigationData = navigationData;
    }

    /**
     * Calling this again while the popup is showing does nothing. The popup is placed at the top
     * of the window that holds the given view.
     */
    public void show(View view) {
        if (popupWindow.isShowing()) return;
        popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
        StatusBarCompat.setColor((Activity) context, ContextCompat.getColor(context, R.color.ipsmap_colorPrimaryDark));
    }

    public void dismiss() {
        // Skips the reset when the popup is not showing. Otherwise it restores the default hint
        // text, clears the floor label, hides the signal rows and resets the header background
        // before closing.
        if (popupWindow == null || !popupWindow.isShowing()) return;
        placeHolderResourceId = 0;
        tvHint.setText(IpsLocationSDK.context.getString(R.string.ipsmap_go_along));
        tvHintPic.setText(IpsLocationSDK.context.getString(R.string.ipsmap_go_along));
        tvElevatorPic.setText("");
        llSignalNoPic.setVisibility(View.GONE);
        llSignalHasPic.setVisibility(View.GONE);
        rlNoPic.setBackgroundResource(R.drawable.ipsmap_border_top_green3);
        popupWindow.dismiss();
        StatusBarCompat.setColor((Activity) context, ContextCompat.getColor(context, R.color.ipsmap_colorPrimaryDark));
    }
}
