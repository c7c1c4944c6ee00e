/*
 * Wraps the platform progress dialog so callers get either a non-cancelable horizontal bar with a
 * fixed maximum or an indeterminate dialog whose cancelability they choose. show refuses to open
 * over a finishing or destroyed Activity, and both show and dismiss act on the one wrapped dialog.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.content.Context;

public class ProgressDialog {

    private Context context;
    private android.app.ProgressDialog progressDialog;


    public ProgressDialog(Context context, String message, int max) {
        this.context = context;
        dismiss();
        progressDialog = new android.app.ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        // With the horizontal style, setMax makes setProgress values count toward max; for
        // example, 30 of a max of 120 fills a quarter of the bar.
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(max);
    }

    public ProgressDialog(Context context, String message, boolean cancelable) {
        this.context = context;
        dismiss();
        progressDialog = new android.app.ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
    }

    public void setProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    public boolean isShowing() {
        return progressDialog.isShowing();
    }

    public void show() {
        // A context that is not an Activity skips the lifecycle check and shows directly.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        dismiss();
        progressDialog.show();
    }

    public void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
