/*
 * Bottom dialog in which the user types a four-character code into a Pinview to join a location
 * share. Next passes the code to the caller and closes the dialog only when its length is exactly
 * four; otherwise it shows a toast and stays open. Close and cancel just dismiss. The keyboard
 * opens on show and closes on dismiss, and the caller's dismiss listener runs for every path that
 * closes the dialog.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.KeyboardUtils;
import com.quarovia.location.ipsmap.utils.T;

public class LocShareJoinDialog {

    private Context context;
    private Dialog dialog;

    private View contentView;

    private ImageView ivClose;
    private Pinview pinview;
    private Button btnCancel,btnNext;

    public LocShareJoinDialog(Context context, OnNextClickListener nextClickListener, DialogInterface.OnDismissListener dismissListener) {

        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_loc_share_join, null);
        ivClose = contentView.findViewById(R.id.iv_close);
        pinview = contentView.findViewById(R.id.pinview);
        btnCancel = contentView.findViewById(R.id.btn_cancel);
        btnNext = contentView.findViewById(R.id.btn_next);

        ivClose.setOnClickListener((View view)->
            dismiss()
        );

        btnCancel.setOnClickListener((View view)->
            dismiss()
        );
        btnNext.setOnClickListener((View view)->{

            String code = pinview.getValue();
            // Rejects null and any length other than 4; for example, "123" only shows the toast.
            // The characters themselves are not checked.
            if (code == null || code.length() != 4){
                T.showShort(R.string.ipsmap_invalid_groupId);
            }else{
                // The callback gets the code before dismiss clears the Pinview.
                nextClickListener.onClick(code);
                dismiss();
            }

        });

        dialog = new Dialog(context, R.style.IpsmapDialogCommon);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        final Window window = dialog.getWindow();
        int padding = DensityUtils.dp2px(context, 16);
        window.getDecorView().setPadding(padding, 0, padding, padding);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        // The back key and outside taps cannot close the dialog; only the close, cancel and next
        // buttons can.
        dialog.setCancelable(false);
        // Fires after each dismissal, whether it came from close, cancel or a valid next.
        dialog.setOnDismissListener(dismissListener);

    }

    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // Asks for the keyboard on the Pinview before the dialog appears.
        KeyboardUtils.openKeyboard(context,pinview);
        dialog.show();
    }

    public void dismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // The Pinview is cleared and the keyboard closed before the dialog goes away, so a later
        // show starts with an empty code.
        pinview.clearValue();
        KeyboardUtils.closeKeyboard(context,pinview);
        dialog.dismiss();
    }

    public interface OnNextClickListener {
        void onClick(String code);
    }
}
