package com.quarovia.ipsmap.ui.activity;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.service.NavigationData;
import com.quarovia.ipsmap.service.NavigationHandler;
import com.quarovia.ipsmap.ui.widget.NavBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavPreBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavTopDialog;
import com.quarovia.ipsmap.ui.widget.ProgressDialog;
import com.quarovia.ipsmap.ui.widget.ar.ArPathView;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.T;
import com.sails.engine.LocationRegion;
import com.sails.engine.MarkerManager;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.overlay.ListOverlay;
import com.sails.engine.overlay.OverlayItem;
import com.sails.engine.overlay.ScreenDensity;
import java.util.List;

/**
 * 地图界面
 */
public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {
    private ImageView mIvArrow;
    private ArPathView mPathView;
    private NavPreBottomDialog navPreBottomDialog;
    private NavTopDialog navTopDialog;
    private NavBottomDialog navBottomDialog;


    private boolean isVolumeOn = true;// 是否语音播报
    private boolean isRouteSuccess = false;// 路径规划是否成功
    private boolean isFirstGotoNextFloor = true;// 导航到下一个楼层


    private int navMode = 1;// 导航模式
    private int navStatus = 0;// 导航状态

    private int totalDistance;// 总距离
    private int currentDistance;// 当前距离
    private int onTotalDistanceRefreshTimes;

    private double userNavigatingZoom;

    private String totalTime;// 总时间


    private SAILS sails;// 地图引擎
    private SAILSMapView sailsMapView;// 地图view
    private PathRoutingManager pathRoutingManager;// 路径引擎
    private MarkerManager markerManager;
    private LocationRegion targetRegion;// 目标点位置区域（属于的楼层、区域）

    private ListOverlay listOverlay;
    private List<OverlayItem> overlayItems;
    private NavigationHandler navigationHandler;
    private boolean isMultiFloor;
    private ProgressDialog progressDialogRoutePath;


    /**
     * This must run after sailsMapView is set, because all path styling, the marker manager and
     * the overlay list come from it. It also installs the listener that drives the navStatus
     * transitions.
     */
    private void initRoutingManger() {
        pathRoutingManager = sailsMapView.getRoutingManager();
        pathRoutingManager.getPathPaint().setColor(0xFF4990E2);// 路径颜色
        pathRoutingManager.getPathPaint().setStyle(Paint.Style.STROKE);
        pathRoutingManager.getPathPaint().setAlpha(255);
        // The width scales with ScreenDensity.density so the line keeps the same physical
        // thickness on every screen.
        pathRoutingManager.getPathPaint().setStrokeWidth(8 * ScreenDensity.density);// 路径线宽
        pathRoutingManager.getPathPaint().setStrokeJoin(Paint.Join.ROUND);
        pathRoutingManager.getPathPaint().setStrokeCap(Paint.Cap.ROUND);
        pathRoutingManager.getPathPaint().setFilterBitmap(true);
        pathRoutingManager.getPathPaint().setAntiAlias(true);

        pathRoutingManager.getPathStrokePaint().setColor(0x00ffffff);// 路径间隔线颜色
        pathRoutingManager.getPathStrokePaint().setStyle(Paint.Style.STROKE);
        // setAlpha replaces the alpha byte of the color set above, so this stroke draws white at
        // alpha 200 rather than staying fully transparent.
        pathRoutingManager.getPathStrokePaint().setAlpha(200);
        // The stroke is wider than the path line, so it shows as a border around it. At density 2
        // the line is 16 px and the stroke 26 px, leaving 5 px on each side.
        pathRoutingManager.getPathStrokePaint().setStrokeWidth(13 * ScreenDensity.density);// 路径线宽
        pathRoutingManager.getPathStrokePaint().setStrokeJoin(Paint.Join.ROUND);
        pathRoutingManager.getPathStrokePaint().setStrokeCap(Paint.Cap.ROUND);
        pathRoutingManager.getPathStrokePaint().setFilterBitmap(true);
        pathRoutingManager.getPathStrokePaint().setAntiAlias(true);

        pathRoutingManager.setRouteMode(10);
        pathRoutingManager.locationRegionCrossable(true);

        markerManager = sailsMapView.getMarkerManager();
        listOverlay = new ListOverlay();
        overlayItems = listOverlay.getOverlayItems();

        pathRoutingManager.setOnRoutingUpdateListener(new PathRoutingManager.OnRoutingUpdateListener() {
            @Override
            public void onRouteSuccess() {
                Log.e("IpsMapActivity", "路径规划  =====》onRouteSuccess");
                if (progressDialogRoutePath != null) {
                    progressDialogRoutePath.dismiss();
                }
                isRouteSuccess = true;
                // A no-argument Handler posts to the calling thread's Looper. The 100 ms delay
                // lets the routing engine finish before its path nodes are read.
                new Handler().postDelayed(() -> {
                    // A route computed during navigation (state 4 or 5) always puts the state back
                    // to 4.
                    if (navStatus == 4 || navStatus == 5) {// 导航中
                        navStatus = 4;
                        updateNavStatus();
                    } else if (navStatus == 3) {// 预导航
                        sailsMapView.setMode(SAILSMapView.GENERAL);
                        // Right padding is the screen width minus 240 dp, so the route is fitted
                        // into a 240 dp strip on the left. On a 1080 px screen at density 3 the
                        // padding is 1080 - 720 = 360 px.
                        int paddingRight = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 240);
                        sailsMapView.autoSetMapZoomAndView(pathRoutingManager.getCurrentFloorRoutingPathNodes(), paddingRight);

                        isMultiFloor();

                        // 预导航界面底部button动画显示
                        if (navPreBottomDialog.isShowing()) {
                            showRlBottomAnimation();
                        }

                        if (navigationHandler != null) {
                            // The old handler is cleared before the null check below. If the new
                            // path is null, the cleared handler stays in place.
                            navigationHandler.clear();// 清除旧的规划导航数据
                        }
                        List<SAILS.GeoNode> routeSuccessPath = pathRoutingManager.getCurrentAllPathNodes();// 开始导航时走的路径
                        if (routeSuccessPath == null) {
                            return;
                        }
                        // Paths of 10000 nodes or more are rejected and navigation is reset to
                        // state 0 with a location error message.
                        if (routeSuccessPath.size() < 10000) {
                            navigationHandler = new NavigationHandler(sails, routeSuccessPath);
                        } else {
                            T.showShort(getString(R.string.ipsmap_location_error));
                            navStatus = 0;
                            updateNavStatus();
                        }
                    }
                }, 100);

                // Floor switch markers are loaded 500 ms later, and only if navigation has not
                // been reset to state 0 by then.
                new Handler().postDelayed(() -> {
                    // 显示楼层切换点
                    if (navStatus != 0) {
                        loadSwitchMarker();
                    }
                }, 500);
            }

            @Override
            public void onRouteFail() {
                Log.e("IpsMapActivity", "路径规划失败  =====》onRouteFail ");
                if (progressDialogRoutePath != null) {
                    progressDialogRoutePath.dismiss();
                }
                // A failed route gives no message in state 0 or state 6.
                if (navStatus != 0 && navStatus != 6) {
                    T.showShort(R.string.ipsmap_path_route_fail);
                }
                isRouteSuccess = false;
            }

            @Override
            public void onPathDrawFinish() {
            }

            @Override
            public void onArrived(LocationRegion locationRegion) {
                Log.e("IpsMapActivity", "路径规划  =====》onArrived");
                // The two branches differ only in the spoken text, chosen by navMode. Both need
                // the target's floor and state 4 or 5, so at most one runs.
                if (navMode != 0 && sails.getFloorNumber() == targetRegion.getFloorNumber() && (navStatus == 4 || navStatus == 5)) {
                    // 导航到达目的地
                    if (isVolumeOn && voiceManager != null) {
                        voiceManager.textToVoice(IpsLocationSDK.context.getString(R.string.ipsmap_nav_reach_real), true);
                    }
                    navStatus = 6;
                    updateNavStatus();
                }
                if (navMode == 0 && sails.getFloorNumber() == targetRegion.getFloorNumber() && (navStatus == 4 || navStatus == 5)) {
                    if (isVolumeOn && voiceManager != null) {
                        voiceManager.textToVoice(IpsLocationSDK.context.getString(R.string.ipsmap_nav_reach), true);
                    }
                    navStatus = 6;
                    updateNavStatus();
                }
            }

            @Override
            public void onTotalDistanceRefresh(int distance) {
                Log.e("IpsMapActivity", "路径规划  =====》onTotalDistanceRefresh");
                // Only every fifth distance callback is handled: calls one to four return early,
                // the fifth resets the counter and runs the body. The remaining distance and time
                // therefore refresh at one fifth of the engine's rate.
                onTotalDistanceRefreshTimes++;
                if (onTotalDistanceRefreshTimes < 5) {
                    return;
                }
                onTotalDistanceRefreshTimes = 0;
                if (navStatus == 3) {// 预导航
                    totalDistance = distance;
                    totalTime = IpsUtils.getDistanceTime(distance);
                } else if (navStatus == 4 || navStatus == 5) {// 导航中
                    currentDistance = distance;
                    // currentDistance is already stored when this returns, but none of the hints,
                    // voice or arrival checks below run for distances above 10000.
                    if (currentDistance > 10000) {
                        return;
                    }

                    // The bottom hint with distance and time is updated only in state 4, not in
                    // state 5.
                    if (navStatus == 4) {
                        String hintText = getString(R.string.ipsmap_left) + "\t" + distance + "\t" + getString(R.string.ipsmap_need_time) + IpsUtils.getDistanceTime(distance);
                        navBottomDialog.setHint(hintText);
                    }

                    String myLocationFloor = "";
                    // Inside a building the building label is placed before the floor description.
                    // Outdoors only the floor description is shown.
                    if (sails.getCurrentInBuildingName() != null) {
                        myLocationFloor = myLocationFloor + sails.getCurrentInBuildingName().label + IpsUtils.getFloorDescription(sails, sails.getFloor());
                    } else {
                        myLocationFloor = myLocationFloor + IpsUtils.getFloorDescription(sails, sails.getFloor());
                    }
                    navBottomDialog.setMyLocationFloor(myLocationFloor);

                    SAILS.GeoNode myLocationGeoNode = new SAILS.GeoNode(sails.getLongitude(), sails.getLatitude());
                    myLocationGeoNode.floornumber = sails.getFloorNumber();
                    NavigationData navigationData = navigationHandler.getNavigationData(myLocationGeoNode, sails, pathRoutingManager.getCurrentAllPathNodes(), context, navMode, (offsetX, bearing, rotate) -> {
                        if (!mPathView.isShown()) {
                            return;
                        }
                        showPath();

                        mPathView.setPathBear((float) -bearing);
                        mPathView.invalidate();

                        // Near-straight headings (below 20 or above 340 degrees) show green, 20 to
                        // 90 and 270 to 340 show yellow, and 90 to 270 shows red. A value of
                        // exactly 90 or 270 matches no branch, so the arrow keeps its previous
                        // image.
                        if (Math.abs(rotate) >= 0 && Math.abs(rotate) < 20 || Math.abs(rotate) > 340 && Math.abs(rotate) <= 360) {
                            mIvArrow.setImageResource(R.drawable.ic_arrow_green);
                        } else if (Math.abs(rotate) >= 20 && Math.abs(rotate) < 90 || Math.abs(rotate) > 270 && Math.abs(rotate) <= 340) {
                            mIvArrow.setImageResource(R.drawable.ic_arrow_yellow);
                        } else if (Math.abs(rotate) > 90 && Math.abs(rotate) < 270) {
                            mIvArrow.setImageResource(R.drawable.ic_arrow_red);
                        }
                    });

                    // 重新设置地图比例尺，判断当前图层是室外导航，还是室内导航
                    if ((sails.getCurrentInBuildingName() == null && sailsMapView.isCenterLock() && userNavigatingZoom == project.getNavigationZoom() && getZoomLevel() != project.getNavigationZoom() - 1)) {// 室外
                        new Handler().postDelayed(() -> {
                            // The outdoor conditions are checked again after the 500 ms delay,
                            // because the user may have entered a building or changed zoom in the
                            // meantime.
                            if ((sails.getCurrentInBuildingName() == null && sailsMapView.isCenterLock() && userNavigatingZoom == project.getNavigationZoom() && getZoomLevel() != project.getNavigationZoom() - 1)) {
                                sailsMapView.clearAnimation();
                                sailsMapView.setAnimationToZoom(Float.parseFloat((project.getNavigationZoom() - 1) + ""));
                            }
                        }, 500);
                    } else if ((sails.getCurrentInBuildingName() != null && sailsMapView.isCenterLock() && (userNavigatingZoom == project.getNavigationZoom() - 1 || userNavigatingZoom == project.getNavigationZoom()) && getZoomLevel() != project.getNavigationZoom())) {// 室内
                        sailsMapView.clearAnimation();
                        sailsMapView.setAnimationToZoom(Float.parseFloat(project.getNavigationZoom() + ""));
                    }

                    if (navigationData != null) {
                        L.d("ddd", navigationData.toString());

                        // 设置导航文字
                        if ((navigationData.getNavigationText() != null && !navigationData.getNavigationText().startsWith(getString(R.string.ipsmap_arrive))) || navigationData.getNavigationText() == null) {
                            navTopDialog.setHint(navigationData, sails);
                        }

                        // 显示导航图片
                        showFloorPhoto(navigationData);

                        boolean isForcePlay = navigationData.isForcePlay();
                        // Forced points are spoken with priority (true). The up/down, direction-10
                        // and turn-round checks are independent, so each still needs its own READY
                        // status.
                        if (isForcePlay && isVolumeOn) {// 优先播放
                            // 楼层切换语音播报
                            if (navigationData.getVoicePointIndex() == NavigationData.INDEX_UPDOWN && navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).getPlayStatus() == NavigationData.STATUS_READY) {
                                if (voiceManager != null) {
                                    voiceManager.textToVoiceFloor(navigationData.getNavigationVoiceText(), true);
                                }

                                // The point is marked PLAYED even when voiceManager is null and
                                // nothing was spoken.
                                navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).setPlayStatus(NavigationData.STATUS_PLAYED); // 表示播放了
                                // Writing the data back with its point marked PLAYED keeps later
                                // refreshes from announcing the same point again.
                                navigationHandler.setNavigationData(navigationData);
                            }

                            if (navigationData.getNaviDirection() == 10 && navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).getPlayStatus() == NavigationData.STATUS_READY) {
                                if (voiceManager != null) {
                                    voiceManager.textToVoice(navigationData.getNavigationVoiceText(), true);
                                }
                                navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).setPlayStatus(NavigationData.STATUS_PLAYED); // 表示播放了
                                navigationHandler.setNavigationData(navigationData);
                            }

                            // 掉头提示，同时振动
                            if (navigationData.getVoicePointIndex() == NavigationData.INDEX_TURN_ROUND && navigationData.getVoicePoints().get(NavigationData.INDEX_TURN_ROUND).getPlayStatus() == NavigationData.STATUS_READY) {
                                vibrate();
                                if (voiceManager != null) {
                                    voiceManager.textToVoice(navigationData.getNavigationVoiceText(), true);
                                }
                                navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).setPlayStatus(NavigationData.STATUS_PLAYED); // 表示播放了
                                navigationHandler.setNavigationData(navigationData);
                            }
                        } else if (!isForcePlay && isVolumeOn && navigationData.getVoicePointIndex() == NavigationData.INDEX_NEXT_FLOOR && isFirstGotoNextFloor) {// 下个楼层提示语音播放
                            // This one-shot flag lets only one delayed next-floor prompt be
                            // pending. It is set back to true only if, after 5 s, the location is
                            // not fixed or the user is on the prompted floor. Otherwise it stays
                            // false and this branch is not entered again.
                            isFirstGotoNextFloor = false;
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                // This re-reads the same navigationData object captured 5 s
                                // earlier, not a fresh result.
                                if (navigationData.getVoicePointIndex() == NavigationData.INDEX_NEXT_FLOOR) {
                                    SAILS.GeoNode userNavigatingFloor = navigationData.getGeoNode();// 下个楼层信息
                                    if (!isLocationFix() || (isLocationFix() && sails.getFloorNumber() == userNavigatingFloor.floornumber)) {
                                        isFirstGotoNextFloor = true;

                                        navTopDialog.setHint(navigationData, sails);

                                        if (navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).getPlayStatus() == NavigationData.STATUS_READY) {
                                            if (voiceManager != null) {
                                                voiceManager.textToVoiceFloor(navigationData.getNavigationVoiceText(), false);
                                            }
                                            navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).setPlayStatus(NavigationData.STATUS_PLAYED); // 表示播放了
                                            navigationHandler.setNavigationData(navigationData);
                                        }
                                    }
                                }
                            }, 5000);
                        } else if (!isForcePlay && isVolumeOn && navigationData.getVoicePointIndex() != NavigationData.INDEX_NEXT_FLOOR && navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).getPlayStatus() == NavigationData.STATUS_READY) {// 常规情况下的语音播放
                            boolean playedStatus = false;
                            if (voiceManager != null) {
                                playedStatus = voiceManager.textToVoice(navigationData.getNavigationVoiceText(), false);
                            }
                            // A null voiceManager or a false return from textToVoice marks the
                            // point FAILED instead of PLAYED.
                            navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).setPlayStatus(playedStatus ? NavigationData.STATUS_PLAYED : NavigationData.STATUS_FAILED);
                            navigationHandler.setNavigationData(navigationData);
                        }
                    }

                    // 是否到达目的地
                    if (((currentDistance < 6 && !sails.isUseGPS()) || (currentDistance < 15 && sails.isUseGPS())) && navMode != 0 && sails.getFloorNumber() == targetRegion.getFloorNumber() && isVolumeOn) {// 到达目的地
                        if (voiceManager != null) {
                            voiceManager.textToVoice(IpsLocationSDK.context.getString(R.string.ipsmap_nav_reach_real), true);
                        }
                        navStatus = 6;
                        updateNavStatus();
                    }

                    if (currentDistance < 2 && navMode == 0 && sails.getFloorNumber() == targetRegion.getFloorNumber() && isVolumeOn) {
                        if (voiceManager != null) {
                            voiceManager.textToVoice(IpsLocationSDK.context.getString(R.string.ipsmap_nav_reach), true);
                        }
                        navStatus = 6;
                        updateNavStatus();
                    }
                } else if (navStatus == 6) {// 到达
                    String myLocationFloor = "";
                    if (sails.getCurrentInBuildingName() != null) {
                        myLocationFloor = myLocationFloor + sails.getCurrentInBuildingName().label + IpsUtils.getFloorDescription(sails, sails.getFloor());
                    } else {
                        myLocationFloor = myLocationFloor + IpsUtils.getFloorDescription(sails, sails.getFloor());
                    }
                    navBottomDialog.setMyLocationFloor(myLocationFloor);
                }
            }

            @Override
            public void onReachNearestTransferDistanceRefresh(int distance, int status) {
            }

            @Override
            public void onSwitchFloorInfoRefresh(List<PathRoutingManager.SwitchFloorInfo> list, int i) {

            }

            @Override
            public void onPathRearranged() {
                // The handler is re-enabled and the rearranged route announced only when navMode
                // is not 0.
                if (navMode != 0) {
                    pathRoutingManager.enableHandler();

                    String text = getString(R.string.ipsmap_rerange);
                    T.showShort(text);

                    // 语音
                    if (isVolumeOn && voiceManager != null) {
                        voiceManager.textToVoice(text, true);
                    }
                }
            }
        });
    }
}
