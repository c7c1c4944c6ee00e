package com.quarovia.ipsmap.ui.activity;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.service.NavigationData;
import com.quarovia.ipsmap.service.NavigationHandler;
import com.quarovia.ipsmap.ui.widget.NavPreBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavTopDialog;
import com.quarovia.ipsmap.ui.widget.ProgressDialog;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.PhotoData;
import com.quarovia.location.ipsmap.model.parse.ShowElevatorEscalatorFirst;
import com.quarovia.location.ipsmap.utils.GsonUtils;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.T;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter>
    implements View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {
  private ProgressDialog progressDialogRoutePath;
  private NavTopDialog navTopDialog;
  private NavPreBottomDialog navPreBottomDialog;
  private int navMode = 1;
  private int navStatus = 0;
  private String startMyLocFloorDescription = "";
  private String startMyLocBuildingName = "";
  private List<SAILS.GeoNode> navGeoNodes;

  private WheelPicker wheelPicker;
  private SAILS sails;
  private SAILSMapView sailsMapView;
  private PathRoutingManager pathRoutingManager;
  private MarkerManager markerManager;
  private LocationRegion startRegion, targetRegion;
  private LocationRegionData friendRegionData;
  private ListOverlay listOverlay;
  private List<OverlayItem> overlayItems;
  private NavigationHandler navigationHandler;
  private List<PhotoData> photoList;

  private double getZoomLevel() {
    float zoomLevelf = sailsMapView.getMapViewPosition().getZoomLevel();

    DecimalFormat zm = new DecimalFormat("#.0");
    // Rounds to one decimal, so 16.96f becomes 17.0 and compares equal to a whole navigation zoom
    // in initNavigation instead of restarting the zoom animation on float noise.
    double zoomLevel = Double.valueOf(zm.format(zoomLevelf));
    return zoomLevel;
  }

  private boolean flagIsFindCaring = false;
  private boolean isMultiFloor;

  private void isMultiFloor() {
    isMultiFloor = false;
    boolean flagIsTargetFloor = getRegionFloorNumber(startRegion) != targetRegion.getFloorNumber();
    if (flagIsTargetFloor) {
      isMultiFloor = true;
    }
    // 路径是否经过楼梯、电梯或扶梯
    boolean hasTransfer = false;
    if (isMultiFloor) {
      List<SAILS.GeoNode> geoNodes = pathRoutingManager.getCurrentAllPathNodes();
      if (geoNodes != null) {
        for (SAILS.GeoNode geoNode : geoNodes) {
          LocationRegion tempLoc = geoNode.BelongsRegion;
          if (tempLoc != null) {
            String type = tempLoc.type;
            String subType = tempLoc.subtype;
            if ("transfer".equals(type) && ("stair".equals(subType) || "stairs".equals(subType)
                || "elevator".equals(subType) || "escalator".equals(subType))) {
              hasTransfer = true;
            }
          }
        }
      }
    }

    navPreBottomDialog.setMultiFloor(hasTransfer);

    // 首层进扶梯
    boolean same = false;
    // 起点或终点为进扶梯的提醒楼层
    JSONArray escalatorFirst = super.project.getEscalatorFirst();
    if (escalatorFirst != null && escalatorFirst.length() != 0) {
      //遍历进电梯的提醒楼层
      for (int i = 0; i < escalatorFirst.length(); i++) {
        try {
          Integer floor = (Integer) escalatorFirst.get(i);

          // The reminder is shown only if the route really crosses floors through a transfer
          // facility and the start or target floor is in the configured list.
          if (floor == targetRegion.getFloorNumber()
              || floor == getRegionFloorNumber(startRegion)) {
            if (hasTransfer) {
              same = true;
              break;
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    navPreBottomDialog.setShowEscalatorFirst(same);

    try{
      // Any parse failure is swallowed and the dialog keeps whatever elevator and escalator flags
      // it had.
      ShowElevatorEscalatorFirst elevatorEscalatorFirst = (ShowElevatorEscalatorFirst) GsonUtils.fromJson(super.project.getShowElevatorEscalatorFirst().toString(),ShowElevatorEscalatorFirst.class);
      if (elevatorEscalatorFirst != null)
      navPreBottomDialog.setShowElevatorEscalatorFirst(elevatorEscalatorFirst.escalator,elevatorEscalatorFirst.elevator);
    }catch (Exception e){

    }


    int stair = 0;
    int escalator = 0;
    int elevator = 0;
    if (isMultiFloor) {
      List<SAILS.GeoNode> list = pathRoutingManager.getCurrentAllPathNodes();
      if (list != null) {
        for (SAILS.GeoNode geoNode : list) {
          LocationRegion locationRegion = geoNode.BelongsRegion;
          if (locationRegion != null && locationRegion.subtype != null) {
            // Counts go by subtype alone, so "stairs" is not counted here, although the check
            // above accepts it.
            switch (locationRegion.subtype) {
              case "stair":
                stair++;
                break;
              case "escalator":
                escalator++;
                break;
              case "elevator":
                elevator++;
                break;
            }
          }
        }
      }
    }
    // 按路径中经过最多的换层设施选择换层方式
    if (pathRoutingManager.getRouteMode() == 10) {
      // Ties go to the escalator, then the elevator, then the stair. Zero counts on every
      // facility, as on a single-floor route, also select mode 7.
      if (escalator >= elevator && escalator >= stair) {
        navPreBottomDialog.changeFloorMode(7);
      } else if (elevator >= escalator && elevator >= stair) {
        navPreBottomDialog.changeFloorMode(6);
      } else if (stair >= elevator && stair >= escalator) {
        navPreBottomDialog.changeFloorMode(9);
      }
    }
  }

  private void setStartLocationRegionMarker(LocationRegion startregion) {
    startRegion = startregion;
    // Identity check against the MY_LOCATION sentinel. The floor and building are captured when
    // the start is set, and the building name is left unchanged when none is known.
    if (startRegion == PathRoutingManager.MY_LOCATION) {
      startMyLocFloorDescription =
          IpsUtils.getFloorDescription(sails, sails.getFloor());
      if (sails.getCurrentInBuildingName() != null) {
        if (sails.getCurrentInBuildingName().label != null) {
          startMyLocBuildingName = sails.getCurrentInBuildingName().label;
        }
      }
    }
    pathRoutingManager.setStartRegion(startRegion);
    markerManager.setLocationRegionMarker(startRegion,
        Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_start)));
  }

  private void setTargetLocationRegionMarker(LocationRegion targetregion, boolean isFromQRView) {
    targetRegion = targetregion;
    pathRoutingManager.setTargetRegion(targetRegion);
    int markerIcon = R.drawable.ipsmap_loc_point_mark;
    // Marker icon: a QR target without a start gets the shank icon, any target with a start gets
    // the target icon, otherwise the plain mark.
    if (null == startRegion && isFromQRView) {
      markerIcon = R.drawable.ipsmap_loc_point_shank;
    } else if (null != startRegion) {
      markerIcon = R.drawable.ipsmap_loc_point_target;
    }
    markerManager.setLocationRegionMarker(targetRegion,
        Marker.boundCenterBottom(getResources().getDrawable(markerIcon)));
  }

  private void initTargetLocationRegion(List<LocationRegion> locationregions,
      boolean isFromQRView) {
    LocationRegion locationregion;
    // Only the first region is used. An empty list shows a toast and returns before any markers
    // are cleared.
    if (locationregions.size() > 0) {
      locationregion = locationregions.get(0);
    } else {
      T.showShort(R.string.ipsmap_cannot_find_target_region);
      return;
    }

    if (null != overlayItems) {
      overlayItems.clear();
    }
    if (null != markerManager) {
      markerManager.clear();
    }

    setTargetLocationRegionMarker(locationregion, isFromQRView);

    // locate to target floor map
    if ((null == startRegion) && !sailsMapView.getCurrentBrowseFloorName()
        .equals(locationregion.getFloorName())) {
      sailsMapView.loadFloorMap(locationregion.getFloorName());
      // selected target floor name in floor wheel
      wheelPicker.setSelectedItemPosition(
          getPositionByFloorName(locationregion.getFloorName()));
    }

    if ((null == startRegion)) {
      GeoPoint geoPoint = new GeoPoint(locationregion.getCenterLatitude(),
          locationregion.getCenterLongitude());
      sailsMapView.setAnimationMoveMapTo(geoPoint);
      float zoom = Float.parseFloat(project.getNavigationZoom() + "");
      sailsMapView.getMapViewPosition().setZoomLevel(zoom);
    }
  }

  private void showPathRoute() {
    if (null != startRegion && null != targetRegion) {
      overlayItems.clear();

      sails.clearRouteCache();

// 好友位置
      if (null != friendRegionData && sailsMapView.getCurrentBrowseFloorName()
          .equals(friendRegionData.getFloorName())) {
        Marker marker = new Marker(
            new GeoPoint(friendRegionData.getLatitude(), friendRegionData.getLongitude()),
            Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_friend)));
        overlayItems.add(marker);
      }
// 起点位置
      if (getRegionFloorName(startRegion) != null && getRegionFloorName(startRegion)
          .equals(sailsMapView.getCurrentBrowseFloorName())) {
        GeoPoint geoPoint =
            new GeoPoint(startRegion.getCenterLatitude(), startRegion.getCenterLongitude());
        Marker marker = new Marker(geoPoint,
            Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_start)));
        overlayItems.add(marker);
      }
// 终点区域在起点的楼层
      if (((getRegionFloorName(startRegion) != null) && targetRegion.getFloorName()
          .equals(getRegionFloorName(startRegion)))
          || ((startRegion == PathRoutingManager.MY_LOCATION) && targetRegion.getFloorName()
          .equals(sails.getFloor()))) {
        //--觅车
        if (!flagIsFindCaring) {
          GeoPoint geoPoint =
              new GeoPoint(targetRegion.getCenterLatitude(), targetRegion.getCenterLongitude());
          Marker marker = new Marker(geoPoint,
              Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_target)));
          overlayItems.add(marker);
        }
      }

      // Route mode 10 is the mode in which isMultiFloor picks the floor-change method.
      pathRoutingManager.setRouteMode(10);
      pathRoutingManager.enableHandler();
      // remove old listOverlay from sailsMapView
      if (sailsMapView.getDynamicOverlays().contains(listOverlay)) {
        sailsMapView.getDynamicOverlays().remove(listOverlay);
      }
      // add listOverlay to sailsMapView
      sailsMapView.getDynamicOverlays().add(listOverlay);
    } else if (null != progressDialogRoutePath) {
      progressDialogRoutePath.dismiss();
    }
  }

  /**
   * SAILS Engine procedure
   */
  private void engineLocationProcedure() {
    if (null != sails) {
      if (sails.isLocationEngineStarted()) {
        sailsMapView.setLocatorMarkerVisible(false);
        sailsMapView.invalidate();
        sails.stopLocatingEngine();
        sailsMapView.setMode(SAILSMapView.GENERAL);
      } else {
// GPS threshold, in, out, power
        sails.setGPSThresholdParameter(project.getInToOut(), project.getOutToIn(),
            project.getPowerThreshold());
// Environment is low beacon density or high beacon density

        sails.setEnvironmentIsHighBeaconDensity(true);

        // The nav mode is applied before the engine starts, so the first fixes already use it.
        updateNavMode();
        sails.startLocatingEngine();
        sails.setGPSOffset(new GeoPoint(project.getGpsoffsetLat(), project.getGpsoffsetLon()));
      }
    }
    // Runs on every call, in both branches and even when sails is null, so the region list is
    // reloaded off the UI thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        ArrayList<LocationRegionData> locationRegionDatas = getAllRegionList();
        DataHolder.getInstance().setLocationRegions(locationRegionDatas);
      }
    }).start();
  }

  private void initNavigation() {
    sails.startLocatingEngine();

    if (navMode == 0) {
      navGeoNodes = navigationHandler.productMockNodesForMultiFloor(sails);
    }

    // The simulated position starts at the first mock node before the timer starts moving it.
    if (navGeoNodes != null && navMode == 0 && navGeoNodes.size() > 0) {
      SAILS.GeoNode geoNode = navGeoNodes.get(0);
      sails.setSimulationFloor(geoNode.floornumber + "");

      sails.setSimulationLongitude(geoNode.longitude);
      sails.setSimulationLatitude(geoNode.latitude);
      startNavSimuTimerTask();
    }

    // Outside a building the target zoom is one level below the navigation zoom (19 gives 18);
    // inside a building it is the navigation zoom itself. Both apply only while the centre is
    // locked.
    if ((sails.getCurrentInBuildingName() == null) && sailsMapView.isCenterLock()
        && getZoomLevel() != (project.getNavigationZoom() - 1.0)) {
      sailsMapView.clearAnimation();
      float zoom = Float.parseFloat(project.getNavigationZoom() - 1.0 + "");
      sailsMapView.setAnimationToZoom(zoom);
    } else if ((sails.getCurrentInBuildingName() != null) && sailsMapView.isCenterLock()
        && getZoomLevel() != project.getNavigationZoom()) {
      sailsMapView.clearAnimation();
      float zoom = Float.parseFloat(project.getNavigationZoom() + "");
      sailsMapView.setAnimationToZoom(zoom);
    }
  }

  private void runSimulationNavigation() {
    // Acts only with a location fix, navStatus 4, simulation mode (navMode 0) and nodes left.
    if (isLocationFix() && navStatus == 4
        && navMode == 0 && navGeoNodes != null && navGeoNodes.size() > 0) {
      SAILS.GeoNode geoNode = navGeoNodes.get(0);
      sails.setSimulationFloor(geoNode.floornumber + "");
      sails.setSimulationLongitude(geoNode.longitude);
      sails.setSimulationLatitude(geoNode.latitude);

      SAILS.GeoNode nextGeoNode = null;
      // Heading aims at the 15th node ahead (index 14), or at the last node on shorter paths, so
      // it follows the path direction rather than the next small step. It is set only when both
      // nodes are on the same floor.
      if (navGeoNodes.size() >= 15) {
        nextGeoNode = navGeoNodes.get(14);
      } else {
        nextGeoNode = navGeoNodes.get(navGeoNodes.size() - 1);
      }
      if (nextGeoNode != null && nextGeoNode.floornumber == geoNode.floornumber) {
        double bearDegree = SAILS.GetBearDegree(geoNode.longitude, geoNode.latitude, nextGeoNode.longitude,
            nextGeoNode.latitude);
        sails.setSimulationUserHeading(bearDegree);
      }

      // Each call uses up one node, so the simulation moves one node per call until the list is
      // empty.
      navGeoNodes.remove(0);
    }
  }

  private void showFloorPhoto(NavigationData navigationData) {
    try {
      int floorId = sails.getFloorNumber();
      int currentFloorLastSelf = navigationHandler.getCurrentFloorLastSelf(floorId);

      String key = navigationData.getNavigationText();
      // A photo is looked up only for floor-change instructions with a nonzero last id. If no
      // photo matches, an empty url is passed.
      if (key != null && key.contains(getString(R.string.ipsmap_floor)) && currentFloorLastSelf != 0) {
        String url = "";
        for (PhotoData photoData : photoList) {
          if (photoData.getSelfId() == currentFloorLastSelf) {
            url = photoData.getUrl();
            break;
          }
        }
        navTopDialog.setIvElevator(url);
      } else if (key != null && !key.contains(getString(R.string.ipsmap_floor))) {
        navTopDialog.setElevatorVisible(false);
      }
    } catch (Exception e) {
      L.e("ddd", e.toString());
      e.printStackTrace();
      // Any failure, including a missing photo list, ends in a toast posted to the UI thread.
      this.runOnUiThread(() -> T.showShort(getString(R.string.ipsmap_locad_pic)));
    }
  }

  private void moveMaptoCenter() {
    ParseGeoPoint mapCenterPoint = project.getCenterPoint();
    // A zero latitude or longitude counts as no centre, and the map is not moved.
    if (mapCenterPoint != null && mapCenterPoint.getLongitude() != 0
        && mapCenterPoint.getLatitude() != 0) {
      sailsMapView.setAnimationMoveMapTo(
          new GeoPoint(mapCenterPoint.getLatitude(), mapCenterPoint.getLongitude()));
    }
  }

}
