package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.quarovia.ipsmap.R;

/**
 * Bottom feedback form after navigation ends: a star score, quick comments and free text. The
 * caller reads the answers while the form is open, then closes it; dismiss clears the form for
 * the next route. Back does not cancel it, so the screen's own back handling closes it.
 */
public class NavFinishBottomDialog {

    private Context context;
    private Dialog dialog;
    private View contentView;

    private RatingBar ratingBar;
    private EditText etContent;
    private CheckBox[] cbComments;

    /**
     * @param exit   the close button: leave without submitting
     * @param submit the submit button
     */
    public NavFinishBottomDialog(Context context, View.OnClickListener exit, View.OnClickListener submit) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_finish_bottom, null);
        ratingBar = contentView.findViewById(R.id.rating_bar);
        etContent = contentView.findViewById(R.id.et_content);
        cbComments = new CheckBox[]{
                contentView.findViewById(R.id.cb_comment_1),
                contentView.findViewById(R.id.cb_comment_2),
                contentView.findViewById(R.id.cb_comment_3)};
        contentView.findViewById(R.id.btn_exit).setOnClickListener(exit);
        contentView.findViewById(R.id.btn_submit).setOnClickListener(submit);

        dialog = new Dialog(context, R.style.IpsmapDialogBottom);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        // No dim, so the finish bar at the top stays readable.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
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
        ratingBar.setRating(0);
        etContent.setText("");
        for (CheckBox cb : cbComments) {
            cb.setChecked(false);
        }
        dialog.dismiss();
    }

    /**
     * Whole stars, 0 when the user gave none.
     */
    public int getScore() {
        return (int) ratingBar.getRating();
    }

    /**
     * The ticked quick comments, joined with ",", or "".
     */
    public String getComments() {
        StringBuilder comments = new StringBuilder();
        for (CheckBox cb : cbComments) {
            if (cb.isChecked()) {
                if (comments.length() > 0) {
                    comments.append(',');
                }
                comments.append(cb.getText());
            }
        }
        return comments.toString();
    }

    public String getContent() {
        return etContent.getText().toString();
    }
}
