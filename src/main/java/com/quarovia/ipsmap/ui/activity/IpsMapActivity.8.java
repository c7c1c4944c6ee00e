package com.quarovia.ipsmap.ui.activity;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.service.NavigationData;
import com.quarovia.ipsmap.ui.widget.ConfirmDialog;
import com.quarovia.ipsmap.ui.widget.LocShareDialog2;
import com.quarovia.ipsmap.ui.widget.MyLocationDialog;
import com.quarovia.ipsmap.ui.widget.NavFinishTopDialog;
import com.quarovia.ipsmap.ui.widget.NavPreBottomDialog;
import com.quarovia.ipsmap.ui.widget.RegionDialog;
import com.quarovia.ipsmap.ui.widget.RegionSearchDialog;
import com.quarovia.ipsmap.ui.widget.ShareDialog;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.location.ipsmap.model.bean.Floor;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.model.parse.Project;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.sails.engine.LocationRegion;
import com.sails.engine.MarkerManager;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.overlay.ListOverlay;
import com.sails.engine.overlay.Marker;
import com.sails.engine.overlay.OverlayItem;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements
        View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {

    private RelativeLayout rlTop;
    private RelativeLayout rlBottom;
    private FrameLayout flMap;
    private EditText etSearch;
    private ImageView ivShare;
    private RegionSearchDialog regionSearchDialog;
    private RegionDialog regionDialog;
    private NavPreBottomDialog navPreBottomDialog;
    private NavFinishTopDialog navFinishTopDialog;
    private MyLocationDialog myLocationDialog;
    private LocShareDialog2 locShareDialog;
    private ConfirmDialog confirmExitNavDialog;
    private ShareDialog shareDialog;
    private WheelPicker wheelPicker;
    private boolean isFirstLocationFix = true;
    private boolean isLocationSharing = false;
    private int navMode = 1;
    private double userNavigatingZoom;
    /**
     * 0 overview; 1 region selected, 2 region search, 3 navigation preview;
     * 4 navigating, 6 navigation finished
     */
    private int navStatus = 0;
    private int totalDistance;
    private String startMyLocFloorDescription = "";
    private String startMyLocBuildingName = "";
    private SAILS sails;
    private SAILSMapView sailsMapView;
    private PathRoutingManager pathRoutingManager;
    private MarkerManager markerManager;
    private LocationRegion startRegion;
    private LocationRegion targetRegion;
    private LocationRegionData friendRegionData;
    private List<OverlayItem> overlayItems;
    private LinkedHashMap<Integer, Floor> floorNumbers = new LinkedHashMap<>();
    private LocationShare mLocationShare;
    private ListOverlay swtichFloorNumberOverlay;
    private List<OverlayItem> swtichFloorNumberOverlayItems;
    private List<NavigationData> currentFloorFirstData;
    private List<NavigationData> currentFloorLastData;
    private ArrayList<Marker> switchMarkerLastList;
    private ArrayList<Marker> switchMarkerFirstList;
    private ImageView ivFindOrStopCar;
    private ImageView ivRepunchClock;
    private ListOverlay myCarLocationOverlay;
    private List<OverlayItem> myCarLocationOverlayItems;
    private boolean flagIsFindCaring = false;
    private int countTime;

    /**
     * This applies the UI for the current navStatus, so callers set navStatus before calling it.
     * Case 0 drops all per-route state (regions, markers, share and find-car flags) and hides
     * every route dialog.
     */
    private void updateNavStatus() {
        switch (navStatus) {
            case 0:
                // The dialog is dismissed before locShareDialog is set to null, because
                // showLocShareDialog returns early on null and would leave the dialog on screen.
                showLocShareDialog(false);
                mLocationShare = null;
                locShareDialog = null;
                isLocationSharing = false;
                etSearch.setText("");
                startRegion = null;
                targetRegion = null;
                friendRegionData = null;
                currentFloorFirstData = null;
                currentFloorLastData = null;
                switchMarkerFirstList = null;
                switchMarkerLastList = null;
                flagIsFindCaring = false;
                userNavigatingZoom = super.project.getNavigationZoom();
                if (super.project != null) {
                    if(super.project.isNoDirection()){
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_arrow_temp,  R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
                    }else{
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_sector,  R.drawable.ipsmap_loc_point_sector, null, 75);
                    }

                }
                if (pathRoutingManager != null) {
                    pathRoutingManager.disableHandler();
                }
                if (overlayItems != null) {
                    overlayItems.clear();
                }
                // The floor-switch overlay is detached only if it is currently among the dynamic
                // overlays.
                if(swtichFloorNumberOverlayItems != null) {
                    swtichFloorNumberOverlayItems.clear();
                    if(sailsMapView.getDynamicOverlays().contains(swtichFloorNumberOverlay)){
                        sailsMapView.getDynamicOverlays().remove(swtichFloorNumberOverlay);
                    }
                }
                if (markerManager != null) {
                    markerManager.clear();
                }
                // The overview always resets navMode to 1, or to 2 for WiFi projects. Only case 4
                // acts on mode 0.
                navMode = 1;
                if (super.project != null && super.project.isWiFi()) {
                    navMode = 2;
                }
                updateNavMode();
                // This is set back to true so the next fix after returning to the overview is
                // treated as a first fix again.
                isFirstLocationFix = true;

                // The floor picker is shown only for more than one floor, and it is set back to
                // the project's default floor.
                if (floorNumbers.size() > 1) {
                    wheelPicker.setVisibility(View.VISIBLE);
                    wheelPicker.setSelectedItemPosition(getPositionByFloorName(super.project.getFloorName()));
                }

                showRegionDialog(false);
                showRegionSearchDialog(false);
                showNavPreDialog(false);
                showNavDialog(false);
                showNavFinishDialog(false);
                queryCarMessage();

                // Without a fix, the map goes back to the project's default floor, zoom and angle.
                // With a fix, the view is left where it is.
                if (!isLocationFix()) {
                    sailsMapView.loadFloorMap(super.project.getFloorName());
                    // The zoom value passes through its string form, so it must print as a
                    // parseable number. For example, 19 becomes "19" and then 19.0f.
                    sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(super.project.getZoom() + ""));
                    sailsMapView.setAnimatingToRotationAngle((float) super.project.getAngle());
                    moveMaptoCenter();
                    showRlBottomAnimation();
                }
                break;

            case 1:
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }

                // With no target selected, this case only dismisses the share dialog.
                if (targetRegion != null) {
                    sailsMapView.setMode(SAILSMapView.GENERAL);
                    showRegionDialog(true);
                    showMyLocDialog(false);
                    showRlBottomAnimation();
                }
                break;

            case 2:
                showRegionSearchDialog(true);
                showMyLocDialog(false);
                showRlBottomAnimation();
                dimissFindCar();
                break;
            case 3:
                // The start defaults to my location only when a fix exists and the user has not
                // picked a start.
                if (isLocationFix() && startRegion == null) {
                    setStartLocationRegionMarker(PathRoutingManager.MY_LOCATION);
                }

                showPathRoute();
                showLocShareDialog(false);
                showRegionDialog(false);
                showNavPreDialog(true);
                showMyLocDialog(false);

                showRlBottomAnimation();
                break;

            case 4:
                wheelPicker.setVisibility(View.GONE);
                showRlBottomAnimation();
                showNavPreDialog(false);
                showNavDialog(true);
                if (super.project != null) {
                    if(super.project.isNoDirection()){
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_arrow_temp,  R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
                    }else{
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_nav,  R.drawable.ipsmap_loc_point_nav, null, 75);
                    }

                }
                // simulated navigation starts from the selected start region
                if (navMode == 0) {
                    // Simulation coordinates come from the chosen start region, and the route
                    // start is then switched to MY_LOCATION so the simulated position drives the
                    // route. This needs startRegion to be non-null whenever navMode is 0.
                    sails.setSimulationLongitude(startRegion.getCenterLongitude());
                    sails.setSimulationLatitude(startRegion.getCenterLatitude());
                    sails.setSimulationFloor(startRegion.getFloorName());
                    pathRoutingManager.setStartRegion(PathRoutingManager.MY_LOCATION);
                }
                // The simulation position and start are set before updateNavMode and
                // initNavigation run.
                updateNavMode();
                initNavigation();

                break;

            case 6:
                if (confirmExitNavDialog != null && confirmExitNavDialog.isShowing()) {
                    confirmExitNavDialog.dismiss();
                }
                showRlBottomAnimation();
                // clear navigation line
                pathRoutingManager.disableHandler();
                overlayItems.clear();
                if(super.project != null) {
                    if(super.project.isNoDirection()){
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_arrow_temp,  R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
                    }else{
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_arrow,  R.drawable.ipsmap_loc_point_arrow, null, 75);
                    }

                }
                // The text is the distance label, totalDistance, a tab, then the remaining-time
                // label and the time built from countTime.
                navFinishTopDialog.setDistanceAndTime(getString(R.string.ipsmap_distance) + totalDistance + "\t"
                        + getString(R.string.ipsmap_left_mile) + IpsUtils.getDistanceTime(countTime));
                String startRegionName;
                // When the start was my location and a fix still exists, the building and floor
                // cached at start are used. Otherwise startRegion is read as a real region, for
                // example "Gate    Main(F2)".
                if (startRegion == PathRoutingManager.MY_LOCATION && isLocationFix()) {
                    startRegionName = getString(R.string.ipsmap_my_location);
                    if (!TextUtils.isEmpty(startMyLocBuildingName)) {
                        startRegionName += "    " + startMyLocBuildingName;
                    }
                    // This gives "<my location>    <building>(<floor>)", and the building part is
                    // left out when no name was cached.
                    startRegionName += "(" + startMyLocFloorDescription + ")";

                } else {
                    startRegionName = startRegion.getName();
                    if (sails.getInBuildingName(startRegion.getCenterLongitude(),
                            startRegion.getCenterLatitude()) != null) {
                        startRegionName += "    " + sails.getInBuildingName(startRegion.getCenterLongitude(),
                                startRegion.getCenterLatitude()).label;
                    }
                    startRegionName += "(" + startRegion.getFloorDescription() + ")";
                }
                navFinishTopDialog.setStartRegion(startRegionName);

                String targetRegionName = targetRegion.getName();
                if (sails.getInBuildingName(targetRegion.getCenterLongitude(),
                        targetRegion.getCenterLatitude()) != null) {
                    targetRegionName += "    " + sails.getInBuildingName(targetRegion.getCenterLongitude(),
                            targetRegion.getCenterLatitude()).label;
                }
                targetRegionName += "(" + targetRegion.getFloorDescription() + ")";
                navFinishTopDialog.setTargetRegion(targetRegionName);

                showNavFinishDialog(true);

                // Stop-car data is uploaded only after a find-car route in navMode 1 with no
                // location sharing active. Simulated (0) and mode-2 runs never upload.
                if (flagIsFindCaring && navMode == 1 && !isLocationSharing) {
                    upLoadStopCarData();
                }
                vibrate();

                break;

            default:
                break;
        }
    }

    /**
     * This removes the car-location overlay only if it is attached, and hides the parking buttons
     * unless the project hides parking.
     */
    private void dimissFindCar(){
        myCarLocationOverlayItems.clear();
        if(sailsMapView.getDynamicOverlays().contains(myCarLocationOverlay)){
            sailsMapView.getDynamicOverlays().remove(myCarLocationOverlay);
        }

        if(null != super.project) {
            if (!super.project.isHidePark()) {
                ivRepunchClock.setVisibility(View.GONE);
                ivFindOrStopCar.setVisibility(View.GONE);
            }
        }
        myCarLocationOverlayItems.clear();
        if(sailsMapView.getDynamicOverlays().contains(myCarLocationOverlay)){
            sailsMapView.getDynamicOverlays().remove(myCarLocationOverlay);
        }
    }

    /**
     * The bottom bar slides over 300 ms from its current offset, so an interrupted animation
     * carries on from where it stopped. Negative values lift the bar above the dialog now showing.
     */
    private void showRlBottomAnimation() {
        float current = rlBottom.getTranslationY();
        float end;
        switch (navStatus) {
            case 0:
                end = 0;
                if (myLocationDialog != null) {
                    // In the overview, the bar sits just above the my-location dialog when that
                    // dialog exists, and at 0 otherwise.
                    end = -myLocationDialog.getCurrentHeight();
                }
                ObjectAnimator.ofFloat(rlBottom, "translationY", current, end).setDuration(300).start();

                break;

            case 1:
                // For a region selection the bar is lifted a fixed 150dp, and while navigating
                // (case 4) 120dp.
                end = -DensityUtils.dp2px(context, 150);
                ObjectAnimator.ofFloat(rlBottom, "translationY", current,
                        end).setDuration(300).start();

                break;

            case 2:
                end = -regionSearchDialog.getCurrentHeight();
                ObjectAnimator.ofFloat(rlBottom, "translationY", current, end).setDuration(300).start();

                break;

            case 3:
                // This reads the dialog's height, so in case 3 showNavPreDialog(true) has to run
                // before this animation. Case 2 keeps the same order with the search dialog.
                end = -navPreBottomDialog.getHeight();
                ObjectAnimator.ofFloat(rlBottom, "translationY", current,
                        end).setDuration(300).start();

                break;

            case 4:
                end = -DensityUtils.dp2px(context, 120);
                ObjectAnimator.ofFloat(rlBottom, "translationY", current,
                        end).setDuration(300).start();

                break;

            case 6:
                end = 0;
                ObjectAnimator.ofFloat(rlBottom, "translationY", current,
                        end).setDuration(300).start();

                break;

            default:
                break;
        }

    }

    /**
     * Showing this requires targetRegion to be non-null. The floor line reads "<at>" plus an
     * optional building label plus the floor description.
     */
    private void showRegionDialog(boolean show) {
        if (show) {
            regionDialog.setRegionName(targetRegion.getName());
            String floorDescription = getString(R.string.ipsmap_key_at);
            LocationRegion building = sails.getInBuildingName(targetRegion.getCenterLongitude(),
                    targetRegion.getCenterLatitude());
            if (building != null) {
                floorDescription += building.label;
            }
            floorDescription += targetRegion.getFloorDescription();
            regionDialog.setFloorName(floorDescription);
            regionDialog.show(flMap);
        } else {
            regionDialog.dismiss();
        }
    }

    private void showRegionSearchDialog(boolean show) {
        if (regionSearchDialog == null) {
            return;
        }

        if (show) {

            regionSearchDialog.show();
        } else {
            regionSearchDialog.dismiss();
        }
    }

    private void showMyLocDialog(boolean show) {
        if (myLocationDialog == null) {
            return;
        }

        // Without a location fix, the my-location dialog is always dismissed, even when show is
        // true.
        if (!isLocationFix()) {
            myLocationDialog.dismiss();
            return;
        }

        if (show) {
            myLocationDialog.show();
        } else {
            myLocationDialog.dismiss();
        }
    }

    private void showLocShareDialog(boolean show) {
        if (locShareDialog == null) {
            return;
        }

        if (show) {
            locShareDialog.show(flMap);
            // INVISIBLE keeps the top bar's layout space while the share dialog covers the map.
            // Hiding the dialog restores the bar and hides the share icon.
            rlTop.setVisibility(View.INVISIBLE);
        } else {
            locShareDialog.dismiss();
            ivShare.setVisibility(View.GONE);
            rlTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This returns "" for null, and also for MY_LOCATION without a fix. MY_LOCATION is looked up
     * at the current sails position, and other regions at their centre.
     */
    private String getBuildingName(LocationRegion region) {
        String name = "";
        if (region == null) {
            return name;
        }

        if (region == PathRoutingManager.MY_LOCATION && isLocationFix()) {
            LocationRegion building = sails.getInBuildingName(sails.getLongitude(),
                    sails.getLatitude());
            if (building != null) {
                name = building.label;
            }
        } else if (region != PathRoutingManager.MY_LOCATION) {
            LocationRegion building = sails.getInBuildingName(region.getCenterLongitude(),
                    region.getCenterLatitude());
            if (building != null) {
                name = building.label;
            }
        }
        return name;
    }

    private void showNavPreDialog(boolean show) {
        if (show) {
            // The navigate button is enabled only when the start is my location with a fix. A
            // chosen start region leaves the button disabled, and a null start leaves the start
            // text unchanged.
            if (startRegion == PathRoutingManager.MY_LOCATION && isLocationFix()) {
                navPreBottomDialog.setBtnNavEnable(true);
                navPreBottomDialog.setStartRegion(getString(R.string.ipsmap_my_location));
                navPreBottomDialog.setStartFloor(IpsUtils.getFloorDescription(sails, sails.getFloor()));
            } else {
                navPreBottomDialog.setBtnNavEnable(false);
                if (startRegion != null) {
                    navPreBottomDialog.setStartRegion(startRegion);
                }
            }
            navPreBottomDialog.setStartBuilding(getBuildingName(startRegion));

            navPreBottomDialog.setTargetRegion(targetRegion);
            navPreBottomDialog.setTargetBuilding(getBuildingName(targetRegion));
            navPreBottomDialog.show(flMap);
            // The parking buttons are hidden during the route preview only for projects that don't
            // already hide parking.
            if(null != super.project) {
                if (!super.project.isHidePark()) {
                    ivFindOrStopCar.setVisibility(View.GONE);
                    ivRepunchClock.setVisibility(View.GONE);
                }
            }
        } else {
            navPreBottomDialog.dismiss();
        }
    }

}
