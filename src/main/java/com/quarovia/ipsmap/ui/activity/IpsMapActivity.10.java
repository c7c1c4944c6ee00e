package com.quarovia.ipsmap.ui.activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.model.bean.CarCheckData;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.ui.widget.NavPreBottomDialog;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.SpUtils;
import com.quarovia.location.ipsmap.utils.T;
import com.google.gson.Gson;
import com.parse.ParseGeoPoint;
import com.sails.engine.LocationRegion;
import com.sails.engine.MarkerManager;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.overlay.ListOverlay;
import com.sails.engine.overlay.Marker;
import com.sails.engine.overlay.OverlayItem;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Map screen that picks a start and target from search results, draws route and group markers on
 * the SAILS map, and keeps a shared location record for group sharing.
 */
public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {

    private NavPreBottomDialog navPreBottomDialog;

    /**
     * Navigation state. The code here checks values 0 to 3, treats 3 with a successful route as
     * "route shown", and exitGroup resets it to 0.
     */
    private int navStatus = 0;

    private SAILS sails;
    private SAILSMapView sailsMapView;
    private PathRoutingManager pathRoutingManager;
    private MarkerManager markerManager;

    private LocationRegion startRegion;
    private LocationRegion targetRegion;
    private LocationRegionData friendRegionData;

    private ListOverlay listOverlay;
    private List<OverlayItem> overlayItems;

    private LocationShare mLocationShare;

    ArrayList<LocationRegionData> searchResult;
    int searchResultCheckPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_activity_map;
    }

    /**
     * 搜索结果 中心点显示
     *
     * @param position 当前显示位置
     * @param dist     start end
     */
    private void showSearchResultCenter(int position, final String dist, boolean isAllSearchResult) {
        if (searchResult == null || searchResult.size() == 0) {
            return;
        }
        searchResultCheckPosition = position;
        final LocationRegionData locationRegionData = searchResult.get(position);
        // Exact double comparison: the selected result is rejected as a start only when its
        // coordinates equal the target centre exactly.
        if (dist.equals("start") && targetRegion != null && locationRegionData.getLatitude() == targetRegion.getCenterLatitude() && locationRegionData.getLongitude() == targetRegion.getCenterLongitude()) {
            T.showShort(R.string.ipsmap_cannot_same_target);
            return;
        }
        if (dist.equals("target") && startRegion != null && locationRegionData.getLatitude() == startRegion.getCenterLatitude() && locationRegionData.getLongitude() == startRegion.getCenterLongitude()) {
            T.showShort(R.string.ipsmap_cannot_same_target);
            return;
        }
        sailsMapView.setMode(SAILSMapView.GENERAL);
        // The preview branch (else) runs for navStatus 0, 1 or 2, or for 3 when routing failed.
        // Any other state, or isAllSearchResult, goes to the first branch.
        if (isAllSearchResult || !(navStatus == 0 || navStatus == 1 || navStatus == 2 || (navStatus == 3 && !pathRoutingManager.isRoutingSuccess()))) {
            // Only reached when a route is already on screen, so the other end of the route is
            // replaced in place.
            if (!isAllSearchResult && navStatus == 3 && pathRoutingManager.isRoutingSuccess()) {
                // The LocationRegion constructor takes longitude before latitude, unlike GeoPoint,
                // which takes latitude first.
                LocationRegion region = new LocationRegion(locationRegionData.getName(), locationRegionData.getLongitude(), locationRegionData.getLatitude(), locationRegionData.getFloorName(), sails);
                //设置start target
                if (dist.equals("start")) {

                    // Cleared first so the old start marker and search markers do not stay next to
                    // the new start.
                    overlayItems.clear();
                    markerManager.clear();
                    setStartLocationRegionMarker(region);
                    showPathRoute();
                    //显示本层的
                    wheelPicker.setSelectedItemPosition(getPositionByFloorName(getRegionFloorName(startRegion)));
                    navPreBottomDialog.setStartFloor(getRegionFloorDescription(startRegion));
                    // The nav button is enabled only when the start name equals the localized "my
                    // location" string.
                    if (startRegion.getName().equals(getString(R.string.ipsmap_my_location))) {
                        navPreBottomDialog.setBtnNavEnable(true);
                    } else {
                        navPreBottomDialog.setBtnNavEnable(false);
                    }

                    navPreBottomDialog.setStartRegion(startRegion.getName());
                    navPreBottomDialog.setStartBuilding(getBuildingName(startRegion));
                } else if (dist.equals("target")) {
                    List<LocationRegion> regions = new ArrayList<>();
                    regions.add(region);
                    initTargetLocationRegion(regions, false);
                    navPreBottomDialog.setTargetRegion(targetRegion);
                    navPreBottomDialog.setTargetBuilding(getBuildingName(targetRegion));
                    wheelPicker.setSelectedItemPosition(getPositionByFloorName(targetRegion.getFloorName()));
                    sailsMapView.loadFloorMap(targetRegion.getFloorName());
                    // Deferred 500 ms so it runs after loadFloorMap was asked for the target
                    // floor. marginRight leaves only 240 dp of screen on the left; for example, if
                    // dp2px gives 720 for a 1080 px wide screen, the margin is 360.
                    new Handler().postDelayed(() -> {
                        sailsMapView.setMode(SAILSMapView.GENERAL);
                        int marginRight = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 240);
                        sailsMapView.autoSetMapZoomAndView(pathRoutingManager.getCurrentFloorRoutingPathNodes(), marginRight);
                        sailsMapView.setRotationAngle((float) project.getAngle());
                    }, 500);
                    showMarkerAfterPathRoute();
                }
            } else if (isAllSearchResult) {
                LocationRegion region = new LocationRegion(locationRegionData.getName(), locationRegionData.getLongitude(), locationRegionData.getLatitude(), locationRegionData.getFloorName(), sails);
                if (dist.equals("start")) {
                    overlayItems.clear();
                    markerManager.clear();
                    setStartLocationRegionMarker(region);
                    showPathRoute();
                    wheelPicker.setSelectedItemPosition(getPositionByFloorName(getRegionFloorName(startRegion)));
                    navPreBottomDialog.setStartFloor(getRegionFloorDescription(startRegion));
                    if (startRegion.getName().equals(getString(R.string.ipsmap_my_location))) {
                        navPreBottomDialog.setBtnNavEnable(true);
                    } else {
                        navPreBottomDialog.setBtnNavEnable(false);
                    }

                    navPreBottomDialog.setStartRegion(startRegion.getName());
                    navPreBottomDialog.setStartBuilding(getBuildingName(startRegion));
                } else if (dist.equals("target")) {
                    List<LocationRegion> regions = new ArrayList<>();
                    regions.add(region);
                    initTargetLocationRegion(regions, false);
                    navPreBottomDialog.setTargetRegion(targetRegion);
                    navPreBottomDialog.setTargetBuilding(getBuildingName(targetRegion));

                    // Choosing a target from the full result list moves straight into state 3 and
                    // shows the bottom panel.
                    navStatus = 3;
                    updateNavStatus();
                    showRlBottomAnimation();

                }

            }
        } else {
            // The floor is reloaded only on a change, so browsing results on the same floor keeps
            // the user's zoom. The zoom string must parse as a float, or parseFloat throws.
            if (!locationRegionData.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                wheelPicker.setSelectedItemPosition(getPositionByFloorName(locationRegionData.getFloorName()));
                sailsMapView.loadFloorMap(locationRegionData.getFloorName());
                sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(project.getNavigationZoom() + ""));
            }
            if (overlayItems != null)
                overlayItems.clear();
            if (markerManager != null)
                markerManager.clear();
            // First pass: every result on the browsed floor gets the plain search icon. Results on
            // other floors are not drawn.
            for (int i = 0; i < searchResult.size(); i++) {
                LocationRegionData tempRegionData = searchResult.get(i);
                if (tempRegionData.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                    GeoPoint geoPoint = new GeoPoint(tempRegionData.getLatitude(), tempRegionData.getLongitude());
                    Drawable drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_search);
                    Marker marker = new Marker(geoPoint, Marker.boundCenterBottom(drawable));
                    overlayItems.add(marker);
                }
            }

            //绘制起点
            if (startRegion != null && startRegion.getFloorName() != null && startRegion.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                // The existing start is not drawn when it is the selected result itself. It is
                // drawn only while choosing a target.
                if (startRegion.getCenterLatitude() != locationRegionData.getLatitude() || startRegion.getCenterLongitude() != locationRegionData.getLongitude()) {
                    //绘制起点
                    if (dist.equals("target")) {
                        Marker markerStart = new Marker(new GeoPoint(startRegion.getCenterLatitude(), startRegion.getCenterLongitude()), Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_start)));
                        overlayItems.add(markerStart);
                    }
                }
            }
            //绘制终点
            if (targetRegion != null && targetRegion.getFloorName() != null && targetRegion.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                if (targetRegion.getCenterLatitude() != locationRegionData.getLatitude() || targetRegion.getCenterLongitude() != locationRegionData.getLongitude()) {

                    //绘制终点
                    if (dist.equals("start")) {
                        Marker markerTarget = new Marker(new GeoPoint(targetRegion.getCenterLatitude(), targetRegion.getCenterLongitude()), Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_target)));
                        overlayItems.add(markerTarget);
                    }
                }
            }
            //绘制搜索点
            for (int i = 0; i < searchResult.size(); i++) {
                LocationRegionData tempRegionData = searchResult.get(i);
                if (tempRegionData.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                    GeoPoint geoPoint = new GeoPoint(tempRegionData.getLatitude(), tempRegionData.getLongitude());
                    if (i == position && dist.equals("start")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_start);
                        Marker marker = new Marker(geoPoint, Marker.boundCenterBottom(drawable));
                        overlayItems.add(marker);
                    } else {
                        if (i == position && dist.equals("target")) {
                            Drawable drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_target);
                            Marker marker = new Marker(geoPoint, Marker.boundCenterBottom(drawable));
                            overlayItems.add(marker);
                        }
                    }
                }
            }

            // Removing before adding keeps a single listOverlay in the dynamic overlays and moves
            // it to the end of the list.
            if (sailsMapView.getDynamicOverlays().contains(listOverlay)) {
                sailsMapView.getDynamicOverlays().remove(listOverlay);
            }
            sailsMapView.getDynamicOverlays().add(listOverlay);
            sailsMapView.setAnimationMoveMapTo(new GeoPoint(locationRegionData.getLatitude(), locationRegionData.getLongitude()));
        }
    }

    /**
     * 显示路线和好友
     */
    private void showPathAndFriend() {
        // Markers are redrawn only when a route exists. Otherwise the current overlays are left as
        // they are.
        if (pathRoutingManager.isRoutingSuccess()) {
            overlayItems.clear();
            markerManager.clear();

            if (friendRegionData != null && sailsMapView.getCurrentBrowseFloorName().equals(friendRegionData.getFloorName())) {
                Marker markerStart = new Marker(new GeoPoint(friendRegionData.getLatitude(), friendRegionData.getLongitude()), Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_friend)));
                overlayItems.add(markerStart);
            }
            // For MY_LOCATION, getRegionFloorName uses the engine's current floor, so the start
            // marker follows the user's live floor.
            if (getRegionFloorName(startRegion) != null && sailsMapView.getCurrentBrowseFloorName().equals(getRegionFloorName(startRegion))) {
                Marker markerStart = new Marker(new GeoPoint(startRegion.getCenterLatitude(), startRegion.getCenterLongitude()), Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_start)));
                overlayItems.add(markerStart);
            }
            if (targetRegion != null && sailsMapView.getCurrentBrowseFloorName().equals(targetRegion.getFloorName())) {
                Marker markerTarget = new Marker(new GeoPoint(targetRegion.getCenterLatitude(), targetRegion.getCenterLongitude()), Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_target)));
                overlayItems.add(markerTarget);
            }
            if (sailsMapView.getDynamicOverlays().contains(listOverlay)) {
                sailsMapView.getDynamicOverlays().remove(listOverlay);
            }
            sailsMapView.getDynamicOverlays().add(listOverlay);
        }
    }

    /**
     * A null region gives Integer.MAX_VALUE, so it never matches a real floor number. MY_LOCATION
     * is matched by identity, not equals.
     */
    private int getRegionFloorNumber(LocationRegion locationRegion) {
        if (locationRegion == null) {
            return Integer.MAX_VALUE;
        }
        if (locationRegion == PathRoutingManager.MY_LOCATION) {
            return sails.getFloorNumber();
        } else {
            return locationRegion.getFloorNumber();
        }
    }

    private String getRegionFloorName(LocationRegion locationRegion) {
        if (locationRegion == null) {
            return null;
        }
        if (locationRegion == PathRoutingManager.MY_LOCATION) {
            return sails.getFloor();
        } else {
            return locationRegion.getFloorName();
        }
    }

    private String getRegionFloorDescription(LocationRegion locationRegion) {
        if (locationRegion == null) {
            return null;
        }
        if (locationRegion == PathRoutingManager.MY_LOCATION) {
            return IpsUtils.getFloorDescription(sails, sails.getFloor());
        } else {
            return locationRegion.getFloorDescription();
        }
    }


    private List<String> groupIds;

    /**
     * 判断 id 是否已存在
     */
    private boolean existedId(String id) {
        boolean result = false;
        // groupIds must be set before this is called. The lookup is a linear scan.
        for (String string : groupIds) {
            if (string.equals(id)) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * 生成 groupId，如已存在则重新生成
     *
     * @return groupId
     */
    private String createGroupId() {
        // Draws again until the id is not in groupIds. The loop ends only when the generator
        // produces an unused id.
        String radomGroupId = IpsUtils.getRadomGroupId();
        while (existedId(radomGroupId)) {
            radomGroupId = IpsUtils.getRadomGroupId();
        }
        return radomGroupId;
    }

    private void createGroup() {
        // A group needs a position fix. The 24-hour group query is handed to the presenter.
        if (!isLocationFix()) {
            T.showShort(R.string.ipsmap_no_position_cannot_create_group);
            return;
        }
        presenter.query24hGroup(project.getObjectId());
    }

    private void updateGroup() {
        // Without a share record or a started engine, nothing is sent. Without a fix, the update
        // is skipped silently.
        if (mLocationShare == null || !sails.isLocationEngineStarted()) {
            return;
        }
        if (isLocationFix()) {
            ParseGeoPoint location = new ParseGeoPoint(sails.getLatitude(), sails.getLongitude());
            String floorName = sails.getFloor();
            mLocationShare.put("floor", floorName);
            mLocationShare.put("location", location);
            // Every update also marks the member as not quit, which undoes an earlier exit.
            mLocationShare.put("isQuit", false);

            mLocationShare.saveInBackground(e -> {
                if (e != null) {
                    e.printStackTrace();
                }
            });
        }

    }

    private void exitGroup() {
        // navStatus is reset only inside the save callback, and even when the save fails. With no
        // share record, the state is left unchanged.
        if (mLocationShare != null) {
            mLocationShare.put("isQuit", true);
            mLocationShare.saveInBackground(e -> {
                if (e != null) {
                    e.printStackTrace();
                    T.showShort(e.toString());
                }
                IpsUtils.clearClipboard(context);
                navStatus = 0;
                updateNavStatus();
            });
        }
    }

    /**
     * 生成小车登记信息
     *
     * @param locationRegionData
     */
    private void storyCarMessage(LocationRegionData locationRegionData) {
        CarCheckData carCheckData = new CarCheckData();
        carCheckData.setProject(project.getObjectId());
        carCheckData.setRegionName(locationRegionData.getName());
        // The floor is taken from the engine's current floor, not from locationRegionData.
        carCheckData.setFloor(sails.getFloor());
        carCheckData.setFinish(false);
        carCheckData.setHasStop(true);
        carCheckData.setCreateAt(new Date());
        carCheckData.setUpdatedAt(new Date());
        carCheckData.setLatitude(locationRegionData.getLatitude());
        carCheckData.setLongitude(locationRegionData.getLongitude());
        // Stored as JSON under the project's object id.
        SpUtils.setCarCheckDatas(context, new Gson().toJson(carCheckData), project.getObjectId());

    }

    /**
     * Floor selector. Its positions come from getPositionByFloorName.
     */
    private WheelPicker wheelPicker;

}
