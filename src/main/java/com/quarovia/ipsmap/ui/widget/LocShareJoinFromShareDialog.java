/*
 * Centred dialog that shows the name of the person who shared a location and the share code in a
 * Pinview, offering join and close. Each button calls the caller's listener first and then
 * dismisses. The dialog cannot be cancelled by the back key or an outside tap.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;

public class LocShareJoinFromShareDialog {

    private Context context;
    private Dialog dialog;

    private View contentView;

    private TextView tvName, tvClose;
    private Pinview pinview;
    private Button btnJoin,btnClose;

    public LocShareJoinFromShareDialog(Context context, String code, String sharePeopleName, View.OnClickListener joinClick, View.OnClickListener closeClick) {

        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_loc_share_join_from_share, null);
        tvName = contentView.findViewById(R.id.tv_user_name);
        pinview = contentView.findViewById(R.id.pinview);

        tvName.setText(sharePeopleName);
        pinview.setValue(code);
        // The Pinview only displays the given code here, so it is kept from taking focus.
        pinview.setFocusable(false);

        btnJoin = contentView.findViewById(R.id.btn_join);
        btnClose = contentView.findViewById(R.id.btn_close);

        pinview.setOnTouchListener((view, motionEvent) -> false);
        // The listener runs while the dialog is still showing and the Pinview still holds the
        // code.
        btnJoin.setOnClickListener((View view) -> {
            joinClick.onClick(view);
            dismiss();
        });

        btnClose.setOnClickListener((View view) ->{
            closeClick.onClick(view);
            dismiss();
        });

        dialog = new Dialog(context, R.style.IpsmapDialogDimEnabled);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        int padding = DensityUtils.dp2px(context, 16);
        // Only side padding is added; unlike the bottom-anchored dialogs, there is no bottom inset
        // because this one is centred.
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(false);

    }

    public void show() {

        Activity activity = (Activity) context;
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog.show();
    }

    public void dismiss() {
        // Does nothing if the dialog is not showing, so the Pinview is cleared only once per real
        // dismissal.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        pinview.clearValue();
        dialog.dismiss();
    }

}
