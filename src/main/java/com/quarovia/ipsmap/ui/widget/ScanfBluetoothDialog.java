package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;

/**
 * Bottom notice that the Bluetooth scan failed, with a button to restart Bluetooth. The engine
 * reports the failure on its own thread, so show moves to the main thread.
 */
public class ScanfBluetoothDialog {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private Handler handler = new Handler(Looper.getMainLooper());

    public ScanfBluetoothDialog(Context context, View.OnClickListener restartBle) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_scanf_bluetooth, null);
        contentView.findViewById(R.id.btn_restart_ble).setOnClickListener(restartBle);
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        popupWindow = new PopupWindow(contentView, DensityUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);
    }

    /**
     * No-op when already showing. navStatus is not used: the screen only calls this when idle.
     */
    public void show(View view, int navStatus) {
        handler.post(() -> {
            if (popupWindow.isShowing()) {
                return;
            }
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        });
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
