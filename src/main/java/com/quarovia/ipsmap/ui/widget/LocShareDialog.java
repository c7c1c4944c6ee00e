/*
 * Builds a bottom-anchored dialog that shows a location-share code in a Pinview, together with a
 * share text that the user can send through one of three share helpers or copy to the clipboard.
 * The share text comes from a string resource filled with the caller's location details and the
 * app name, followed by a link built from the package name. Each of the four action rows and the
 * close icon ends by dismissing the dialog. The dialog ignores the back key and outside touches,
 * so those are its only ways out.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.utils.ShareHandler;
import com.quarovia.location.ipsmap.utils.Constants;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.T;

public class LocShareDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;

    private View contentView;

    private ImageView ivClose;
    private Pinview pinview;
    private LinearLayout llWechat, llQQ, llMsg, llCopy;
    private TextView tvContent;

    /**
     * Format string whose single %s is replaced by the package name in the constructor; the result
     * is appended after the resource text.
     */
    private String link = "http://a.app.qq.com/o/simple.jsp?pkgname=%s";
    private String shareContent;
    private String appName;
    private final String packageName;

    public LocShareDialog(Context context, String floor, String code, String localName, String locationName, View.OnClickListener closeClick) {

        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_loc_share, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ivClose = contentView.findViewById(R.id.iv_close);
        pinview = contentView.findViewById(R.id.pinview);
        llWechat = contentView.findViewById(R.id.ll_wechat);
        llQQ = contentView.findViewById(R.id.ll_qq);
        llMsg = contentView.findViewById(R.id.ll_msg);
        llCopy = contentView.findViewById(R.id.ll_copy);
        tvContent = contentView.findViewById(R.id.tv_content);

        pinview.setValue(code);
        appName = Constants.getAppName(context);
        packageName = context.getPackageName();

        // The six arguments fill the resource placeholders in this order: localName, floor, code,
        // locationName, appName, packageName. The resource decides which of them actually appear.
        shareContent = context.getString(R.string.ipsmap_loc_share_content, localName, floor, code, locationName, appName, packageName);
        shareContent += String.format(link, packageName);
        // Registered before setText so that it fires on the layout pass caused by the new text.
        tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new OnTvGlobalLayoutListener());
        tvContent.setText(shareContent);

        llWechat.setOnClickListener(this);
        llQQ.setOnClickListener(this);
        llMsg.setOnClickListener(this);
        llCopy.setOnClickListener(this);

        // The caller's close callback runs before dismiss, so it still sees the dialog showing and
        // the Pinview holding the code.
        ivClose.setOnClickListener(v -> {
            closeClick.onClick(v);
            dismiss();
        });

        dialog = new Dialog(context, R.style.IpsmapDialogDimEnabled);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        int padding = DensityUtils.dp2px(context, 16);
        // Sets 16dp of padding on the left, right and bottom of the decor view, with none on top.
        // With bottom gravity, the sheet sits inset from the screen edges.
        window.getDecorView().setPadding(padding, 0, padding, padding);
        window.setGravity(Gravity.BOTTOM);
        // Together with setCanceledOnTouchOutside(false), this blocks both the back key and
        // outside taps.
        dialog.setCancelable(false);


    }

    private class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, so it runs once and the setText below does not
            // trigger it again.
            tvContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            String content = autoSplitText(tvContent);
            // Empty text is never written back; the text set in the constructor stays.
            if (!TextUtils.isEmpty(content)) {
                tvContent.setText(content);
            }
        }
    }

    private String autoSplitText(final TextView tv) {
        return tv.getText().toString();
    }

    public void show() {
        // Repeated show calls do nothing while the dialog is visible.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog.show();
    }

    public void dismiss() {
        // Does nothing when the dialog is not showing. The Pinview is cleared only on a real
        // dismissal, so calling this twice is harmless.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        pinview.clearValue();
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {

        // One listener serves all four rows, so the view id picks the action. A click from any
        // other id is ignored and the dialog stays open.
        if (v.getId() == R.id.ll_wechat) {
            ShareHandler.shareToWechat(context, appName, shareContent);
            dismiss();
        } else if (v.getId() == R.id.ll_qq) {
            ShareHandler.shareToQQ(context, appName, shareContent);
            dismiss();
        } else if (v.getId() == R.id.ll_msg) {
            ShareHandler.shareToMsg(context, shareContent);
            dismiss();
        } else if (v.getId() == R.id.ll_copy) {
            // Only the copy route shows a confirmation toast; the share routes hand off to
            // ShareHandler without one.
            IpsUtils.copyToClipboard(context, shareContent);
            T.showShort(R.string.ipsmap_copy_success);
            dismiss();
        }
    }
}
