package com.quarovia.ipsmap.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.model.bean.IpsUserInfo;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.ui.adapter.BaseRecyclerAdapter;
import com.quarovia.ipsmap.ui.widget.ConfirmDialog;
import com.quarovia.ipsmap.ui.widget.LocShareDialog2;
import com.quarovia.ipsmap.ui.widget.LocShareJoinDialog;
import com.quarovia.ipsmap.ui.widget.LocShareNameDialog;
import com.quarovia.ipsmap.ui.widget.MyLocationDialog;
import com.quarovia.ipsmap.ui.widget.NavBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavTopDialog;
import com.quarovia.ipsmap.ui.widget.RegionDialog;
import com.quarovia.ipsmap.ui.widget.ShareDialog;
import com.quarovia.ipsmap.ui.widget.ar.CameraUtils;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.model.bean.AndroidLSRData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.utils.Constants;
import com.quarovia.location.ipsmap.utils.DateUtils;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.T;
import com.sails.engine.LocationRegion;
import com.sails.engine.MarkerManager;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.overlay.OverlayItem;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Map screen whose back and click handling is driven by navStatus and isLocationSharing. Presenter
 * callbacks arrive through IpsMapView, and the parking list refreshes through SwipeRefreshLayout.
 */
public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout rlBottom, rlAr;
    private FrameLayout flMap;
    private ImageView ivShare;
    private ImageView ivCameraOpen, ivCameraClose;
    private EditText etSearch;
    private RegionDialog regionDialog;
    private NavTopDialog navTopDialog;
    private NavBottomDialog navBottomDialog;
    private MyLocationDialog myLocationDialog; //查找车位定位详情界面
    private LocShareDialog2 locShareDialog;
    private LocShareNameDialog locShareNameDialog;
    private ConfirmDialog confirmExitNavDialog;
    private ShareDialog shareDialog;
    private WheelPicker wheelPicker;
    private boolean isLocationSharing = false;
    private SwipeRefreshLayout swipeLayout;
    /**
     * 导航模式：
     * 1 = 定位导航模式（View跟随导航方向转动）
     * 0 = 平面导航模式（View不转动）
     */
    private int navMode = 1;

    /**
     * 导航状态：
     * 0 = 默认状态
     * 1 = 已选定目的地
     * 2 = 定位模式
     * 3 = 路径规划成功
     * 4 = 路径规划开始（路径预览）
     * 5 = 路径规划导航中（锁定）
     * 6 = 导航已停止（点击终止导航后路径规划成功但未开始的状态）
     */
    private int navStatus = 0;

    /**
     * 图层控制
     */
    private SAILS sails;
    private SAILSMapView sailsMapView;
    private PathRoutingManager pathRoutingManager;
    private MarkerManager markerManager;
    private LocationRegion targetRegion;
    private LocationRegionData friendRegionData; //事先选定好的好友
    private List<OverlayItem> overlayItems;

    private boolean isStartSearchActivity = false;

    private LocationShare mLocationShare;

    //车位查找
    private ArrayList<AndroidLSRData> androidLSRDatas;
    private BaseRecyclerAdapter adapter;

    private boolean flagIsFindCaring = false;

    List<LocationRegionData> friendsList;
    List<LocationRegionData> friendsShowList;
    private List<String> groupIds;

    @Override
    public void query24hGroupSuccess(List<String> groupIds) {
        this.groupIds = groupIds;
        // Final because the name dialog callback captures it.
        final String groupId = createGroupId();
        // Falls back to an empty name when there is no user or the user has no name.
        String userName = "";
        IpsUserInfo ipsUserInfo = IpsMapSDK.ipsUser;
        if (ipsUserInfo != null && ipsUserInfo.getName() != null) {
            userName = ipsUserInfo.getName();
        }
        locShareNameDialog = new LocShareNameDialog(context, userName, new LocShareNameDialog.OnLocShareNameDialogCallback() {
            @Override
            public void cancel() {
                navStatus = 0;
                updateNavStatus();
            }

            @Override
            public void onFinish(String userName) {
                // The new-group path passes true and the join path below passes false; otherwise
                // both create the user the same way.
                createUserInGroup(groupId, userName, true);
            }
        });
        locShareNameDialog.show();
    }

    @Override
    public void queryGroupInfoSuccess(final String groupId, List<LocationShare> list) {

        // The first entry whose device id matches this device wins. mLocationShare is not cleared
        // beforehand, so with no match it keeps any earlier value.
        for (LocationShare locationShare : list) {
            if (IpsUtils.getDeviceID().equals(locationShare.getDeviceId())) {
                mLocationShare = locationShare;
                break;
            }
        }

        if (mLocationShare != null) {
            // Rejoining an existing membership clears the quit flag and saves it. The group is
            // re-queried only after a successful save; on error only the message is shown.
            mLocationShare.put("isQuit", false);
            mLocationShare.saveInBackground(e -> {
                if (e != null) {
                    e.printStackTrace();
                    T.showShort(e.getMessage());
                } else {
                    ((IpsMapPresenter) presenter).queryMyGroup(project.getObjectId(), groupId, true);
                }
            });
        } else {
            String userName = "";
            IpsUserInfo ipsUserInfo = IpsMapSDK.ipsUser;
            if (ipsUserInfo != null && ipsUserInfo.getName() != null) {
                userName = ipsUserInfo.getName();
            }
            locShareNameDialog = new LocShareNameDialog(context, userName, new LocShareNameDialog.OnLocShareNameDialogCallback() {
                @Override
                public void cancel() {
                    navStatus = 0;
                    updateNavStatus();
                }

                @Override
                public void onFinish(String userName) {
                    createUserInGroup(groupId, userName, false);
                }
            });
            locShareNameDialog.show();
        }
    }

    @Override
    public void queryMyGroupSuccess(String groupId, List<LocationShare> list) {

        // Rebuilt from scratch on each query. This device's entry is kept apart from friendsList.
        friendsList = new ArrayList<>();
        LocationRegionData myLocationRegionData = null;
        for (LocationShare locationShare : list) {
            LocationRegionData locationRegionData = new LocationRegionData();
            locationRegionData.setObjectId(locationShare.getObjectId());
            locationRegionData.setName(locationShare.getUserName());
            locationRegionData.setDeviceId(locationShare.getDeviceId());
            // Without a location, coordinates and building name are left unset.
            if (locationShare.getLocation() != null) {
                GeoPoint geoPoint = new GeoPoint(locationShare.getLocation().getLatitude(), locationShare.getLocation().getLongitude());
                locationRegionData.setLongitude(geoPoint.longitude);
                locationRegionData.setLatitude(geoPoint.latitude);
                LocationRegion inLocationRegion = sails.getInBuildingName(geoPoint.longitude, geoPoint.latitude);
                if (inLocationRegion != null) {
                    locationRegionData.setBuildingName(inLocationRegion.label);
                }
            }
            locationRegionData.setFloorName(locationShare.getFloor());
            locationRegionData.setUpdatedAt(locationShare.getUpdatedAt());
            locationRegionData.setCreateAt(locationShare.getCreatedAt());
            locationRegionData.setSelected(false);

            if (locationShare.getDeviceId().equals(IpsUtils.getDeviceID())) {
                locationRegionData.setMe(true);
                myLocationRegionData = locationRegionData;
                mLocationShare = locationShare;
            } else {
                // Swaps the pre-selected friend for the fresh object with the same objectId, so
                // later uses see the new coordinates.
                if (friendRegionData != null && friendRegionData.getObjectId().equals(locationRegionData.getObjectId())) {
                    friendRegionData = locationRegionData;
                }
                friendsList.add(locationRegionData);
            }
        }

        // Nothing in this method shows the share button again, so it stays hidden for the rest of
        // the session.
        if (friendsList.size() > 0) { //有好友时隐藏分享按钮
            ivShare.setVisibility(View.GONE);
        }
        for (int i = 0; i < friendsList.size(); i++) {
            LocationRegionData locationRegionData = friendsList.get(i);
            // A zero latitude or longitude counts as having no position. This loop only ever
            // clears the active flag; it never sets it.
            if (locationRegionData.getLatitude() == 0 || locationRegionData.getLongitude() == 0) {
                locationRegionData.setActive(false);
            } else {
                //定位超过一分钟不更新则设置为离线状态
                long min = DateUtils.minutesBetween(new Date(), locationRegionData.getUpdatedAt());
                if (min >= 1) {
                    locationRegionData.setActive(false);
                }
            }
        }

        friendsShowList = new ArrayList<>();
        friendsShowList.addAll(friendsList);

        //添加自己
        friendsShowList.add(0, myLocationRegionData);

        // Passes -1, an index no friend has, so no friend is singled out on this refresh.
        showLocShareMarker(friendsList, -1);

        // The first successful query builds the sharing dialog, sets the map mode and starts the
        // update timer. Later queries only refresh the list, so the timer is started once per
        // dialog.
        if (locShareDialog != null) {
            isLocationSharing = true;
            locShareDialog.notifyDataSetChanged(friendsShowList);
        } else {
            // Resets to GENERAL first so the center lock is added only when a location fix exists,
            // and no earlier mode bits remain.
            sailsMapView.setMode(SAILSMapView.GENERAL);
            if (isLocationFix()) {
                sailsMapView.setMode(sailsMapView.getMode() | SAILSMapView.LOCATION_CENTER_LOCK);
            }

            locShareDialog = new LocShareDialog2(context, sails, friendsShowList, v -> onBackPressed(), v -> {
                // Prevents stacking a second share dialog over one already showing.
                if (shareDialog != null && shareDialog.isShowing()) {
                    return;
                }
                // A share link is built only once a group id is known.
                if (mLocationShare != null && !TextUtils.isEmpty(mLocationShare.getGroupId())) {
                    String shareUrl = "https://share.mapvendor.example/share?map_id=" + project.getObjectId() + "&group_id=" + mLocationShare.getGroupId() + "&app_name=" + Constants.getAppName(context) + "&pkg_name=" + getPackageName() + "&scheme=" + IpsLocationSDK.app.getScheme();
                    String content = project.getName();
                    shareDialog = new ShareDialog(context, shareUrl, "你的好友邀请你加入位置共享", content, null, "locShare", v1 -> showRlBottomAnimation());
                    shareDialog.show(flMap);
                    int height = shareDialog.getHeight();
                    // Lifts the bottom bar by the share dialog's height over 300 ms. The dismiss
                    // callback lowers it again through showRlBottomAnimation.
                    ObjectAnimator.ofFloat(rlBottom, "translationY", rlBottom.getTranslationY(), -height).setDuration(300).start();
                }
            }, i -> {
                // Position 0 is this device. A friend pick makes that friend the route target and
                // moves to state 1, and offline friends get a suffix on the label.
                if (i > 0) {
                    LocationRegionData locationRegionData = friendsShowList.get(i);
                    showLocShareMarker(friendsList, i - 1);
                    String name = locationRegionData.getName();
                    if (!locationRegionData.isActive()) {
                        name += getString(R.string.ipsmap_off_line);
                    }
                    targetRegion = new LocationRegion(name, locationRegionData.getLongitude(), locationRegionData.getLatitude(), locationRegionData.getFloorName(), sails);
                    pathRoutingManager.setTargetRegion(targetRegion);
                    regionDialog.setBottomVisible(false);
                    navStatus = 1;
                    updateNavStatus();
                } else {
                    // Picking this device only recenters when a location fix exists; otherwise
                    // nothing happens.
                    if (isLocationFix()) {
                        showRegionDialog(false);
                        navStatus = 0;
                        showRlBottomAnimation();
                        sailsMapView.setMode(sailsMapView.getMode() | SAILSMapView.LOCATION_CENTER_LOCK);
                    }
                }
            });
            showLocShareDialog(true);

            isLocationSharing = true;
            if (myLocationDialog != null) {
                myLocationDialog.dismiss();
            }
            dimissFindCar();
            showRlBottomAnimation();
            startUpdateLocShareTimerTask();
        }
    }

    @Override
    public void queryAndroidLSRSuccess(ArrayList<AndroidLSRData> data) {
        // Stops the spinner started in onRefresh.
        swipeLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(true);
        ((IpsMapPresenter) presenter).queryAndroidLSR(androidLSRDatas, project.getBuildingId(), project.getName());
    }

    @Override
    public void onBackPressed() {
        Log.i("IpsMapActivity", "路径规划失败  onBackPressed navStatus = " + navStatus);
        // The default branch covers state 0 and any value not listed below.
        switch (navStatus) {
            default:
                // An open share dialog is closed first, before any exit prompt.
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                } else {
                    if (isLocationSharing) {
                        // While sharing, back asks to leave the group and marks the membership as
                        // quit instead of closing the screen.
                        new ConfirmDialog(context, getString(R.string.ipsmap_confirm_exit_group), (dialog, which) -> {
                            if (mLocationShare != null) {
                                mLocationShare.put("isQuit", true);
                                // The save result is not checked, so the state resets and the
                                // toast shows even when the save fails.
                                mLocationShare.saveInBackground(e -> {
                                    T.showShort(R.string.ipsmap_stop_loc_share);
                                    navStatus = 0;
                                    updateNavStatus();
                                });
                            } else {
                                T.showShort(R.string.ipsmap_stop_loc_share);
                                navStatus = 0;
                                updateNavStatus();
                            }
                        }, (dialog, which) -> {
                        });
                    } else {
                        // Outside sharing, confirming closes the activity.
                        new ConfirmDialog(context, getString(R.string.ipsmap_confirm_exit_map), (dialog, which) -> {
                            finish();
                        }, (dialog, which) -> {
                            dialog.dismiss();
                        });
                    }
                }
                break;
            case 1:
                // The state is reset before branching. While sharing, the sharing view is restored
                // instead of calling updateNavStatus.
                navStatus = 0;
                if (isLocationSharing) {
                    showRegionDialog(false);
                    setLocSharingDefault();
                    showRlBottomAnimation();
                } else {
                    updateNavStatus();
                }
                break;
            case 2:
                navStatus = 0;
                updateNavStatus();
                break;
            case 3:
                // Leaving a planned route also ends the car-finding flow.
                if (flagIsFindCaring) {
                    flagIsFindCaring = false;
                }
                navStatus = 0;
                if (isLocationSharing) {
                    showNavPreDialog(false);
                    setLocSharingDefault();
                    showRlBottomAnimation();
                } else {
                    updateNavStatus();
                }
                break;
            case 4:
            case 5:
                // In flat mode (navMode 0) back first pauses navigation and forces state 5.
                // Cancelling the confirm dialog always resumes at state 4, whether the start was 4
                // or 5.
                if (navMode == 0) {
                    cancelCenterLockTimerTask();
                    navStatus = 5;
                    navBottomDialog.pause();
                }
                confirmExitNavDialog = new ConfirmDialog(context, getString(R.string.ipsmap_confirm_exit_navigation),
                        (dialog, which) -> {
                            navStatus = 0;
                            if (isLocationSharing) {
                                wheelPicker.setVisibility(View.VISIBLE);
                                navTopDialog.dismiss();
                                navBottomDialog.dismiss();
                                setLocSharingDefault();
                                showRlBottomAnimation();
                            } else {
                                // Outside sharing, the AR camera preview and its buttons are torn
                                // down. The top bar gets its default background before the state
                                // is refreshed.
                                ivCameraOpen.setVisibility(View.INVISIBLE);
                                ivCameraClose.setVisibility(View.INVISIBLE);
                                CameraUtils.stopPreview();
                                rlAr.setVisibility(View.GONE);
                                navTopDialog.setTopBackground(R.drawable.ipsmap_border_top_green3);
                                updateNavStatus();
                            }
                        },
                        (dialog, which) -> {
                            navStatus = 4;
                            updateNavStatus();
                        });
                break;
            case 6:
                navStatus = 0;
                if (isLocationSharing) {
                    wheelPicker.setVisibility(View.VISIBLE);
                    showNavFinishDialog(false);
                    setLocSharingDefault();
                    showRlBottomAnimation();
                } else {
                    updateNavStatus();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Back works before the map loads. Every other button is ignored until project, sails and
        // the map view exist.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (project == null) {
            return;
        } else if (sails == null || sailsMapView == null) {
            return;
        } else if (v.getId() == R.id.iv_compass) {
            sailsMapView.setAnimatingToRotationAngle(0);
            // Resets rotation to north and drops any lock or follow bits by setting GENERAL.
            sailsMapView.setMode(SAILSMapView.GENERAL);
        } else if (v.getId() == R.id.iv_zoom_in) {
            sailsMapView.zoomIn();
        } else if (v.getId() == R.id.iv_zoom_out) {
            sailsMapView.zoomOut();
        } else if (v.getId() == R.id.iv_lock_center || v.getId() == R.id.iv_back_position) {
            onClickChangeMode();

        } else if (v.getId() == R.id.et_search || v.getId() == R.id.iv_search) {

            if (isLocationSharing) { //位置共享中不可使用地图功能
                return;
            }
            if (pathRoutingManager == null) { //需要加载地图完成才能进入搜索
                return;
            }
            if (v.getId() == R.id.iv_search) {

                // Voice search needs both permissions. Request code 2 identifies this request in
                // the permission result.
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)) {
                    startSpeechDialig();
                } else {
                    requestPermission(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO});
                }

            } else {
                // Opening text search clears the query, markers and dialogs and returns to state
                // 0. Request code 1 and "target" mark the result as a destination pick.
                etSearch.setText("");
                navStatus = 0;

                if (overlayItems != null) {
                    overlayItems.clear();
                }
                if (markerManager != null) {
                    markerManager.clear();
                }

                showRegionDialog(false);
                showRegionSearchDialog(false);

                showRlBottomAnimation();
                isStartSearchActivity = true;
                startActivityForResult(IpsSearchActivity.getIntent(context, project.getObjectId(), "target"), 1);
            }


        } else if (v.getId() == R.id.iv_share) {
            if (isLocationSharing) {
                String shareUrl = "https://share.mapvendor.example/share?map_id=" + project.getObjectId() + "&group_id=" + mLocationShare.getGroupId() + "&app_name=" + Constants.getAppName(context) + "&pkg_name=" + getPackageName() + "&scheme=" + IpsLocationSDK.app.getScheme();
                String content = project.getName();
                shareDialog = new ShareDialog(context, shareUrl, "你的好友邀请你加入位置共享", content, null, "locShare", v1 -> showRlBottomAnimation());
                shareDialog.show(flMap);
                int height = shareDialog.getHeight();
                ObjectAnimator.ofFloat(rlBottom, "translationY", rlBottom.getTranslationY(), -height).setDuration(300).start();
            }

        } else if (v.getId() == R.id.iv_footprint) {
            if (project != null) {
                IpsFootprintActivity.start(context, project.getObjectId());
            }
        } else if (v.getId() == R.id.iv_loc_share) {

            // Joining a group is offered only from state 0. Cancelling the join dialog resets to
            // state 0.
            if (navStatus == 0) {
                new LocShareJoinDialog(context, objectId -> {
                    ((IpsMapPresenter) presenter).queryGroupInfo(project.getObjectId(), objectId);
                    // The parking detail dialog is closed once a join is requested.
                    if (myLocationDialog != null) {
                        myLocationDialog.dismiss();
                    }
                }, dialog -> {
                    navStatus = 0;
                    updateNavStatus();
                }).show();
            }
        }
    }

}
