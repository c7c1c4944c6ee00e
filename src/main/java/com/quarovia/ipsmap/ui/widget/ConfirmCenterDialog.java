package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarovia.ipsmap.R;

/**
 * Centered question with a left and a right choice. A null button text keeps the layout's
 * default, "起点" and "终点", which finish a content sentence like "要将'X'设为". The listeners
 * do not dismiss; each caller's listener dismisses the dialog itself.
 */
public class ConfirmCenterDialog {

    private Context context;
    private Dialog dialog;
    private View contentView;

    private TextView tvLeft;
    private TextView tvRight;

    public ConfirmCenterDialog(Context context, String leftText, String rightText, String content) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_confirm_center, null);
        ((TextView) contentView.findViewById(R.id.tv_content)).setText(content);
        tvLeft = contentView.findViewById(R.id.tv_left);
        tvRight = contentView.findViewById(R.id.tv_right);
        if (leftText != null) {
            tvLeft.setText(leftText);
        }
        if (rightText != null) {
            tvRight.setText(rightText);
        }
        dialog = CenterDialog.create(context, contentView);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        tvLeft.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        tvRight.setOnClickListener(listener);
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
