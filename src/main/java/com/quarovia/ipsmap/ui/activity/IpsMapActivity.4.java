package com.quarovia.ipsmap.ui.activity;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseActivity;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.model.bean.CarCheckData;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.service.NavigationHandler;
import com.quarovia.ipsmap.ui.utils.BitmapUtils;
import com.quarovia.ipsmap.ui.widget.ConfirmDialog;
import com.quarovia.ipsmap.ui.widget.MyLocationDialog;
import com.quarovia.ipsmap.ui.widget.ProgressDialog;
import com.quarovia.ipsmap.ui.widget.RegionDialog;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.ipsmap.utils.VoiceManager;
import com.quarovia.location.ipsmap.model.bean.Floor;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.T;
import com.sails.engine.LocationRegion;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.overlay.ListOverlay;
import com.sails.engine.overlay.Marker;
import com.sails.engine.overlay.OverlayItem;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {


    //电子眼
    private LinearLayout llEyeLocationAll;

    //网络加载进度
    private ProgressDialog progressDialog;

    //定位对话框
    private MyLocationDialog myLocationDialog;

    //底部搜索缓存框
    private RegionDialog regionDialog;

    // 位置共享
    private boolean isLocationSharing = false;

    //相机跟随状态
    private int navStatus = 0;

    //用户放大的NavZoom使用
    private double userNavigatingZoom;

    //缓存当前buildingName
    private String currentBuildingName;

    private LinearLayout llFloor;
    private TextView tvFloor;
    private TextView tvBuilding;
    private WheelPicker wheelPicker;

    //后台更新地图进度条
    private ProgressBar progressBar;

    private SAILS sails;
    private SAILSMapView sailsMapView;
    private PathRoutingManager pathRoutingManager;
    private LocationRegion startRegion;
    private LocationRegion targetRegion;
    private ListOverlay listOverlay;
    private List<OverlayItem> overlayItems;

    private NavigationHandler navigationHandler;
    //存取所有楼层数据
    private LinkedHashMap<Integer, Floor> floorNumbers = new LinkedHashMap<>();
    //切换楼栋文字提示
    private String lastBuilding = null;
    //判断当前看的是哪一层
    private String currentViewFloor;
    //更多Marker点(CP、电梯)
    private ListOverlay swtichFloorNumberOverlay;
    private List<OverlayItem> swtichFloorNumberOverlayItems;

    private CarCheckData carCheckDatas;
    private ListOverlay myCarLocationOverlay;
    private List<OverlayItem> myCarLocationOverlayItems;
    private boolean flagIsFindCaring = false;

    private TextView tvSignalStrength;
    private LinearLayout llSignalStrength;
    private RelativeLayout rlSignalStrength;
    private boolean isShowSignalStrength = true;   //控制信号弱提示是否要展示

    //检测信号强度
    private void showSignalStrength(SAILS.SignalStatus signalStatus) {

        if (!isShowSignalStrength) {
            return;
        }

        // A strong signal hides the banner and resets its text. The other statuses only change it
        // while llSignalStrength is hidden. Weak or in-map GPS shows the weak text, and out-of-map
        // GPS or an unavailable status shows the no-signal text.
        if (signalStatus == SAILS.SignalStatus.STRONG_BEACON_SIGNAL) {

            rlSignalStrength.setVisibility(View.GONE);
            tvSignalStrength.setText(R.string.ipsmap_signal_weak);

        } else if (signalStatus == SAILS.SignalStatus.WEAK_BEACON_SIGNAL) {

            if (llSignalStrength.getVisibility() == View.GONE) {
                rlSignalStrength.setVisibility(View.VISIBLE);
                tvSignalStrength.setText(R.string.ipsmap_signal_weak);
            }
        } else if (signalStatus == SAILS.SignalStatus.NO_BEACON_GPS_IN_MAP) {

            if (llSignalStrength.getVisibility() == View.GONE) {
                rlSignalStrength.setVisibility(View.VISIBLE);
                tvSignalStrength.setText(R.string.ipsmap_signal_weak);
            }

        } else if (signalStatus == SAILS.SignalStatus.NO_BEACON_GPS_OUT_MAP) {

            if (llSignalStrength.getVisibility() == View.GONE) {
                rlSignalStrength.setVisibility(View.VISIBLE);
                tvSignalStrength.setText(R.string.ipsmap_signal_no);
            }
        } else if (signalStatus == SAILS.SignalStatus.STATUS_UNAVAILABLE) {

            if (llSignalStrength.getVisibility() == View.GONE) {
                rlSignalStrength.setVisibility(View.VISIBLE);
                tvSignalStrength.setText(R.string.ipsmap_signal_no);
            }
        }
    }

    //   显示车标
    private void showCarMarker() {

        String carFloor = carCheckDatas.getFloor();
        myCarLocationOverlayItems.clear();
        // The overlay is removed first so that redrawing never adds it twice. It stays off the map
        // when no marker applies.
        if (sailsMapView.getDynamicOverlays().contains(myCarLocationOverlay)) {
            sailsMapView.getDynamicOverlays().remove(myCarLocationOverlay);
        }
        // The car is drawn only on the floor being viewed, and never while location sharing is on.
        // A zero latitude or longitude means no position was recorded.
        if (!isLocationSharing && currentViewFloor != null && currentViewFloor.equals(carFloor)) {
            if (carCheckDatas.getLongitude() != 0 && carCheckDatas.getLatitude() != 0) {
                Drawable draw = getResources().getDrawable(R.drawable.ipsmap_ico_car);
                BitmapUtils.drawableToBitmap(draw, context);
                //设置覆盖物图片的属性
                Marker myCarLocationOverItem = new Marker(new GeoPoint(carCheckDatas.getLatitude(), carCheckDatas.getLongitude()), Marker.boundCenterBottom(draw));
                myCarLocationOverlayItems.add(myCarLocationOverItem);
                sailsMapView.getDynamicOverlays().add(myCarLocationOverlay);
            }
        }
    }

    //寻路之后更新标注点位
    private void showMarkerAfterPathRoute() {
        overlayItems.clear();
        String floorStart = getRegionFloorName(startRegion);
        if (floorStart != null && floorStart.equals(sailsMapView.getCurrentBrowseFloorName())) {
            GeoPoint startPoint = new GeoPoint(startRegion.getCenterLatitude(), startRegion.getCenterLongitude());
            Marker startMakerItem = new Marker(startPoint, Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_start)));
            overlayItems.add(startMakerItem);
        }
        if (targetRegion != null && targetRegion.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
            // When looking for the car, the target pin is left out.
            if (!flagIsFindCaring) {
                GeoPoint targetPoint = new GeoPoint(targetRegion.getCenterLatitude(), targetRegion.getCenterLongitude());
                Marker targetMarkerItem = new Marker(targetPoint, Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_target)));
                overlayItems.add(targetMarkerItem);
            }
        }

        //增加电梯、扶梯、过道
        swtichFloorNumberOverlayItems.clear();
        if (sailsMapView.getDynamicOverlays().contains(swtichFloorNumberOverlay)) {
            sailsMapView.getDynamicOverlays().remove(swtichFloorNumberOverlay);
        }
        loadSwitchMarker();

        // The overlay is removed and added again after the switch markers so that it is never
        // listed twice and is added after them.
        if (sailsMapView.getDynamicOverlays().contains(listOverlay)) {
            sailsMapView.getDynamicOverlays().remove(listOverlay);
        }
        sailsMapView.getDynamicOverlays().add(listOverlay);
    }

    /**
     * 加载云端建筑地图
     */
    private void loadCloudBuilding() {

        // With no cached map the dialog tracks download percent up to 100. With a cache it is
        // shown without a percent, because onCacheLoaded dismisses it once the cache is ready.
        if (!sails.hasCached(super.project.getBuildingId())) {
            progressDialog = new ProgressDialog(context, getString(R.string.ipsmap_loadCloudBuilding), 100);
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(context, getString(R.string.ipsmap_loadCloudBuilding), false);
            progressDialog.show();
        }

        L.e("ddddd", "getBuildingId" + super.project.getBuildingId());

        //参数
        String token = super.project.getToken();
        String buildingId = super.project.getBuildingId();

        // The callback's hasCached flag separates a first download from a background refresh. Once
        // onCacheLoaded has fired, later network progress is treated as an update of an already
        // shown map, so it goes to the thin progress bar and does not re-run map initialisation.
        sails.loadCloudBuilding(token, buildingId, new SAILS.OnLoadStatusCallback() {
            //缓存是否已加载
            boolean hasCached = false;

            @Override
            public void onCacheLoaded() {

                L.e("dddd", "load map progress 111 hasCached  ");
                //地图缓存完成
                this.hasCached = true;

                //地图缓存完成后再设置gps楼层
                sails.setGPSFloorLayer(project.getGpsFloorlayer() + "");

                IpsMapActivity.this.runOnUiThread(() -> {
                    progressDialog.dismiss();
                    mapViewInitial();
                    engineLocationProcedure();  //开启定位模块
                });
            }

            @Override
            public void onNetworkLoadingProgress(boolean finished, int percent) {
                L.e("dddd", "load map progress 222 progress  " + percent);

                if (!hasCached) {
                    progressDialog.setProgress(percent);
                } else if (hasCached && getIntent().getStringExtra("request_target_id") == null) {
                    //如果地图已有缓存,后台自动更新地图则显示进度条
                    IpsMapActivity.this.runOnUiThread(() -> {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(percent);
                    });
                }

                if (finished && hasCached && getIntent().getStringExtra("request_target_id") == null) {
                    IpsMapActivity.this.runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                    });
                } else if (finished && !hasCached) {
                    {
                        //地图加载完成后再设置gps楼层
                        sails.setGPSFloorLayer(project.getGpsFloorlayer() + "");
                    }

                    progressDialog.dismiss();
                    IpsMapActivity.this.runOnUiThread(() -> {
                        mapViewInitial();
                        engineLocationProcedure();  //开启定位模块
                    });
                }
            }

            @Override
            public void onNetworkLoadingFailed(final String errorMessage) {

                L.e("dddd", "load map progress 333 hasCached  ");

                L.e("sails", "load map fail");
                IpsMapActivity.this.runOnUiThread(() -> {
                    T.showShort(errorMessage);
                    progressDialog.dismiss();
                });

            }
        });

    }


    //根据模式和状态重置相机跟随UI
    private void reloadStatus() {

        // Status 0 resets camera following before the UI is refreshed.
        navStatus = 0;

        updateNavStatus();

    }

    private void saveCurrentStatus() {
    }

    //地图初始化相关
    private void mapViewInitial() {
        // With no floors loaded there is nothing to show, and the wheel and routing are not set
        // up.
        if (sails.getFloorNameList().isEmpty()) {
            return;
        }

        if (super.project.getFloorName() != null) {
            sailsMapView.loadFloorMap(super.project.getFloorName());
        }

        sailsMapView.setNavigationModeYOffsetHeightRatio(0.22);
        // The zoom is converted through its text form so that any numeric type from the project
        // becomes a float.
        sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(super.project.getZoom() + ""));
        sailsMapView.setAnimatingToRotationAngle((float) super.project.getAngle());
        userNavigatingZoom = super.project.getNavigationZoom();
        moveMaptoCenter();

        sailsMapView.getMapViewPosition().getZoomLevel();

        //添加换层WheelView
        initWheelView();

        //初始化RoutingManager
        initRoutingManger();

        //定位到指定地点
        String targetId = getIntent().getStringExtra("request_target_id");
        if (!TextUtils.isEmpty(targetId)) {
            ProgressDialog progressDialog = new ProgressDialog(context, getString(R.string.ipsmap_searching), true);
            presenter.queryPOIByLink(super.project.getObjectId(), targetId, progressDialog);
        }

        //加入群组
        String mapIds = getIntent().getStringExtra("map_id");
        String groupIds = getIntent().getStringExtra("group_id");
        String locNames = getIntent().getStringExtra("loc_name");
        String locFloors = getIntent().getStringExtra("loc_floor");
        String lats = getIntent().getStringExtra("lat");
        String lngs = getIntent().getStringExtra("lng");

        // A group invitation needs map_id and group_id and takes precedence. A shared location
        // needs map_id plus name, floor, lat and lng. Double.parseDouble throws on non-numeric
        // coordinates.
        if (!TextUtils.isEmpty(mapIds) && !TextUtils.isEmpty(groupIds)) {
            new ConfirmDialog(context, getString(R.string.ipsmap_join_group),
                    (dialog, which) -> {
                        presenter.queryGroupInfo(super.project.getObjectId(), groupIds);
                        if (myLocationDialog != null) {
                            myLocationDialog.dismiss();
                        }
                        showRlBottomAnimation();
                    }, (dialog, which) -> {
            });

            //对指定地点进行回放位置
        } else if (!TextUtils.isEmpty(mapIds) && !TextUtils.isEmpty(locNames) && !TextUtils.isEmpty(locFloors) && !TextUtils.isEmpty(lats) && !TextUtils.isEmpty(lngs)) {
            // LocationRegionData takes longitude before latitude.
            LocationRegionData data = new LocationRegionData(locNames, locFloors, Double.parseDouble(lngs), Double.parseDouble(lats));
            showSearchResult(data, "target", true);
            regionDialog.setBottomVisible(false);
        }
    }

    private void initWheelView() {
        List floorDescList = sails.getFloorDescList();
        List floorNameList = sails.getFloorNameList();
        //楼层反转
        Collections.reverse(floorDescList);
        Collections.reverse(floorNameList);
        if (floorDescList.size() > 1 && floorNameList.size() > 1) {

            //存取所有楼层的数据FloorNumber
            for (int i = 0; i < floorDescList.size() && i < floorNameList.size(); i++) {

                Floor floor = new Floor();
                floor.setName((String) floorNameList.get(i));
                floor.setDescription((String) floorDescList.get(i));
                floorNumbers.put(i, floor);
            }

            wheelPicker.setVisibility(View.VISIBLE);
            wheelPicker.setData(floorDescList);
            wheelPicker.setSelectedItemPosition(getPositionByFloorName(super.project.getFloorName()));
            // Wheel positions index floorNumbers, so the wheel's data must stay in the same
            // reversed order as the map.
            wheelPicker.setOnItemSelectedListener((picker, data, position) -> {
                String floorName = floorNumbers.get(position).getName();

                // During navigation with a successful route, a floor that has part of the path is
                // framed around that path, and a floor without it is shown like ordinary browsing.
                // Integer.parseInt expects floor names to be numeric.
                if (navStatus == 3 && pathRoutingManager.isRoutingSuccess()) {
                    if (navigationHandler.isCurrentFloorHasRoutePath(Integer.parseInt(floorName))) {
                        sailsMapView.loadFloorMap(floorName);
                        // The route framing is delayed by 500 ms so it runs after the new floor
                        // has been loaded. The padding leaves 240dp of the screen width, e.g.
                        // 1080px - 720px = 360px on a 3x screen.
                        new Handler().postDelayed(() -> {
                            sailsMapView.setMode(SAILSMapView.GENERAL);
                            int boundPaddingInPixelRight = DensityUtils.getScreenWidth(context)
                                    - DensityUtils.dp2px(context, 240f);
                            //根据wheel设置view比例
                            sailsMapView.autoSetMapZoomAndView(pathRoutingManager.getCurrentFloorRoutingPathNodes(), boundPaddingInPixelRight);
                            sailsMapView.setRotationAngle((float) super.project.getAngle());
                        }, 500);
                    } else {
                        showMapCenter(floorName);
                    }
                } else if (navStatus == 2) {
                    showSearchResultByFloor(data.toString());
                } else {
                    showMapCenter(floorName);
                }
            });
        }
    }

    private void showMapCenter(String floorName) {
        // The zoom, angle and center are read before the floor is loaded so that the same view can
        // be put back on the new floor.
        GeoPoint center = sailsMapView.getMapViewPosition().getCenter();
        double zoom = getZoomLevel();
        float angle = sailsMapView.getRotationAngle();

        // A missing center, or one at zero latitude or longitude, counts as having no view yet.
        // The project's navigation zoom and angle are used instead.
        if (center == null || center.latitude == 0 || center.longitude == 0) {

            sailsMapView.loadFloorMap(floorName);
            sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(super.project.getNavigationZoom() + ""));
            sailsMapView.setAnimatingToRotationAngle((float) super.project.getAngle());
            moveMaptoCenter();
        } else {
            sailsMapView.loadFloorMap(floorName);
            sailsMapView.getMapViewPosition().setZoomLevel((float) zoom);
            sailsMapView.setRotationAngle(angle);
            sailsMapView.getMapViewPosition().setCenter(center);
        }

    }

    // 显示楼层变化的view
    private void showFloorChangeAnimation() {
        String description = IpsUtils.getFloorDescription(sails, sails.getFloor());
        // A floor with no description leaves the floor and building views unchanged.
        if (TextUtils.isEmpty(description)) {
            return;
        }
        llEyeLocationAll.setVisibility(View.GONE);
        llFloor.setVisibility(View.VISIBLE);
        tvFloor.setVisibility(View.VISIBLE);
        tvFloor.setText(description);

        //切换楼栋文字提示
        if (sails.getCurrentInBuildingName() != null && sails.getCurrentInBuildingName().label != null) {
            // The building name is spoken only when the building changes and differs from the last
            // one announced. A null currentBuildingName counts as a change, and an empty one does
            // not.
            if (currentBuildingName == null || (!TextUtils.isEmpty(currentBuildingName) && !currentBuildingName.equals(sails.getCurrentInBuildingName().label))) {
                if (voiceManager != null) {
                    String floorName = sails.getCurrentInBuildingName().label;
                    if (lastBuilding == null || !lastBuilding.equals(floorName)) {
                        lastBuilding = floorName;
                        if (voiceManager != null) {
                            voiceManager.textToVoice(getString(R.string.ipsmap_arrive) + floorName, true);
                        }

                    }
                }

            }

            //显示楼栋
            tvBuilding.setVisibility(View.VISIBLE);
            tvBuilding.setText(sails.getCurrentInBuildingName().label);
            currentBuildingName = sails.getCurrentInBuildingName().label;
        }

        // llFloor stays VISIBLE after this and fades to alpha 0 over 4 seconds.
        ObjectAnimator animator = ObjectAnimator.ofFloat(llFloor, "alpha", 1f, 0);
        animator.setDuration(4000).start();
    }
}
