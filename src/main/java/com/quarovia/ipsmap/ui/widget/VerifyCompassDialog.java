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

import java.util.ArrayList;
import java.util.List;

/**
 * Centered card that asks the user to calibrate the compass and shows a CompassView that turns
 * with the tilt angles the engine reports. The engine's callbacks may come from another thread,
 * so show and setParam move to the main thread.
 */
public class VerifyCompassDialog {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private CompassView compassView;
    private Handler handler = new Handler(Looper.getMainLooper());

    public VerifyCompassDialog(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_verify_compass, null);
        compassView = contentView.findViewById(R.id.compass_view);
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        popupWindow = new PopupWindow(contentView, DensityUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
    }

    /**
     * Called on every calibration request; a no-op while showing. navStatus is not used: the
     * screen only calls this when idle.
     */
    public void show(View view, int navStatus) {
        handler.post(() -> {
            if (popupWindow.isShowing()) {
                return;
            }
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        });
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * x is the heading and y the tilt; precision lists the directions already calibrated. A null
     * list is skipped, because CompassView copies it.
     */
    public void setParam(float x, float y, List<Integer> precision) {
        if (precision == null) {
            return;
        }
        // Copied now, since the engine may reuse its list before the post runs.
        List<Integer> inList = new ArrayList<>(precision);
        handler.post(() -> compassView.setSouth(x, y, inList));
    }
}
