package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;

/**
 * Bottom sheet that shows a link with its title and description and shares it through the
 * host's WeChat listener. It is not focusable, so a tap on the map still reaches the screen,
 * which closes it. onClose runs only when the user presses cancel; dismiss alone never runs it.
 */
public class ShareDialog {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;

    /**
     * @param thumb     picture handed to the host with the link, may be null
     * @param shareType what is shared ("myLocation", "locRegion", "locShare"); the host's
     *                  listener takes no type, so it is not used
     */
    public ShareDialog(Context context, String url, String title, String content, Bitmap thumb, String shareType,
                       View.OnClickListener onClose) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_share, null);
        ((TextView) contentView.findViewById(R.id.tv_share_title)).setText(title);
        ((TextView) contentView.findViewById(R.id.tv_share_content)).setText(content);
        ((TextView) contentView.findViewById(R.id.tv_share_url)).setText(url);

        contentView.findViewById(R.id.ll_wechat).setOnClickListener(v -> {
            IpsMapSDK.OnShareToWechatListener listener = IpsMapSDK.getShareToWechatListener();
            if (listener != null) {
                listener.shareToWechat(context, url, title, content, thumb);
            }
            dismiss();
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            onClose.onClick(v);
        });

        popupWindow = new PopupWindow(contentView, DensityUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);
    }

    public void show(View view) {
        if (popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * The sheet's height, measured at screen width when it has not been laid out yet, so callers
     * can lift other views right after show.
     */
    public int getHeight() {
        if (contentView.getHeight() > 0) {
            return contentView.getHeight();
        }
        contentView.measure(View.MeasureSpec.makeMeasureSpec(DensityUtils.getScreenWidth(context), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return contentView.getMeasuredHeight();
    }
}
