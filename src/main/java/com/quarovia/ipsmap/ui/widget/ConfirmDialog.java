package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quarovia.ipsmap.R;

/**
 * Message box without a title that shows itself as soon as it is built; callers keep no
 * reference unless they want to close it later. Either button closes it after running its
 * callback. Back does not cancel it, so exactly one of the callbacks always runs.
 */
public class ConfirmDialog {

    private Context context;
    private AlertDialog alertDialog;

    /**
     * A notice with the confirm button only.
     */
    public ConfirmDialog(Context context, String message, DialogInterface.OnClickListener positive) {
        this(context, message, positive, null);
    }

    /**
     * A question with confirm and cancel; a null negative leaves out the cancel button.
     */
    public ConfirmDialog(Context context, String message, DialogInterface.OnClickListener positive,
                         DialogInterface.OnClickListener negative) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ipsmap_confirm, positive);
        if (negative != null) {
            builder.setNegativeButton(R.string.ipsmap_cancel, negative);
        }
        alertDialog = builder.create();
        show();
    }

    private void show() {
        // Showing a window for an Activity that is finishing or destroyed fails, so skip silently.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        alertDialog.show();
    }

    public boolean isShowing() {
        return alertDialog.isShowing();
    }

    public void dismiss() {
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
