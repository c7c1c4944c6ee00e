package com.quarovia.ipsmap.ui.activity;
import android.animation.ObjectAnimator;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.model.bean.CarCheckData;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.service.NavigationData;
import com.quarovia.ipsmap.ui.widget.ConfirmCenterDialog;
import com.quarovia.ipsmap.ui.widget.ConfirmDialog;
import com.quarovia.ipsmap.ui.widget.MyLocationDialog;
import com.quarovia.ipsmap.ui.widget.NavPreBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavTopDialog;
import com.quarovia.ipsmap.ui.widget.ProgressDialog;
import com.quarovia.ipsmap.ui.widget.ScanfBluetoothDialog;
import com.quarovia.ipsmap.ui.widget.ShareDialog;
import com.quarovia.ipsmap.ui.widget.VerifyCompassDialog;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.model.bean.Floor;
import com.quarovia.location.ipsmap.utils.Constants;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.T;
import com.sails.engine.LocationRegion;
import com.sails.engine.MarkerManager;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.overlay.Marker;
import com.sails.engine.overlay.OverlayItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The handler is static and shared by all instances. The no-fix hint is skipped while it is
     * null.
     */
    private static MyHandler mHandler;
    private RelativeLayout rlBottom;
    private FrameLayout flMap;

    private ImageView ivLockCenter;
    private ImageView ivCompass;

    private WheelPicker wheelPicker;
    private ShareDialog shareDialog;
    private ProgressDialog progressDialog;
    private NavTopDialog navTopDialog;
    private MyLocationDialog myLocationDialog;
    private VerifyCompassDialog verifyCompassDialog;
    private NavPreBottomDialog navPreBottomDialog;
    private ScanfBluetoothDialog scanfBluetoothDialog;

    private SAILS.SignalStatus sailsSignalStatus;


    /**
     * Cleared after the first fix is handled, or when the no-fix hint times out.
     */
    private boolean isFirstLocationFix = true;

    private boolean isInThisMap = false;
    private boolean istimeLocationFix = false;
    private boolean isLocationSharing = false;

    private int navMode = 1;
    private int navStatus = 0;
    private double userNavigatingZoom;


    private String requestType = "result_select_my_location";
    private String targetRegionFrom = "Region Click";


    private String currentBuildingName;

    private SAILS sails;
    private SAILSMapView sailsMapView;
    private PathRoutingManager pathRoutingManager;
    private MarkerManager markerManager;
    private LocationRegion startRegion;
    private LocationRegion targetRegion;

    private List<OverlayItem> overlayItems;

    /**
     * LinkedHashMap keeps floors in insertion order.
     */
    private LinkedHashMap<Integer, Floor> floorNumbers = new LinkedHashMap<>();
    private int lockmode;


    private String currentViewFloor;

    private List<OverlayItem> swtichFloorNumberOverlayItems;
    private Marker virtualMarker;
    private Marker switchMarkerFirst;
    private Marker switchMarkerLast;

    private List<NavigationData> currentFloorFirstData;
    private List<NavigationData> currentFloorLastData;
    private ArrayList<Marker> switchMarkerLastList;
    private ArrayList<Marker> switchMarkerFirstList;
    private ImageView ivFindOrStopCar;
    private ImageView ivRepunchClock;


    private CarCheckData carCheckDatas;
    private boolean flagIsFindCaring = false;
    private int scanCarCheckTime;
    private LinearLayout llSignalStrength;
    private RelativeLayout rlSignalStrength;


    private void initSails() {
        // set sails
        sails = new SAILS(IpsMapSDK.context);
        sails.setServerURL("https://cloud.indoor-maps.example");
        // This is a static field, so the setting applies to every LocationRegion in the process.
        LocationRegion.FONT_LANGUAGE = 0;
        sailsMapView = new SAILSMapView(IpsMapSDK.context);
        sailsMapView.setSAILSEngine(sails);
        // Outsourced map data goes in an "ecsgroup" directory under external storage.
        sailsMapView.setOutsourcingPath(new File(Environment.getExternalStorageDirectory(), "ecsgroup").toString());

        flMap.addView(sailsMapView);

        sails.setSignalStatusChangeCallback(new SAILS.SignalStatusChangeCallback() {
            @Override
            public void onStatusChange(SAILS.SignalStatus status) {

                // The signal indicator in the top dialog is updated only while navigating (states
                // 4 and 5) in mode 1. The status is cached for later either way.
                if (navStatus == 4 || navStatus == 5) {
                    if (navTopDialog != null && navMode == 1) {
                        navTopDialog.setSignal(status);
                    }
                }
                sailsSignalStatus = status;


                L.e("ddd", "---onStatusChange----");
                showSignalStrength(status);
            }
        });

        sailsMapView.setOnZoomChangedListener(zoom -> {
            // while navigating, remember the zoom level the user chose
            if (navStatus == 4 || navStatus == 5) {
                userNavigatingZoom = getZoomLevel();
            }

            showScaleAnimation(lockmode);
            sailsMapView.getMapViewPosition().getZoomLevel();
        });

        sails.setBLEScanFailCallback(code -> {
            // A Bluetooth scan failure shows its dialog only in the idle state 0.
            if (navStatus == 0) {
                scanfBluetoothDialog.show(flMap, navStatus);
            }
        });


        sails.setOnLocationChangeEventListener(new SAILS.OnLocationChangeEventListener() {

            private LocationRegion lastLR;
            private int count;


            @Override
            public void OnLocationChange() {

                // location fix
                if (isLocationFix()) {
                    LocationRegion locationRegion = sails.getCurrentInBuildingName();
                    if (isFirstLocationFix && locationRegion != null) {
                        showFloorChangeAnimation();
                    } else {
                        // Because && binds tighter than ||, this reads as (both regions known and
                        // their labels differ) or (no earlier region and a new one). The animation
                        // plays when the building label changes or on the first region after none.
                        if (lastLR != null && locationRegion != null && !lastLR.label.equals(locationRegion.label) || lastLR == null && locationRegion != null) {
                            showFloorChangeAnimation();
                        }

                    }

                    // A null region never clears lastLR, so losing the region and then getting the
                    // same building back plays no animation.
                    if (locationRegion != null) {
                        lastLR = locationRegion;
                    }

                    // check the parking state every 29 location updates
                    scanCarCheckTime++;
                    // The counter only advances on fixes, so the parking check runs on every 29th
                    // fixed update; for example, fixes 1 to 28 do nothing and fix 29 checks and
                    // resets to 0.
                    if (scanCarCheckTime == 29) {
                        scanCarCheckTime = 0;
                        // carCheckDatas must be non-null here. The outer test fails only when
                        // parking is not finished, no stop is recorded, the state is idle and no
                        // location is being shared. In that case the else branch offers "stop car"
                        // inside a parking area. Otherwise only the unfinished-with-stop, idle,
                        // not-sharing case offers "find car".
                        if (carCheckDatas.getFinish() || carCheckDatas.isHasStop() || navStatus != 0 || isLocationSharing) {
                            if (!carCheckDatas.getFinish() && carCheckDatas.isHasStop() && navStatus == 0 && !isLocationSharing) {

                                if (project != null) {
                                    if (!project.isHidePark()) {
                                        ivFindOrStopCar.setImageResource(R.drawable.ipsmap_iv_findcar);
                                        ivRepunchClock.setVisibility(View.VISIBLE);
                                        ivFindOrStopCar.setVisibility(View.VISIBLE);
                                        showCarMarker();
                                    }
                                }
                            }
                        } else {
                            if (sails.isInParkingArea(sails.getLongitude(), sails.getLatitude(), sails.getFloor()) != null) {
                                if (project != null) {
                                    if (!project.isHidePark()) {
                                        ivFindOrStopCar.setImageResource(R.drawable.ipsmap_stop_car);
                                        ivRepunchClock.setVisibility(View.GONE);
                                        ivFindOrStopCar.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                    }
                }

                if (sailsMapView.isCenterLock() && isLocationFix()) {
                    String currentBrowseFloorName = sailsMapView.getCurrentBrowseFloorName();
                    // While the map is centre-locked and the user's floor differs from the browsed
                    // floor, the map jumps to the user's floor at the project's navigation zoom.
                    if (!sails.getFloor().equals(currentBrowseFloorName)) {
                        sailsMapView.loadCurrentLocationFloorMap();
                        // The zoom is parsed from its string form. project must be non-null
                        // whenever a fix arrives.
                        sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(project.getNavigationZoom() + ""));

                    }
                }

                if (isLocationFix()) {
                    // in this building
                    boolean inMap = sailsMapView.isInMap(new GeoPoint(sails.getLatitude(), sails.getLongitude()));
                    if (inMap != isInThisMap) {
                        isInThisMap = inMap;
                    }

                    if (!istimeLocationFix){
                        istimeLocationFix = true;
                    }

                    // first location fix
                    if (isFirstLocationFix) {
                        if (!sailsMapView.isCenterLock()) {
                            sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);
                        }
                        sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(project.getNavigationZoom() + ""));
                        // The picker is only moved when the building has more than one floor.
                        if (floorNumbers.size() > 1) {
                            wheelPicker.setSelectedItemPosition(getPositionByFloorName(sails.getFloor()));
                        }

                        String loc = getString(R.string.ipsmap_you_location);
                        // set loc tv
                        if (currentBuildingName != null) {
                            loc = loc + currentBuildingName;
                        }
                        //显示当前定位楼层
                        showFloorChangeAnimation();
                        // The my-location dialog is only built when a share listener is registered
                        // and navMode is not 0. It is created once and reused afterwards.
                        if (IpsMapSDK.getShareToWechatListener() != null) {
                            loc = loc + IpsUtils.getFloorDescription(sails, sails.getFloor());
                            if (myLocationDialog == null) {
                                if (navMode != 0) {
                                    myLocationDialog = new MyLocationDialog(context, findViewById(R.id.ll_my_loc), loc, (View view) -> {
                                        if (!isLocationFix()) {
                                            T.showShort(R.string.ipsmap_not_in_this_building);
                                            return;
                                        }

                                        myLocationDialog.dismiss();
                                        showRlBottomAnimation();
                                        String title = getString(R.string.ipsmap_firend_lcoation);
                                        String floorInfo = project.getName() + "(" + IpsUtils.getFloorDescription(sails, sails.getFloor()) + ")";
                                        // The share link carries the map id, floor, coordinates,
                                        // app name, package and scheme as plain query parameters.
                                        String link = "https://share.indoor-maps.example/share?map_id=" + project.getObjectId() + "&loc_name=" + title + "&loc_floor=" + sails.getFloor() + "&lat=" + sails.getLatitude() + "&lng=" + sails.getLongitude() + "&app_name=" + Constants.getAppName(context) + "&pkg_name=" + getPackageName() + "&scheme=" + IpsLocationSDK.app.getScheme();
                                        shareDialog = new ShareDialog(context, link, title, floorInfo, null, "myLocation", view1 ->{
                                            navStatus = 0;
                                            updateNavStatus();
                                        });
                                        shareDialog.show(flMap);
                                        // The bottom bar slides up by the share dialog's height
                                        // over 300 ms. A negative translationY moves it upward.
                                        ObjectAnimator.ofFloat(rlBottom, "translationY", rlBottom.getTranslationY(), -shareDialog.getHeight()).setDuration(300).start();
                                    }, view -> {
                                        if (!isLocationFix()) {
                                            T.showShort(R.string.ipsmap_not_in_this_building);
                                            return;
                                        }
                                        myLocationDialog.dismiss();
                                        showRlBottomAnimation();
                                        createGroup();
                                    });


                                    myLocationDialog.setBottomSheetSlideListener(newState -> {
                                        if (newState == 3 || newState == 4) {
                                            showRlBottomAnimation();
                                        }
                                    });
                                }
                            }

                            // The location card is shown only when idle and not sharing a
                            // location.
                            if (navStatus == 0 && !isLocationSharing) {
                                showMyLocDialog(true);
                            }

                        }

                        // Inside this block a fix exists, so the first branch means a named start
                        // other than "my location" was chosen and the user is asked whether to
                        // replace it. An empty start is replaced with the user's location without
                        // asking. The last branch is reached only when the start text already
                        // equals the "my location" label.
                        if (navStatus == 3) { // pathRouting select
                            String startRegion = navPreBottomDialog.getStartRegion();
                            if (isLocationFix() && !TextUtils.isEmpty(startRegion) && !getString(R.string.ipsmap_my_location).equals(startRegion)) {
                                ConfirmCenterDialog confirmCenterDialog = new ConfirmCenterDialog(context, getString(R.string.ipsmap_yes), getString(R.string.ipsmap_no), getString(R.string.ipsmap_dialog_content_start));
                                confirmCenterDialog.setLeftClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        progressDialog.dismiss();
                                        setStartLocationRegionMarker(PathRoutingManager.MY_LOCATION);
                                        showPathRoute();
                                        navPreBottomDialog.setBtnNavEnable(true);
                                        navPreBottomDialog.setStartRegion(getString(R.string.ipsmap_my_location));
                                        navPreBottomDialog.setStartFloor(IpsUtils.getFloorDescription(sails, sails.getFloor()));
                                        navPreBottomDialog.setStartBuilding(getBuildingName(IpsMapActivity.this.startRegion));
                                        confirmCenterDialog.dismiss();
                                    }
                                });

                                confirmCenterDialog.setRightClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmCenterDialog.dismiss();
                                    }
                                });
                                confirmCenterDialog.show();
                            } else if (TextUtils.isEmpty(startRegion)) {
                                setStartLocationRegionMarker(PathRoutingManager.MY_LOCATION);
                                showPathRoute();
                                navPreBottomDialog.setBtnNavEnable(true);
                                navPreBottomDialog.setStartRegion(getString(R.string.ipsmap_my_location));
                                navPreBottomDialog.setStartFloor(IpsUtils.getFloorDescription(sails, sails.getFloor()));
                                navPreBottomDialog.setStartBuilding(getBuildingName(IpsMapActivity.this.startRegion));
                            } else {
                                navPreBottomDialog.setBtnNavEnable(false);
                                navPreBottomDialog.setStartRegion(startRegion);
                                navPreBottomDialog.setStartBuilding(getBuildingName(IpsMapActivity.this.startRegion));
                            }
                        }

                        if (navMode != 0) {
                            if (!sails.getFloor().equals(sailsMapView.getCurrentBrowseFloorName())) {
                                // This == compares references. It holds while requestType still
                                // refers to the interned literal it was initialised with. A string
                                // with the same text built at runtime would not match.
                                if (requestType == "result_select_my_location") {
                                    // The default mode is 1, or 2 for projects that report Wi-Fi.
                                    navMode = 1;
                                    if (project != null && project.isWiFi()) {
                                        navMode = 2;
                                    }
                                    updateNavMode();
                                }
                            }
                        }
                        // A fix arrived, so the no-fix hint is hidden.
                        llSignalStrength.setVisibility(View.GONE);

                        isFirstLocationFix = false;
                    }

                } else {
                    // not location fix
                    // briefly show the no-fix hint
                    if (!isLocationFix() && isFirstLocationFix) {
                        // The hint shows only when neither signal view is visible, and only if the
                        // shared static handler exists. After 10 * 1000 ms it hides itself, ends
                        // the first-fix phase and shows the latest signal status.
                        if (rlSignalStrength.getVisibility() == View.GONE && llSignalStrength.getVisibility() == View.GONE) {
                            if (mHandler != null) {
                                llSignalStrength.setVisibility(View.VISIBLE);
                                mHandler.postDelayed(() -> {
                                    llSignalStrength.setVisibility(View.GONE);
                                    isFirstLocationFix = false;

                                    showSignalStrength(sailsSignalStatus);
                                }, 10 * 1000);
                            }

                        }
                    }


                }
            }

        });

        // floor change
        sails.setOnFloorChangeListener(floor -> {
            L.e("change", "sails.setOnFloorChangeListener");
            // The engine callback may not arrive on the main thread, so all view updates are
            // posted to the UI thread.
            runOnUiThread(() -> {
                if (myLocationDialog != null) {
                    String loc = getString(R.string.ipsmap_you_location);
                    // set loc tv
                    if (currentBuildingName != null) {
                        loc = loc + currentBuildingName;
                    }
                    loc += IpsUtils.getFloorDescription(sails, sails.getFloor());
                    myLocationDialog.setLoc(loc);

                    showMyLocationChangeAnimation();
                }
                if (navStatus == 0 || navStatus == 1) {
                    showCarMarker();
                }
                if (navStatus == 4 || navStatus == 5) {
                    // In states 4 and 5 navTopDialog must already exist, because it is used
                    // without a null check.
                    navTopDialog.setElevatorVisible(false);
                    if (navMode != 0) {
                        if (pathRoutingManager != null) {
                            pathRoutingManager.enableHandler();
                        }
                        // Every floor change during navigation resets the zoom to the project's
                        // navigation zoom and re-enables route handling.
                        sailsMapView.setAnimationToZoom(Float.parseFloat(project.getNavigationZoom() + ""));
                    }
                }
                // The picker and floor animation follow the user's floor only under centre lock
                // and after the first-fix phase has ended.
                if (sailsMapView.isCenterLock() && !isFirstLocationFix) {
                    wheelPicker.setSelectedItemPosition(getPositionByFloorName(sails.getFloor()));
                    showFloorChangeAnimation();
                }


            });
        });

        // map click
        sailsMapView.setOnMapClickListener(new SAILSMapView.OnMapClickListener() {
            @Override
            public boolean onClick(int width, int height) {
                // Click coordinates are turned into offsets from the map view's centre, which is
                // what Marker.isInMarker is tested against. For example, in a 1080-wide view a tap
                // at x=600 gives 600 - 540 = 60.
                int actualWidth = width - sailsMapView.getWidth() / 2;
                int actualHeight = height - sailsMapView.getHeight() / 2;

                sailsMapView.getCurrentBrowseFloorName();

                if (virtualMarker != null && virtualMarker.isInMarker(actualWidth, actualHeight)) {
                    onClickChangeMode();
                    return true;
                }
                // The data list and marker list are paired by index, so both must be non-null and
                // the same size. If the sizes differ, these markers are not hit-tested at all.
                if (currentFloorFirstData != null && switchMarkerFirstList != null && currentFloorFirstData.size() == switchMarkerFirstList.size()) {
                    int index = 0;
                    while (index < currentFloorFirstData.size()) {
                        NavigationData navigationData = currentFloorFirstData.get(index);
                        if (navigationData != null && navigationData.getPreFloor() != null) {
                            Marker marker = switchMarkerFirstList.get(index);
                            if (marker.isInMarker(actualWidth, actualHeight)) {
                                L.e("ddd", "marker First");
                                wheelPicker.setSelectedItemPosition(getPositionByFloorName(navigationData.getPreFloor()));
                                sailsMapView.loadFloorMap(navigationData.getPreFloor());
                                // The view fit waits 500 ms after loadFloorMap, so the path nodes
                                // are read for the floor just loaded.
                                new Handler().postDelayed(() -> {
                                    sailsMapView.setMode(SAILSMapView.GENERAL);
                                    // The padding is derived from the screen width, not the
                                    // height. For example, a 1080 px screen at density 3 gives
                                    // 1080 - 720 = 360 px.
                                    int paddingTop = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 240);
                                    sailsMapView.autoSetMapZoomAndView(pathRoutingManager.getCurrentFloorRoutingPathNodes(), paddingTop);
                                    sailsMapView.setRotationAngle((float) project.getAngle());
                                }, 500);
                                return true;
                            }
                        }
                        index++;
                    }
                }
                if (currentFloorLastData != null && switchMarkerLastList != null && currentFloorLastData.size() == switchMarkerLastList.size()) {
                    int index = 0;
                    while (index < currentFloorLastData.size()) {
                        NavigationData navigationData = currentFloorLastData.get(index);
                        if (navigationData != null && navigationData.getToFloor() != null) {
                            Marker marker = switchMarkerLastList.get(index);
                            if (marker.isInMarker(actualWidth, actualHeight)) {
                                L.e("ddd", "marker last");
                                wheelPicker.setSelectedItemPosition(getPositionByFloorName(navigationData.getToFloor()));
                                sailsMapView.loadFloorMap(navigationData.getToFloor());
                                new Handler().postDelayed(() -> {
                                    sailsMapView.setMode(SAILSMapView.GENERAL);
                                    int paddingTop = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 240);
                                    sailsMapView.autoSetMapZoomAndView(pathRoutingManager.getCurrentFloorRoutingPathNodes(), paddingTop);
                                    sailsMapView.setRotationAngle((float) project.getAngle());
                                }, 500);
                                return true;
                            }
                        }
                        index++;
                    }
                }
                return false;
            }
        });


        if (project != null) {
            if (project.isNoDirection()) {
                sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_arrow_temp, R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
            } else {
                sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_arrow, R.drawable.ipsmap_loc_point_arrow, null, 75);
            }
        }
        // mode change
        sailsMapView.setOnModeChangedListener(lockmode -> {
            IpsMapActivity.this.lockmode = lockmode;
            showScaleAnimation(lockmode);
            // The bit tests pick the branch. Both LOCATION_CENTER_LOCK and FOLLOW_PHONE_HEADING
            // take the first branch, centre lock alone takes the second, and no centre lock takes
            // the last.
            if ((lockmode & SAILSMapView.LOCATION_CENTER_LOCK) == SAILSMapView.LOCATION_CENTER_LOCK && (lockmode & SAILSMapView.FOLLOW_PHONE_HEADING) == SAILSMapView.FOLLOW_PHONE_HEADING) {
                // The location marker icon is only swapped outside states 4 and 5, so the icon set
                // for navigation is kept.
                if (navStatus != 4 && navStatus != 5) {
                    if (project != null) {
                        if (project.isNoDirection()) {
                            sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_arrow_temp, R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
                        } else {
                            sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_sector, R.drawable.ipsmap_loc_point_sector, null, 75);
                        }
                    }
                }
                if (project != null) {
                    if (project.isNoDirection()) {
                        ivLockCenter.setImageResource(R.drawable.ipsmap_loc_lock_center3_temp);
                    } else {
                        ivLockCenter.setImageResource(R.drawable.ipsmap_loc_lock_center3);
                    }
                }
                if (isLocationFix()) {
                    if (floorNumbers.size() > 1) {
                        wheelPicker.setSelectedItemPosition(getPositionByFloorName(sails.getFloor()));
                    }
                }
                // Status 5 is the navigating state with the centre lock released. Locking again
                // cancels the re-lock timer and returns to 4. The last branch moves 4 to 5, and
                // map moves in 5 restart the timer.
                if (navStatus == 5) {
                    cancelCenterLockTimerTask();
                    navStatus = 4;
                    updateNavStatus();
                }


            } else if ((lockmode & SAILSMapView.LOCATION_CENTER_LOCK) == SAILSMapView.LOCATION_CENTER_LOCK) {

                if (navStatus != 4 && navStatus != 5) {
                    if (project != null) {
                        if (project.isNoDirection()) {
                            sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_arrow_temp, R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
                        } else {
                            sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_arrow, R.drawable.ipsmap_loc_point_arrow, null, 75);
                        }
                    }
                }
                ivLockCenter.setImageResource(R.drawable.ipsmap_loc_lock_center2);
                if (sails != null && isLocationFix()) {
                    if (floorNumbers.size() > 1 && floorNumbers != null && wheelPicker != null) {
                        wheelPicker.setSelectedItemPosition(getPositionByFloorName(sails.getFloor()));
                    }
                }
                if (navStatus == 5) {
                    cancelCenterLockTimerTask();
                    navStatus = 4;
                    updateNavStatus();
                }


            } else {
                // The normal arrow marker is restored only when the browsed floor is the user's
                // current floor.
                if (isLocationFix() && sails.getFloor().equals(currentViewFloor)) {
                    if (navStatus != 4 && navStatus != 5) {
                        if (project != null) {
                            if (project.isNoDirection()) {
                                sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_arrow_temp, R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
                            } else {
                                sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_arrow, R.drawable.ipsmap_loc_point_arrow, null, 75);
                            }
                        }
                    }
                }

                ivLockCenter.setImageResource(R.drawable.ipsmap_loc_lock_center1);
                if (navStatus == 4) {
                    navStatus = 5;
                }
            }
        });


        sailsMapView.setOnFloorChangedListener(new SAILSMapView.OnFloorChangedListener() {
            @Override
            public void onFloorChangedBefore(String s) {
                L.e("change", "s =" + s);
            }

            @Override
            public void onFloorChangedAfter(String s) {
                wheelPicker.setSelectedItemPosition(getPositionByFloorName(s));
                L.e("change", "sails.onFloorChangedAfter");
                currentViewFloor = s;
                showMyLocationChangeAnimation();
                if (navStatus == 0 || navStatus == 1) {
                    showCarMarker();
                }
                // Path markers are redrawn 500 ms after the floor change, and only when both route
                // ends exist.
                if (navStatus == 3 || navStatus == 4 || navStatus == 5) {
                    if (startRegion == null || targetRegion == null) {
                        return;
                    }
                    new Handler().postDelayed(() -> {
                        showMarkerAfterPathRoute();
                    }, 500);

                }


            }
        });

        sailsMapView.setViewChangedCallback(() -> {
            float angle = sailsMapView.getRotationAngle();
            ivCompass.setRotation(angle);
        });


        sailsMapView.setOnClickNothingListener(() -> {
            // A tap on empty map first closes an open share dialog. Otherwise, in state 1, it acts
            // like the back button.
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
                return;
            }

            if (navStatus == 1) {
                onBackPressed();
            }
        });

        sailsMapView.setOnRegionClickListener(locationRegions -> {
            // Region taps are refused while the find-car flow is active.
            if (flagIsFindCaring) {
                T.showShort(getString(R.string.ipsmap_toast_canot_click));
                return;
            }
            if (locationRegions == null || locationRegions.isEmpty()) {
                return;
            }

            // Regions with this label are removed through the iterator, which avoids a
            // ConcurrentModificationException while looping over the same list.
            for (Iterator<LocationRegion> it = locationRegions.iterator(); it.hasNext(); ) {
                LocationRegion locationRegion = it.next();
                if ("建筑外框".equals(locationRegion.label)) {
                    it.remove();
                }
            }

            // A tap that hit only removed regions does nothing.
            if (locationRegions.isEmpty()) {
                return;
            }

            LocationRegion locationRegion = locationRegions.get(0);
            double centerLatitude = locationRegion.getCenterLatitude();
            double centerLongitude = locationRegion.getCenterLongitude();

            // Taps on a region whose centre exactly equals a floor-switch marker's point are
            // ignored. This uses exact double equality, so any rounding difference lets the click
            // through.
            if (switchMarkerLast != null && switchMarkerFirst != null) {
                GeoPoint geoPoint = switchMarkerLast.getGeoPoint();
                GeoPoint geoPoint1 = switchMarkerFirst.getGeoPoint();

                if (geoPoint.latitude == centerLatitude && geoPoint.longitude == centerLongitude) {
                    return;
                }

                if (geoPoint1.latitude == centerLatitude && geoPoint1.longitude == centerLongitude) {
                    return;
                }
            }

            if (locationRegions.size() > 0) {
                // Outside location sharing, a tap from state 0 or 1 unlocks the map, selects the
                // region as target and moves to state 1.
                if (!isLocationSharing && (navStatus == 0 || navStatus == 1)) {
                    sailsMapView.setMode(SAILSMapView.GENERAL);
                    targetRegionFrom = "Region Click";
                    initTargetLocationRegion(locationRegions, false);
                    navStatus = 1;
                    updateNavStatus();
                } else if (!isLocationSharing && navStatus == 3) {
                    // These are reference comparisons. Only the same region object as the current
                    // target or start is ignored, not an equal copy.
                    if (locationRegions.get(0) == targetRegion || startRegion != null && locationRegions.get(0) == startRegion) {

                        return;
                    }

                    String targetName;
                    if (!TextUtils.isEmpty(locationRegion.getName())) {
                        targetName = locationRegion.getName();
                    } else {
                        targetName = getString(R.string.ipsmap_this_location);
                    }

                    ConfirmCenterDialog confrimCenterDialog = new ConfirmCenterDialog(context,null,null,"要将'"+targetName+"'设为");
                    confrimCenterDialog.setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The left button makes the tapped region the start and recomputes the
                            // route. The navigate button is enabled only when that start is named
                            // like the user's own location.
                            swtichFloorNumberOverlayItems.clear();
                            overlayItems.clear();
                            setStartLocationRegionMarker(locationRegions.get(0));
                            showPathRoute();
                            navPreBottomDialog.setStartFloor(getRegionFloorDescription(startRegion));
                            // startRegion must be non-null with a non-null name here, since both
                            // are dereferenced.
                            if (startRegion.getName().equals(getString(R.string.ipsmap_my_location))) {
                                navPreBottomDialog.setBtnNavEnable(true);
                            } else {
                                navPreBottomDialog.setBtnNavEnable(false);
                            }
                            navPreBottomDialog.setStartRegion(startRegion.getName());
                            navPreBottomDialog.setStartBuilding(getBuildingName(startRegion));
                            confrimCenterDialog.dismiss();
                        }
                    });
                    confrimCenterDialog.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The right button makes the tapped region the target. With both ends
                            // known the route is shown on the start floor; otherwise the picker
                            // moves to the target's floor.
                            swtichFloorNumberOverlayItems.clear();
                            overlayItems.clear();
                            markerManager.clear();

                            initTargetLocationRegion(locationRegions, false);
                            // When either end is missing, only the picker moves, to the target's
                            // floor.
                            if (targetRegion == null || startRegion == null) {
                                String targetFloorName = getRegionFloorName(targetRegion);
                                int floorPosition = getPositionByFloorName(targetFloorName);
                                wheelPicker.setSelectedItemPosition(floorPosition);
                            } else {
                                showPathRoute();
                                wheelPicker.setSelectedItemPosition(getPositionByFloorName(getRegionFloorName(startRegion)));
                            }

                            navPreBottomDialog.setTargetRegion(targetRegion);
                            navPreBottomDialog.setTargetBuilding(getBuildingName(targetRegion));
                            confrimCenterDialog.dismiss();
                        }
                    });
                    confrimCenterDialog.show();
                } else if (isLocationSharing) {
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                    if (navStatus == 1) {
                        navStatus = 0;
                        showRegionDialog(false);
                        showRlBottomAnimation();
                    } else if (navStatus == 0) {
                        new ConfirmDialog(context, getString(R.string.ipsmap_confirm_region_unclick), (dialog, which) -> {
                        });
                    }
                }
            }
        });

        // The calibration callback is registered after flMap's first layout pass.
        flMap.post(() -> {
            sails.setMagneticCalibrationCallback(new SAILS.NeedMagneticCalibrationCallback() {
                @Override
                public void onNeedCalibration(int accuracy) {
                    if (navStatus == 0) {
                        if (IpsMapSDK.showVerifyCompassView) {
                            // The compass dialog is shown 500 ms later, and only when the state is
                            // idle and the SDK flag is on.
                            new Handler().postDelayed(() -> {
                                verifyCompassDialog.show(flMap, navStatus);
                            }, 500);
                        }
                    }
                }

                @Override
                public void onFinishCalibration() {
                    if (IpsMapSDK.showVerifyCompassView) {
                        verifyCompassDialog.dismiss();
                    }
                }

                @Override
                public void onCalibrationTiltAngleUpdated(float x, float y, List<Integer> precision, int accuracy) {
                    if (navStatus == 0) {
                        if (IpsMapSDK.showVerifyCompassView) {
                            verifyCompassDialog.setParam(x, y, precision);
                        }
                    }

                }
            });
        });


        sailsMapView.setOnMoveListener((moveX, moveY) -> {
            showScaleAnimation(lockmode);
            // In state 5 every map drag restarts the timer that re-locks the centre.
            if (navStatus == 5) {
                // centerlock timer task;
                startCenterLockTimerTask();
            }
        });


    }

}
