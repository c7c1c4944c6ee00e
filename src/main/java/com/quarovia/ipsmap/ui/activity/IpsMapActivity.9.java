package com.quarovia.ipsmap.ui.activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.ui.widget.NavBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavFinishBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavFinishTopDialog;
import com.quarovia.ipsmap.ui.widget.NavPreBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavTopDialog;
import com.quarovia.ipsmap.ui.widget.ar.CameraUtils;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.Floor;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.T;
import com.sails.engine.LocationRegion;
import com.sails.engine.MarkerManager;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.overlay.ListOverlay;
import com.sails.engine.overlay.Marker;
import com.sails.engine.overlay.OverlayItem;
import com.sails.engine.overlay.TextOverlay;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {

    private FrameLayout flMap;
    private ImageView ivCompass;
    private RelativeLayout rlTop;
    private RelativeLayout rlAr;
    private ImageView ivCameraOpen, ivCameraClose;

    private WheelPicker wheelPicker;

    private NavBottomDialog navBottomDialog;
    private NavTopDialog navTopDialog;
    private NavPreBottomDialog navPreBottomDialog;
    private NavFinishTopDialog navFinishTopDialog;
    private NavFinishBottomDialog navFinishBottomDialog;

    private SAILS sails;
    private SAILSMapView sailsMapView;
    private PathRoutingManager pathRoutingManager;

    /**
     * Set back to true whenever sharing is reset to its default.
     */
    private boolean isFirstLocationFix = true;
    private boolean isLocationSharing = false; // 共享位置
    /**
     * 0, 1 or 2; read by updateNavMode to pick the engine mode.
     */
    private int navMode = 1;
    private int navStatus = 0;
    private int totalDistance;

    private MarkerManager markerManager;
    private LocationRegion startRegion;
    private LocationRegion targetRegion;
    private ListOverlay listOverlay;
    private List<OverlayItem> overlayItems;
    /**
     * Insertion order is kept, so picker positions match the order floors were added.
     */
    private LinkedHashMap<Integer, Floor> floorNumbers = new LinkedHashMap<>();
    private List<OverlayItem> myLocationOverlayItems;
    private int countTime;
    /**
     * Kept with searchResultCheckPosition so showSearchResultByFloor can redraw them when the
     * floor changes.
     */
    ArrayList<LocationRegionData> searchResult;
    int searchResultCheckPosition;

    private void showNavDialog(boolean isShow) {
        if (isShow) {
            navTopDialog.show(flMap);
            navBottomDialog.show(flMap);
            // Volume control follows the project setting and is left unchanged when project is
            // null.
            if (project != null) {
                if (!project.isHideVoiceBroadcast()) {
                    navBottomDialog.setVolumeShow(true);
                } else {
                    navBottomDialog.setVolumeShow(false);
                }
            }
            // Text is building label, floor description, two spaces and region name; it stays
            // empty when there is no target.
            String endlocation = "";
            if (targetRegion != null && sails.getInBuildingName(targetRegion.getCenterLongitude(), targetRegion.getCenterLatitude()) != null) {
                endlocation = endlocation + sails.getInBuildingName(targetRegion.getCenterLongitude(), targetRegion.getCenterLatitude()).label;
            }
            if (targetRegion != null) {
                endlocation = endlocation + targetRegion.getFloorDescription() + "  " + targetRegion.getName();
            }
            navBottomDialog.setTarget(endlocation);
            // The top bar is hidden while the navigation dialogs cover it and restored when they
            // close.
            rlTop.setVisibility(View.INVISIBLE);
        } else {
            navTopDialog.dismiss();
            navBottomDialog.dismiss();
            rlTop.setVisibility(View.VISIBLE);
        }
    }

    private void showNavFinishDialog(boolean show) {
        if (show) {
            rlAr.setVisibility(View.INVISIBLE);
            navTopDialog.setTopBackground(R.drawable.ipsmap_border_top_green3);
            ivCameraOpen.setVisibility(View.INVISIBLE);
            ivCameraClose.setVisibility(View.INVISIBLE);
            CameraUtils.stopPreview();
            showNavDialog(false);
            // showNavDialog(false) has just made rlTop visible again, so it must be hidden after
            // that call; swapping these two lines leaves the top bar over the finish dialogs.
            rlTop.setVisibility(View.INVISIBLE);
            navFinishTopDialog.show(flMap);
            navFinishBottomDialog.show();
            ivCompass.setVisibility(View.GONE);
            // Text is distance label, totalDistance, a tab, second label and countTime formatted
            // by IpsUtils.getTimeStr.
            navFinishTopDialog.setDistanceAndTime(this.getString(R.string.ipsmap_distance) + totalDistance + "\t" + this.getString(R.string.ipsmap_left_mile) + IpsUtils.getTimeStr(countTime));
        } else {
            navFinishTopDialog.dismiss();
            navFinishBottomDialog.dismiss();
            // Compass visibility is restored from the project setting and left unchanged when
            // project is null.
            if (project != null) {
                if (project.isHideCompass()) {
                    ivCompass.setVisibility(View.INVISIBLE);
                } else {
                    ivCompass.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateNavMode() {
        // Does nothing until both the engine and its map view exist.
        if (sails == null || sailsMapView == null) return;
        // navMode values outside 0 to 2 leave the engine mode unchanged.
        switch (navMode) {
            case 0:
                sails.setMode(10240);
                break;
            case 1:
                sails.setMode(2080);
                break;
            case 2:
                sails.setMode(2050);
                break;
        }
        sailsMapView.setLocatorMarkerVisible(true);
        // Center lock with heading follow needs a position inside this building; otherwise the map
        // is free to browse.
        if (this.sails.isInThisBuilding()) {
            sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);

        } else {
            sailsMapView.setMode(SAILSMapView.GENERAL);
        }
    }

    /**
     * Resets to plain location sharing: drops start and target, stops routing, clears markers,
     * then reapplies the default navigation mode.
     */
    private void setLocSharingDefault() {
        targetRegion = null;
        startRegion = null;
        if (pathRoutingManager != null) {
            pathRoutingManager.disableHandler();
        }
        if (overlayItems != null) overlayItems.clear();
        if (markerManager != null) markerManager.clear();
        if (project != null) {
            if (project.isNoDirection()) {
                sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_arrow_temp, R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
            } else {
                sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_sector, R.drawable.ipsmap_loc_point_sector, null, 75);
            }
        }

        // Default mode is 1, or 2 for Wi-Fi projects; updateNavMode must run after this to take
        // effect.
        navMode = 1;
        if (project != null && project.isWiFi()) {
            navMode = 2;
        }
        updateNavMode();
        isFirstLocationFix = true;
        // The floor picker is shown only when there is more than one floor.
        if (floorNumbers.size() > 1) {
            wheelPicker.setVisibility(View.VISIBLE);
            wheelPicker.setSelectedItemPosition(getPositionByFloorName(project.getFloorName()));
        }

        // Without a location fix the map falls back to the project's default floor, zoom and
        // angle.
        if (!isLocationFix()) {
            sailsMapView.loadFloorMap(project.getFloorName());
            // The zoom goes through a string, e.g. 18 becomes "18" then 18.0f.
            sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(project.getZoom() + ""));
            sailsMapView.setAnimatingToRotationAngle((float) project.getAngle());
            moveMaptoCenter();
        }
        showLocShareDialog(true);
    }

    private void onClickChangeMode() {
        // Cleared first, so even the not-in-building branch leaves no stale my-location items.
        myLocationOverlayItems.clear();

        // Outside the building the map is forced to GENERAL, whatever mode it had.
        if (!sails.isInThisBuilding()) {// not in the building
            T.showShort(R.string.ipsmap_not_in_this_building);
            sailsMapView.setMode(SAILSMapView.GENERAL);
            return;
        }

        if (sailsMapView.isCenterLock()) {// in center-lock mode, toggle following the phone heading
            // Only the heading flag is cleared or set, so center lock and any other mode bits
            // survive the toggle.
            if ((sailsMapView.getMode() & SAILSMapView.FOLLOW_PHONE_HEADING) == SAILSMapView.FOLLOW_PHONE_HEADING) {
                sailsMapView.setMode(sailsMapView.getMode() & ~SAILSMapView.FOLLOW_PHONE_HEADING);//cancel
            } else {
                // While navStatus is 2, heading follow can be turned off but not back on.
                if (navStatus != 2)
                    sailsMapView.setMode(sailsMapView.getMode() | SAILSMapView.FOLLOW_PHONE_HEADING);//add
            }
        } else {// click to enter center-lock mode
            // OR keeps the current mode bits and adds center lock.
            sailsMapView.setMode(sailsMapView.getMode() | SAILSMapView.LOCATION_CENTER_LOCK);
        }
    }

    /**
     * Builds search entries for every floor, skipping regions of type freedom, boundary or lock.
     */
    private ArrayList<LocationRegionData> getAllRegionList() {
        ArrayList<LocationRegionData> searchData = new ArrayList<>();
        List<String> floors = sails.getFloorNameList();
        if (floors != null) {
            for (int i = 0; i < floors.size(); i++) {
                String floorName = floors.get(i);
                List<LocationRegion> allLocationRegionList = sails.getLocationRegionList(floorName);
                if (allLocationRegionList != null) {
                    for (LocationRegion locationRegion : allLocationRegionList) {
                        // Stays empty when the point lies in no named building.
                        String buildingName = "";
                        if (sails.getInBuildingName(locationRegion.getCenterLongitude(), locationRegion.getCenterLatitude()) != null) {
                            buildingName = sails.getInBuildingName(locationRegion.getCenterLongitude(), locationRegion.getCenterLatitude()).label;
                        }
                        if (locationRegion.type != null && (locationRegion.type.equals("freedom") || locationRegion.type.equals("boundary") || locationRegion.type.equals("lock"))) {
                            continue;
                        }
                        searchData.add(new LocationRegionData(locationRegion.getName(), buildingName, locationRegion.getFloorName(), locationRegion.type, locationRegion.subtype, locationRegion.getCenterLongitude(), locationRegion.getCenterLatitude()));
                    }
                }
            }
        }
        // When the engine yields no regions, including when it has no floor list, the cached list
        // from DataHolder is returned instead.
        if (searchData.size() == 0) {
            searchData = DataHolder.getInstance().getLocationRegions();
        }

        return searchData;
    }



    private void showSearchResult(LocationRegionData locationRegionData, String startOrTarget, boolean setCenter) {
        LocationRegion searchLocation = new LocationRegion(locationRegionData.getName(), locationRegionData.getLongitude(), locationRegionData.getLatitude(), locationRegionData.getFloorName(), sails);
        // Start and target may not be the same place; equality is an exact match on both
        // coordinates, and the same message is shown for both cases.
        if (startOrTarget.equals("start")) {
            if (targetRegion != null && locationRegionData.getLatitude() == targetRegion.getCenterLatitude() && locationRegionData.getLongitude() == targetRegion.getCenterLongitude()) {
                T.showShort(R.string.ipsmap_cannot_same_target);
                return;
            }
        } else if (startOrTarget.equals("target")) {
            if (startRegion != null && locationRegionData.getLatitude() == startRegion.getCenterLatitude() && locationRegionData.getLongitude() == startRegion.getCenterLongitude()) {
                T.showShort(R.string.ipsmap_cannot_same_target);
                return;
            }
        }
        if (startOrTarget.equals("target")) {
            // This local list shadows the searchResult field, which stays unchanged.
            List<LocationRegion> searchResult = new ArrayList<>();
            searchResult.add(searchLocation);
            initTargetLocationRegion(searchResult, setCenter);
            // A chosen start keeps its marker once the target is set.
            if (startRegion != null) {
                setStartLocationRegionMarker(startRegion);
            }
            navPreBottomDialog.setTargetRegion(targetRegion);
            navPreBottomDialog.setTargetBuilding(getBuildingName(targetRegion));
            // Statuses 0 and 1 both move to 1 and 3 stays 3; any other status updates the dialog
            // but not the status or the bottom panel.
            if (navStatus == 0 || navStatus == 1) {
                navStatus = 1;
                updateNavStatus();
                showRlBottomAnimation();
            } else if (navStatus == 3) {
                navStatus = 3;
                updateNavStatus();
                showRlBottomAnimation();
            }
        } else if (startOrTarget.equals("start")) {
            // Picking a start clears all markers before the start marker and route are drawn.
            overlayItems.clear();
            markerManager.clear();
            setStartLocationRegionMarker(searchLocation);
            showPathRoute();
            wheelPicker.setSelectedItemPosition(getPositionByFloorName(getRegionFloorName(startRegion)));
            navPreBottomDialog.setStartFloor(getRegionFloorDescription(startRegion));
            // Navigation can only begin from the user's own location; any other start disables the
            // button.
            if (startRegion.getName().equals(this.getString(R.string.ipsmap_my_location))) {
                navPreBottomDialog.setBtnNavEnable(true);
            } else {
                navPreBottomDialog.setBtnNavEnable(false);
            }
            navPreBottomDialog.setStartRegion(startRegion.getName());
            navPreBottomDialog.setStartBuilding(getBuildingName(startRegion));
        }
    }

    private void showSearchResult(List<LocationRegionData> searchResult, int checkPosition) {
        // Only runs before a start is chosen; a negative checkPosition draws the markers without
        // moving the map.
        if (navStatus == 0 || navStatus == 1 || isLocationSharing) {
            if (startRegion == null && searchResult != null && searchResult.size() >= 0) {
                overlayItems.clear();
                markerManager.clear();
                if (checkPosition >= 0) {
                    LocationRegionData locationRegionData = searchResult.get(checkPosition);
                    sailsMapView.setMode(SAILSMapView.GENERAL);
                    // The floor map and navigation zoom are reloaded only when the checked entry
                    // is on another floor.
                    if (!locationRegionData.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                        wheelPicker.setSelectedItemPosition(getPositionByFloorName(locationRegionData.getFloorName()));
                        sailsMapView.loadFloorMap(locationRegionData.getFloorName());
                        sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(project.getNavigationZoom() + ""));
                    }
                    sailsMapView.setAnimationMoveMapTo(new GeoPoint(locationRegionData.getLatitude(), locationRegionData.getLongitude()));
                }
                for (LocationRegionData l : searchResult) {
                    // Only entries on the floor now being browsed get a marker.
                    if (!l.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                        continue;
                    }
                    GeoPoint locPosition = new GeoPoint(l.getLatitude(), l.getLongitude());
                    Drawable drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_friend);
                    Marker itemTapMarker = new Marker(locPosition, Marker.boundCenterBottom(drawable));
                    overlayItems.add(itemTapMarker);
                }
                // Removing before adding keeps listOverlay in the dynamic overlays exactly once.
                if (sailsMapView.getDynamicOverlays().contains(listOverlay)) {
                    sailsMapView.getDynamicOverlays().remove(listOverlay);
                }
                sailsMapView.getDynamicOverlays().add(listOverlay);
            }
        }
    }

    private void showLocShareMarker(List<LocationRegionData> list, int checkPosition) {
        // Unlike the search view, this needs sharing on and navStatus 0 or 1.
        if ((navStatus == 0 || navStatus == 1) && isLocationSharing) {
            if (list != null && list.size() >= 0) {
                overlayItems.clear();
                markerManager.clear();
                if (checkPosition >= 0) {
                    LocationRegionData locationRegionData = list.get(checkPosition);
                    sailsMapView.setMode(SAILSMapView.GENERAL);
                    if (!locationRegionData.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                        wheelPicker.setSelectedItemPosition(getPositionByFloorName(locationRegionData.getFloorName()));
                        sailsMapView.loadFloorMap(locationRegionData.getFloorName());
                        sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(project.getNavigationZoom() + ""));
                    }
                    sailsMapView.setAnimationMoveMapTo(new GeoPoint(locationRegionData.getLatitude(), locationRegionData.getLongitude()));
                }
                for (int i = 0; i < list.size(); i++) {
                    LocationRegionData l = list.get(i);
                    // An entry with latitude or longitude exactly 0 is treated as having no
                    // position and gets neither marker nor label.
                    if (l.getLatitude() == 0 || l.getLongitude() == 0) {
                        continue;
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_other);
                    int color = getResources().getColor(R.color.ipsmap_tvOrg1);
                    // Icon and label colour depend on two facts: active on this floor keeps the
                    // default, active elsewhere is translucent, inactive here is offline grey, and
                    // inactive elsewhere is translucent grey.
                    if (l.isActive() && !l.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                        drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_other_translucent);
                        color = getResources().getColor(R.color.ipsmap_tvOrgTranslucent);
                    } else if (!l.isActive() && l.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                        drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_other_offline);
                        color = getResources().getColor(R.color.ipsmap_tvGrey3);
                    } else if (!l.isActive() && !l.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                        drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_other_offline_translucent);
                        color = getResources().getColor(R.color.ipsmap_tvGreyTranslucent);
                    }
                    Marker itemTapMarker = new Marker(new GeoPoint(l.getLatitude(), l.getLongitude()), Marker.boundCenter(drawable));
                    TextPaint textPaint = new TextPaint();
                    textPaint.setAntiAlias(true);
                    // 12 is in dp, converted to pixels for this screen.
                    textPaint.setTextSize(DensityUtils.dp2px(context, 12));
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setColor(color);
                    String name = l.getName();
                    // Names longer than four characters keep three plus "...", e.g. "Alexander"
                    // becomes "Ale..."; a four-character name is kept whole.
                    if (name.length() > 4) {
                        name = name.substring(0, 3) + "...";
                    }
                    // Example: name "Ann" on floor "2" gives "Ann(2F)"; each person adds two
                    // items, a marker and a text label.
                    String title = name + "(" + l.getFloorName() + "F" + ")";
                    TextOverlay textOverlay = new TextOverlay(new GeoPoint(l.getLatitude(), l.getLongitude()), title + " -  -  -  -  -  -  -  ", textPaint, textPaint);

                    overlayItems.add(itemTapMarker);
                    overlayItems.add(textOverlay);

                }
                if (sailsMapView.getDynamicOverlays().contains(listOverlay)) {
                    sailsMapView.getDynamicOverlays().remove(listOverlay);
                }
                sailsMapView.getDynamicOverlays().add(listOverlay);
            }
        }
    }

    private void showSearchResultByFloor(String floor) {
        if (searchResult == null || searchResult.size() == 0) {
            return;
        }
        // Removes every "F" so the picker label matches region floor names, e.g. "2F" becomes "2"
        // and "B1F" becomes "B1".
        floor = floor.contains("F") ? floor.replace("F", "") : floor;
        if (overlayItems != null) overlayItems.clear();
        if (markerManager != null) markerManager.clear();
        for (int i = 0; i < searchResult.size(); i++) {
            LocationRegionData l = searchResult.get(i);
            if (!l.getFloorName().equals(floor)) {
                continue;
            }
            GeoPoint locPosition = new GeoPoint(l.getLatitude(), l.getLongitude());
            Drawable drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_search);
            Marker itemTapMarker = new Marker(locPosition, Marker.boundCenterBottom(drawable));
            overlayItems.add(itemTapMarker);
        }
        // searchResultCheckPosition must be a valid index into searchResult; the checked entry
        // gets the target icon on top of its search marker only when it is on this floor.
        LocationRegionData locationRegionData = searchResult.get(searchResultCheckPosition);
        if (locationRegionData != null && locationRegionData.getFloorName().equals(floor)) {
            Marker sameMarker = new Marker(new GeoPoint(locationRegionData.getLatitude(), locationRegionData.getLongitude()), Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_target)));
            overlayItems.add(sameMarker);
        }
        if (sailsMapView.getDynamicOverlays().contains(listOverlay)) {
            sailsMapView.getDynamicOverlays().remove(listOverlay);
        }
        sailsMapView.getDynamicOverlays().add(listOverlay);
    }



}
