package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.sails.engine.LocationRegion;

/**
 * Bottom card of the route preview: start and target (tap either to pick another), the
 * floor-change choice when the route changes floors, and the buttons to start real or simulated
 * navigation. Real navigation is only enabled when the start is the user's own location.
 */
public class NavPreBottomDialog {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;

    private TextView tvStartRegion;
    private TextView tvStartFloor;
    private TextView tvStartBuilding;
    private TextView tvTargetRegion;
    private TextView tvTargetFloor;
    private TextView tvTargetBuilding;
    private TextView tvEscalatorFirst;
    private LinearLayout llFloorMode;
    private TextView tvModeEscalator;
    private TextView tvModeElevator;
    private TextView tvModeStair;
    private Button btnNav;

    public NavPreBottomDialog(Context context, OnNavBtnClickListener nav, OnFloorModeSelectListener floorMode,
                              OnLocationClickListener location) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_pre_bottom, null);
        tvStartRegion = contentView.findViewById(R.id.tv_start_region);
        tvStartFloor = contentView.findViewById(R.id.tv_start_floor);
        tvStartBuilding = contentView.findViewById(R.id.tv_start_building);
        tvTargetRegion = contentView.findViewById(R.id.tv_target_region);
        tvTargetFloor = contentView.findViewById(R.id.tv_target_floor);
        tvTargetBuilding = contentView.findViewById(R.id.tv_target_building);
        tvEscalatorFirst = contentView.findViewById(R.id.tv_escalator_first);
        llFloorMode = contentView.findViewById(R.id.ll_floor_mode);
        tvModeEscalator = contentView.findViewById(R.id.tv_mode_escalator);
        tvModeElevator = contentView.findViewById(R.id.tv_mode_elevator);
        tvModeStair = contentView.findViewById(R.id.tv_mode_stair);
        btnNav = contentView.findViewById(R.id.btn_nav);

        contentView.findViewById(R.id.ll_start).setOnClickListener(v -> location.onStartClick());
        contentView.findViewById(R.id.ll_target).setOnClickListener(v -> location.onTargetClick());
        btnNav.setOnClickListener(v -> nav.onNavStart());
        contentView.findViewById(R.id.btn_sim).setOnClickListener(v -> nav.onSimStart());
        // A tap selects the mode and asks for a new route; changeFloorMode only selects.
        tvModeEscalator.setOnClickListener(v -> {
            changeFloorMode(7);
            floorMode.escalatorMode();
        });
        tvModeElevator.setOnClickListener(v -> {
            changeFloorMode(6);
            floorMode.elevatorMode();
        });
        tvModeStair.setOnClickListener(v -> {
            changeFloorMode(9);
            floorMode.stairMode();
        });

        popupWindow = new PopupWindow(contentView, DensityUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);
    }

    /**
     * No-op when already showing.
     */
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

    /**
     * Hides the card for a while (the search results are up) and keeps everything it shows, so a
     * later show brings it back unchanged.
     */
    public void gone() {
        dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * The card's height, measured at screen width when it has not been laid out yet, so callers
     * can move other views right after show.
     */
    public int getHeight() {
        if (contentView.getHeight() > 0) {
            return contentView.getHeight();
        }
        contentView.measure(View.MeasureSpec.makeMeasureSpec(DensityUtils.getScreenWidth(context), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return contentView.getMeasuredHeight();
    }

    /**
     * Real navigation needs the user's own location as start; simulation is always possible.
     */
    public void setBtnNavEnable(boolean enable) {
        btnNav.setEnabled(enable);
    }

    public void setStartRegion(String name) {
        tvStartRegion.setText(name);
    }

    /**
     * A picked region as start: its name and floor.
     */
    public void setStartRegion(LocationRegion region) {
        tvStartRegion.setText(region.getName());
        tvStartFloor.setText(region.getFloorDescription());
    }

    /**
     * The start text shown, "" when none.
     */
    public String getStartRegion() {
        return tvStartRegion.getText().toString();
    }

    public void setStartFloor(String floor) {
        tvStartFloor.setText(floor);
    }

    public void setStartBuilding(String building) {
        tvStartBuilding.setText(building);
    }

    /**
     * Name and floor of the target; null clears them.
     */
    public void setTargetRegion(LocationRegion region) {
        tvTargetRegion.setText(region == null ? "" : region.getName());
        tvTargetFloor.setText(region == null ? "" : region.getFloorDescription());
    }

    public void setTargetBuilding(String building) {
        tvTargetBuilding.setText(building);
    }

    /**
     * The floor-change choice is only offered when the route uses a stair, lift or escalator.
     */
    public void setMultiFloor(boolean hasTransfer) {
        llFloorMode.setVisibility(hasTransfer ? View.VISIBLE : View.GONE);
    }

    /**
     * The reminder that the escalator route was chosen first.
     */
    public void setShowEscalatorFirst(boolean show) {
        tvEscalatorFirst.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Which of the escalator and elevator choices the project offers; stairs are always offered.
     */
    public void setShowElevatorEscalatorFirst(boolean escalator, boolean elevator) {
        tvModeEscalator.setVisibility(escalator ? View.VISIBLE : View.GONE);
        tvModeElevator.setVisibility(elevator ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the route mode in use (7 escalator, 6 elevator, 9 stairs) without calling the
     * listener, since the screen calls this after each new route.
     */
    public void changeFloorMode(int routeMode) {
        tvModeEscalator.setSelected(routeMode == 7);
        tvModeElevator.setSelected(routeMode == 6);
        tvModeStair.setSelected(routeMode == 9);
    }

    public interface OnNavBtnClickListener {
        void onNavStart();

        void onSimStart();
    }

    public interface OnFloorModeSelectListener {
        void escalatorMode();

        void elevatorMode();

        void stairMode();
    }

    public interface OnLocationClickListener {
        void onStartClick();

        void onTargetClick();
    }
}
