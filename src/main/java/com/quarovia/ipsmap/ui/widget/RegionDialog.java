/*
 * Shows a screen-wide, non-focusable popup anchored to the bottom of the window with a region name
 * and a floor name, plus navigate and send-location buttons wired to the caller's listeners. The
 * bottom section is visible only when the SDK has a share-to-WeChat listener at the moment show
 * runs, and setBottomVisible can change it afterwards. The getters read back the displayed text.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.utils.TextViewUtils;
import com.quarovia.location.ipsmap.utils.DensityUtils;

public class RegionDialog {
    private Context context;
    private PopupWindow popupWindow;
    private View contentView;

    private TextView tvRegionName;
    private TextView tvFloorName;
    private LinearLayout llBottom;

    public RegionDialog(Context context, View.OnClickListener listenerNav,
                        View.OnClickListener listenerSend) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_region, null);
        tvRegionName = contentView.findViewById(R.id.tv_region_name);
        tvFloorName = contentView.findViewById(R.id.tv_floor_name);
        llBottom = contentView.findViewById(R.id.ll_bottom);

        contentView.findViewById(R.id.iv_nav).setOnClickListener(listenerNav);
        contentView.findViewById(R.id.tv_send_loc).setOnClickListener(listenerSend);

        popupWindow = new PopupWindow(contentView, DensityUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);
    }

    /**
     * 设置区域名
     */
    public void setRegionName(String regionName) {
        // When both parentheses appear, the span from the last "(" to the end goes to
        // TextViewUtils.setPartColor with a grey colour; for "Hall (East)" that span is "(East)".
        // A null name throws here.
        if (regionName.contains("(") && regionName.contains(")")) {
            int nPos = regionName.lastIndexOf("(");
            tvRegionName.setText(TextViewUtils.setPartColor(context, regionName, nPos, regionName.length(),
                    R.color.ipsmap_tvGrey3));
        } else {
            tvRegionName.setText(regionName);
        }
    }


    public void setFloorName(String name) {
        tvFloorName.setText(name);
    }

    public void show(View view) {
        // Returns early while the popup is on screen, so the bottom-section visibility is not
        // re-evaluated.
        if (popupWindow.isShowing()) {
            return;
        }

        if (IpsMapSDK.getShareToWechatListener() == null) {
            llBottom.setVisibility(View.GONE);
        } else {
            llBottom.setVisibility(View.VISIBLE);
        }

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setBottomVisible(boolean visible) {
        if (visible) {
            llBottom.setVisibility(View.VISIBLE);
        } else {
            llBottom.setVisibility(View.GONE);
        }
    }

    public String getRegionName() {
        // Returns the displayed characters without any colour span.
        return tvRegionName.getText().toString();
    }

    public String getFloorName() {
        String text = tvFloorName.getText().toString();
        // Removes the first character when the text begins with the ipsmap_key_at string, so only
        // the floor name itself is returned.
        if (text.startsWith(context.getString(R.string.ipsmap_key_at))) {
            text = text.substring(1, text.length());
        }
        return text;
    }
}
