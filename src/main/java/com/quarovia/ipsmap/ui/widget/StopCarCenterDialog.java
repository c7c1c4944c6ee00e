package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarovia.ipsmap.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Centered card that confirms the recorded parking spot: region, floor and time. "Update"
 * re-records the spot and keeps the card open so the caller can refresh the same instance;
 * "OK" runs its callback and then closes the card itself.
 */
public class StopCarCenterDialog {

    private Context context;
    private Dialog dialog;
    private View contentView;

    private TextView tvTitle;
    private TextView tvCarRegion;
    private TextView tvCarFloor;
    private TextView tvCarTime;

    public StopCarCenterDialog(Context context, String regionName, String floor, String time,
                               View.OnClickListener update, View.OnClickListener close) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_stop_car, null);
        tvTitle = contentView.findViewById(R.id.tv_title);
        tvCarRegion = contentView.findViewById(R.id.tv_car_region);
        tvCarFloor = contentView.findViewById(R.id.tv_car_floor);
        tvCarTime = contentView.findViewById(R.id.tv_car_time);
        tvCarRegion.setText(regionName);
        tvCarFloor.setText(floor);
        tvCarTime.setText(time);

        contentView.findViewById(R.id.btn_update).setOnClickListener(update);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            close.onClick(v);
            dismiss();
        });
        dialog = CenterDialog.create(context, contentView);
    }

    /**
     * Shared with FindCarCenterDialog: "2024-05-01 09:30" style, local time.
     */
    static String formatTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public void setCarFloor(String floor) {
        tvCarFloor.setText(floor);
    }

    public void setCarRegion(String regionName) {
        tvCarRegion.setText(regionName);
    }

    /**
     * Stamps the time line with the current time.
     */
    public void updateTime() {
        tvCarTime.setText(formatTime(new Date()));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void show() {
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
    }

    public void dismiss() {
        if (!dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
    }
}
