/*
 * Shows a full-width PopupWindow at the top of the screen, with a horizontal list of shared
 * location entries and a header counting the active ones. The selection is tracked by object id
 * across refreshes: the first entry is selected at construction, and each refresh re-selects the
 * entry with the same id or falls back to the first entry. The list passed to the constructor is
 * kept, rewritten in place by notifyDataSetChanged, and handed to the adapter. show and dismiss
 * also switch the status bar colour, which requires the context to be an Activity.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.BaseRecyclerAdapter;
import com.quarovia.ipsmap.ui.item.LocationShareItem;
import com.quarovia.ipsmap.ui.item.OnItemClickListener;
import com.quarovia.ipsmap.ui.utils.StatusBarCompat;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.sails.engine.SAILS;

import java.util.List;

public class LocShareDialog2 {

    private Context context;
    private PopupWindow popupWindow;

    private View contentView;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private TextView tv_people;

    private List<LocationRegionData> list;
    private String currentObjectId = "";

    public LocShareDialog2(Context context, SAILS sails, List<LocationRegionData> list, View.OnClickListener closeListener, View.OnClickListener shareListener, OnItemClickListener itemClickListener) {
        this.context = context;
        this.list = list;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_loc_share2, null);
        tv_people = contentView.findViewById(R.id.tv_people);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        contentView.findViewById(R.id.iv_close).setOnClickListener(closeListener);
        contentView.findViewById(R.id.iv_share).setOnClickListener(shareListener);
        // The share icon is hidden when the SDK has no share listener, though its click listener
        // is still attached.
        if (IpsMapSDK.getShareToWechatListener() == null){
            contentView.findViewById(R.id.iv_share).setVisibility(View.GONE);
        }

        // Skips null and inactive entries. For example, [active, inactive, null] gives 1.
        int sharePeopleNumber = 0;
        for (LocationRegionData locationRegionData : this.list) {
            if(locationRegionData != null && locationRegionData.isActive()){
                sharePeopleNumber ++;
            }
        }

        tv_people.setText(context.getString(R.string.ipsmap_loc_share_people, sharePeopleNumber));

        LinearLayoutManager mgr = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mgr.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(mgr);
        // If the list is empty or its first entry is null, nothing is selected and currentObjectId
        // stays "".
        if (this.list.size() > 0 && this.list.get(0) != null) {
            currentObjectId = this.list.get(0).getObjectId();
            this.list.get(0).setSelected(true);
        }
        adapter = new BaseRecyclerAdapter(this.list);
        LocationShareItem locationShareItem = new LocationShareItem(context, sails);
        locationShareItem.setOnItemClickListener(itemClickListener);
        adapter.addItemFactory(locationShareItem);
        recyclerView.setAdapter(adapter);


        // The popup is screen width by 130dp, and focusable is false so it does not take key focus
        // from the screen below.
        popupWindow = new PopupWindow(contentView, DensityUtils.getScreenWidth(context), DensityUtils.dp2px(context, 130), false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogTop);

    }

    /**
     * Copies the new entries into the held list, so the adapter and this class keep sharing one
     * list object. It does nothing if the popup was never created.
     */
    public void notifyDataSetChanged(List<LocationRegionData> list) {
        if (popupWindow != null) {
            this.list.clear();
            this.list.addAll(list);

            int sharePeopleNumber = 0;
            for (LocationRegionData locationRegionData : this.list) {
                if(locationRegionData != null && locationRegionData.isActive()){
                    sharePeopleNumber ++;
                }
            }

            tv_people.setText(context.getString(R.string.ipsmap_loc_share_people, sharePeopleNumber));

            // Example: if the current id is "B", a new list [A, B, C] selects B, which stays
            // current. A new list [C, D] has no "B", so C is selected and becomes current.
            boolean hasCurrentId = false;

            for (int i = 0; i < this.list.size(); i++) {
                LocationRegionData data = this.list.get(i);
                // getObjectId may be null here; equals then returns false and the entry is
                // skipped.
                if (data != null && currentObjectId.equals(data.getObjectId())) {
                    hasCurrentId = true;
                    data.setSelected(true);
                    break;
                }
            }

            if (!hasCurrentId && this.list.size() > 0 && this.list.get(0) != null) {
                currentObjectId = this.list.get(0).getObjectId();
                this.list.get(0).setSelected(true);
            }

            // The adapter is refreshed after the selection flags are set, so the bound items show
            // the chosen entry.
            adapter.reset(this.list);
        }
    }

    public void show(View view) {
        if (popupWindow.isShowing()) {
            return;
        }
        // Placed with top gravity and zero offsets; the view only supplies the window token.
        popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
        // Casts the context to Activity and throws ClassCastException if it is not one.
        StatusBarCompat.setColor((Activity) context, context.getResources().getColor(R.color.ipsmap_blackTranslucent));
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // The header is cleared here, and show does not set it again, so it stays empty until
            // the next notifyDataSetChanged.
            tv_people.setText("");
            popupWindow.dismiss();
            // Sets the primary dark colour back on the status bar after the translucent colour set
            // in show.
            StatusBarCompat.setColor((Activity) context, context.getResources().getColor(R.color.ipsmap_colorPrimaryDark));
        }
    }
}
