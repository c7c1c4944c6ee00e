package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.model.bean.CarCheckData;

/**
 * Centered card that shows the saved parking record (region, floor and time) and offers to
 * navigate to the car or to mark it as found. Neither button dismisses; the caller decides.
 */
public class FindCarCenterDialog {

    private Context context;
    private Dialog dialog;
    private View contentView;

    public FindCarCenterDialog(Context context, CarCheckData carCheckData, View.OnClickListener findCar,
                               View.OnClickListener foundCar) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_find_car, null);
        // Without a record the lines stay empty.
        if (carCheckData != null) {
            ((TextView) contentView.findViewById(R.id.tv_car_region)).setText(carCheckData.getRegionName());
            ((TextView) contentView.findViewById(R.id.tv_car_floor)).setText(carCheckData.getFloor());
            ((TextView) contentView.findViewById(R.id.tv_car_time))
                    .setText(StopCarCenterDialog.formatTime(carCheckData.getUpdatedAt()));
        }
        contentView.findViewById(R.id.btn_find_car).setOnClickListener(findCar);
        contentView.findViewById(R.id.btn_found_car).setOnClickListener(foundCar);
        dialog = CenterDialog.create(context, contentView);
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
