package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;

/**
 * Centered question with confirm and cancel. The buttons only run their callbacks and leave
 * dismissing to the caller, who may keep the dialog open (for instance until there is a location
 * fix). One instance can be shown and dismissed any number of times.
 */
public class CenterDialog {

    private Context context;
    private Dialog dialog;
    private View contentView;

    public CenterDialog(Context context, String content, View.OnClickListener confirm,
                        View.OnClickListener cancel) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_center, null);
        ((TextView) contentView.findViewById(R.id.tv_content)).setText(content);
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(confirm);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(cancel);
        dialog = create(context, contentView);
    }

    /**
     * Builds the dimmed, centered, non-cancelable window shared by the center dialogs: full width
     * less 16dp on each side, height wrapping the content.
     */
    static Dialog create(Context context, View contentView) {
        Dialog dialog = new Dialog(context, R.style.IpsmapDialogDimEnabled);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        // Back does not cancel, so the buttons are the only ways out.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        int padding = DensityUtils.dp2px(context, 16);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        return dialog;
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
