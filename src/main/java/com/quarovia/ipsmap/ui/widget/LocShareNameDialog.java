/*
 * Bottom dialog for entering or editing a display name, prefilled with the given name and with the
 * cursor at its end. Finish rejects blank or whitespace-only input with a toast; otherwise it
 * passes the untrimmed text to onFinish and dismisses. Close dismisses and then calls cancel. The
 * keyboard opens on show, and the field is cleared and the keyboard closed on dismiss.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.utils.EditText.ActionModeCallbackInterceptor;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.KeyboardUtils;
import com.quarovia.location.ipsmap.utils.T;

public class LocShareNameDialog {

    private Dialog dialog;
    private EditText etName;

    private Context context;

    private View contentView;

    public interface OnLocShareNameDialogCallback {
        void onFinish(String name);

        void cancel();
    }

    public LocShareNameDialog(Context context, String name, OnLocShareNameDialogCallback callback) {

        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_loc_share_name, null);
        etName = contentView.findViewById(R.id.et_name);

        etName.setText(name);

        // The insertion callback setter needs API 23, so it is set only on M and later; the
        // selection callback is set on all versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            etName.setCustomInsertionActionModeCallback(new ActionModeCallbackInterceptor());
        }
        etName.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());


        // A null name leaves the field empty, and moving the cursor is skipped.
        if (name != null) {
            etName.setSelection(name.length());
        }

        // Dismisses first and then calls cancel; finish calls back before dismissing.
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            callback.cancel();
        });

        contentView.findViewById(R.id.tv_finish).setOnClickListener(v -> {

            String input = etName.getText().toString();

            // Only blankness is checked. "   " is rejected, while " Ann " is passed on as " Ann ",
            // with its spaces kept.
            if (TextUtils.isEmpty(input.trim())) {
                T.showShort(R.string.ipsmap_empty_content);
            } else {
                // The input was read before dismiss clears the field, so onFinish gets the typed
                // text.
                callback.onFinish(input);
                dismiss();
            }
        });

        dialog = new Dialog(context, R.style.IpsmapDialogBottom);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        int padding = DensityUtils.dp2px(context, 16);
        window.getDecorView().setPadding(padding, 0, padding, padding);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCancelable(false);
    }

    public void show() {
        // The dialog is always created in the constructor, so no null check is needed here.
        if (dialog.isShowing()) {
            return;
        }
        KeyboardUtils.openKeyboard(context,etName);
        dialog.show();
    }

    public void dismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // Clearing the field means a later show starts empty, not with the name given to the
        // constructor.
        etName.setText("");
        KeyboardUtils.closeKeyboard(context,etName);
        dialog.dismiss();
    }
}
