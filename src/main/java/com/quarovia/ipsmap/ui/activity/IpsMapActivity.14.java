package com.quarovia.ipsmap.ui.activity;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.model.bean.CarCheckData;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.ui.widget.NavBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavPreBottomDialog;
import com.quarovia.ipsmap.ui.widget.ProgressDialog;
import com.quarovia.ipsmap.ui.widget.RegionSearchDialog;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.SpUtils;
import com.quarovia.location.ipsmap.utils.T;
import com.google.gson.Gson;
import com.sails.engine.LocationRegion;
import com.sails.engine.MarkerManager;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.overlay.ListOverlay;
import com.sails.engine.overlay.OverlayItem;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {

    private RelativeLayout rlBottom;
    private FrameLayout flMap;
    private EditText etSearch;

    //搜索结果弹窗
    private RegionSearchDialog regionSearchDialog;
    private NavPreBottomDialog navPreBottomDialog;
    //导航底部布局
    private NavBottomDialog navBottomDialog;
    //楼层WheelPicker
    private WheelPicker wheelPicker;
    //地图操作类
    private SAILS sails;
    //地图控件
    private SAILSMapView sailsMapView;
    //坐标点管理
    private MarkerManager markerManager;
    //起点
    private LocationRegion startRegion;
    //终点
    private LocationRegion targetRegion;
    //mark集合
    private List<OverlayItem> overlayItems;

    private boolean isLocationSharing = false;
    /**
     * Static so the static TimerTask classes can post to it. Timer tasks run off the main thread,
     * so they send message codes here instead of touching views.
     */
    private static MyHandler mHandler;
    /**
     * Values 0 to 6 are used. The handler simulates steps only in 4, keeps the simulation timer
     * alive in 5, and counts down center lock only in 5. The search dialog's dismiss treats 3 as a
     * preview to rebuild, and resets 0, 1 and 2 to 0.
     */
    private int navStatus = 0;
    private String requestType = "result_select_my_location";
    private String targetRegionFrom = "Region Click";
    //位置共享
    private LocationShare mLocationShare;
    private boolean isResume;

    //我的车
    private ImageView ivFindOrStopCar;
    private ImageView ivRepunchClock;
    private CarCheckData carCheckDatas;
    private ListOverlay myCarLocationOverlay;
    private List<OverlayItem> myCarLocationOverlayItems;

    private ProgressDialog progressDialogRoutePath;

    private Timer timerNav;
    private int countTime;
    private Timer timerCenterLock, timerNavSimu, timerUpdateLocShare;
    private int countTimeCenterLock;
    private List<SAILS.GeoNode> navGeoNodes;

    ArrayList<LocationRegionData> searchResult;

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. Data of null shows the no-result message
        // and changes nothing.
        if(requestCode==1&&resultCode == RESULT_OK) {
            if (data == null) {
                T.showShort(getString(R.string.ipsmap_no_query_result));
                return;
            }
            // Replaces the default. Later branches compare it with "result_select_my_location",
            // "start" and "target".
            requestType = data.getStringExtra("type");

            etSearch.setText(data.getStringExtra("result_search_content"));
            LocationRegionData region = data.getParcelableExtra("result_select_region");
            searchResult = data.getParcelableArrayListExtra("result_search_result");

            // 选择我的位置
            if (requestType.equals("result_select_my_location")) {
                // Without a location fix, choosing my location does nothing.
                if (isLocationFix()) {
                    // 开始导航
                    overlayItems.clear();
                    markerManager.clear();
                    // 起点
                    setStartLocationRegionMarker(PathRoutingManager.MY_LOCATION);
                    showPathRoute();

                    // 跳转的楼层
                    wheelPicker.setSelectedItemPosition(getPositionByFloorName(getRegionFloorName(startRegion)));

                    // 预览
                    navPreBottomDialog.setBtnNavEnable(true);
                    navPreBottomDialog.setStartRegion(getString(R.string.ipsmap_my_location));
                    navPreBottomDialog.setStartFloor(IpsUtils.getFloorDescription(sails, sails.getFloor()));
                    navPreBottomDialog.setStartBuilding(getBuildingName(startRegion));
                }
            } else {
                // A single chosen region goes straight to the map. Otherwise the returned list is
                // sorted and shown in a dialog.
                if (region != null) {
                    if (requestType.equals("target")) {
                        targetRegionFrom = "Search";

                    }
                    showSearchResult(region, requestType, false);
                } else {
                    // 返回数据
                    if (searchResult!=null&&searchResult.size() > 0) {
                        List<LocationRegion> searchLocationRegionDatas = new ArrayList<>();
                        for (LocationRegionData data1 : searchResult) {
                            LocationRegion data2 = new LocationRegion(data1.getName(), data1.getLongitude(), data1.getLatitude(), data1.getFloorName(), sails);
                            searchLocationRegionDatas.add(data2);
                        }
                        List<LocationRegionData> similarActivity = new ArrayList<>();
                        List<LocationRegionData> similarFloor = new ArrayList<>();
                        List<LocationRegionData> unSimilar = new ArrayList<>();

                        // With a fix, results follow path length and are split into three groups:
                        // same building and floor as the user, same building on another floor,
                        // then the rest. The groups are joined in that order. Without a fix, every
                        // item goes to the last group in input order.
                        if (isLocationFix()) {
                            // 按照路径距离排好序的
                            List<LocationRegion> sortSearchResultList = sails.sortLocationRegionsByPathLength(searchLocationRegionDatas);

                            // This local shadows the startRegion field. It is the building at the
                            // current position, used only to compare building labels.
                            LocationRegion startRegion = sails.getInBuildingName(sails.getLongitude(), sails.getLatitude());
                            for (int i = 0; i < sortSearchResultList.size(); i++) {
                                LocationRegion mTempLocationRegion = sortSearchResultList.get(i);
                                LocationRegionData searchResultItem = new LocationRegionData(mTempLocationRegion.getName(), mTempLocationRegion.getFloorName(), mTempLocationRegion.getCenterLongitude(), mTempLocationRegion.getCenterLatitude());
                                searchResultItem.setDistanceTemp(mTempLocationRegion.updatedLength);
                                LocationRegion destinationRegion = sails.getInBuildingName(mTempLocationRegion.getCenterLongitude(), mTempLocationRegion.getCenterLatitude());
                                if (destinationRegion != null && destinationRegion.label != null) {
                                    searchResultItem.setBuildingName(destinationRegion.label);
                                }
                                // Both labels must be non-null to count as the same building. An
                                // item with no building falls into the last group.
                                if (destinationRegion != null && destinationRegion.label != null && startRegion != null && startRegion.label != null && startRegion.label.equals(destinationRegion.label)
                                        && sails.getFloor().equals(searchResultItem.getFloorName())) {
                                    similarActivity.add(searchResultItem);
                                } else if (destinationRegion != null && destinationRegion.label != null && startRegion != null && startRegion.label != null && startRegion.label.equals(destinationRegion.label)
                                        && !sails.getFloor().equals(searchResultItem.getFloorName())) {
                                    similarFloor.add(searchResultItem);
                                } else {
                                    unSimilar.add(searchResultItem);
                                }
                            }
                        } else {
                            for (int i = 0; i < searchLocationRegionDatas.size(); i++) {
                                LocationRegion mTempLocationRegion = searchLocationRegionDatas.get(i);
                                LocationRegionData searchResultItem = new LocationRegionData(mTempLocationRegion.getName(), mTempLocationRegion.getFloorName(), mTempLocationRegion.getCenterLongitude(), mTempLocationRegion.getCenterLatitude());
                                LocationRegion destinationRegion = sails.getInBuildingName(mTempLocationRegion.getCenterLongitude(), mTempLocationRegion.getCenterLatitude());
                                if (destinationRegion != null && destinationRegion.label != null) {
                                    searchResultItem.setBuildingName(destinationRegion.label);
                                }
                                unSimilar.add(searchResultItem);
                            }
                        }
                        // The list from the intent is reused in place, and the dialog below
                        // receives this same instance.
                        searchResult.clear();
                        searchResult.addAll(similarActivity);
                        searchResult.addAll(similarFloor);
                        searchResult.addAll(unSimilar);

                        // The first item is flagged as nearest only with a fix, and as same floor
                        // only when its floor matches the current one.
                        if (searchResult.size() > 0 && isLocationFix()) {
                            searchResult.get(0).setFirst(true);
                            if (searchResult.get(0).getFloorName().equals(sails.getFloor())) {
                                searchResult.get(0).setSameFloor(true);
                            }
                        }
                        // The map centers on the top result before the dialog opens.
                        showSearchResultCenter(0, requestType, false);

                        LinearLayout llRegionSearch = findViewById(R.id.ll_region_search);
                        String leftText;
                        if (requestType.equals("start")) {
                            leftText = getString(R.string.ipsmap_start_go);
                        } else {
                            leftText = getString(R.string.ipsmap_go_this);
                        }
                        regionSearchDialog = new RegionSearchDialog(context, sails, llRegionSearch,
                                searchResult, leftText, pos -> {
                            if (requestType.equals("target")) {
                                targetRegionFrom = "Search";
                            }
                            // 选中一个点
                            showSearchResultCenter(pos, requestType, false);
                        }, pos -> {
                            if (requestType.equals("target")) {
                                targetRegionFrom = "Search";
                            }
                            progressDialogRoutePath = new ProgressDialog(context, getString(R.string.ipsmap_route_path), false);
                            progressDialogRoutePath.show();
                            // 开始导航
                            showSearchResultCenter(pos, requestType, true);
                        });
                        // Keys 3 and 4 only restore the bottom bar. Key 5 in preview (status 3)
                        // rebuilds the target and start markers and the route. Statuses 0 to 2 are
                        // reset to 0, and higher statuses are left alone.
                        regionSearchDialog.setOnDismissListener(key -> {
                            switch (key) {
                                case 3:
                                case 4:
                                    showRlBottomAnimation();
                                    break;
                                case 5:
                                    if (navStatus != 0 && navStatus != 2 && navStatus != 1) {
                                        if (navStatus == 3) {
                                            showRlBottomAnimation();

                                            overlayItems.clear();
                                            markerManager.clear();

                                            // 终点
                                            if (targetRegion != null) {
                                                // This local shadows the searchResult field and
                                                // wraps the single target.
                                                List<LocationRegion> searchResult = new ArrayList<>();
                                                searchResult.add(targetRegion);
                                                initTargetLocationRegion(searchResult, false);
                                            }
                                            // 起点
                                            if (startRegion != null) {
                                                setStartLocationRegionMarker(startRegion);
                                            }
                                            // 地图缩放
                                            showPathRoute();
                                            // 显示导航预览
                                            navPreBottomDialog.show(flMap);
                                        }
                                    } else {
                                        navStatus = 0;
                                        updateNavStatus();
                                    }
                                    break;
                            }
                        });
                        regionSearchDialog.show();

                        // In preview, the bottom bar slides up by the dialog's height and the
                        // preview is hidden. Otherwise the screen enters status 2.
                        if (navStatus==3) {
                            ObjectAnimator.ofFloat(rlBottom, "translationY", rlBottom.getTranslationY(), -regionSearchDialog.getCurrentHeight()).setDuration(300).start();
                            navPreBottomDialog.gone();
                        } else {
                            navStatus = 2;
                            updateNavStatus();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void doSDCardAndRecordAudio() {
        // 开始语音识别
        startSpeechDialig();
    }

    /**
     * Resets to status 0 and clears markers and dialogs before listening. Empty recognized text
     * sends no query, and the search field is cleared either way.
     */
    public void startSpeechDialig() {
        // 语音识别
        navStatus = 0;
        overlayItems.clear();
        markerManager.clear();
        showRegionDialog(false);
        showRegionSearchDialog(false);
        showRlBottomAnimation();
        initSpeech(content -> {
            etSearch.setText("");
            if (!TextUtils.isEmpty(content)) {
                presenter.queryPOIByContent(project.getObjectId(), content);
            }
        });
    }

    //查询我的车
    public void queryCarMessage() {
        // When nothing is stored for the project, carCheckDatas keeps its previous value.
        String message = SpUtils.getCarCheckDatas(context, project.getObjectId());
        if (!TextUtils.isEmpty(message)) {
            Gson gson = new Gson();
            carCheckDatas = gson.fromJson(message, CarCheckData.class);
        }
        queryCarCheckSuccess();
    }

    //刷新我的车状态
    public void queryCarCheckSuccess() {
        //清除车的点
        myCarLocationOverlayItems.clear();
        if (sailsMapView.getDynamicOverlays().contains(myCarLocationOverlay)) {
            sailsMapView.getDynamicOverlays().remove(myCarLocationOverlay);
        }
        //是否找到了车
        boolean finish = carCheckDatas.getFinish();
        //是否停车
        boolean hasStop = carCheckDatas.isHasStop();
        //寻车和停车
        if (!finish && hasStop) {
            L.e("sssss1","findcar"+project.isHidePark());
            if (project != null && !project.isHidePark()) {
                ivFindOrStopCar.setImageResource(R.drawable.ipsmap_iv_findcar);
                ivRepunchClock.setVisibility(View.VISIBLE);
                ivFindOrStopCar.setVisibility(View.VISIBLE);
                //显示车的点
                showCarMarker();
            }
        } else if (!finish && !hasStop) {
            L.e("sssss2","stopcar"+project.isHidePark());
            if (project != null && !project.isHidePark()) {
                ivFindOrStopCar.setImageResource(R.drawable.ipsmap_stop_car);
                ivRepunchClock.setVisibility(View.GONE);
                ivFindOrStopCar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the activity weakly, so messages that arrive after it is collected are dropped. Codes:
     * 0 refreshes shared locations, 1 ticks the center-lock countdown, 2 runs a simulation step,
     * and 3 stops the locating engine.
     */
    private static class MyHandler extends Handler{
        private WeakReference<Context> reference;
        public MyHandler(Context context){
            reference=new WeakReference<>(context);
        }
        @Override
        public void handleMessage(Message msg) {
            IpsMapActivity activity = (IpsMapActivity) reference.get();
            if(activity==null){
                return;
            }
            switch (msg.what){
                case 3:
                    // Stops locating only while the activity is not resumed, so a late message
                    // after returning to the foreground leaves locating running.
                    if(!activity.isResume&&activity.sails!=null) {
                        //暂停定位
                        activity.sails.stopLocatingEngine();
                    }
                    break;
                case 2:
                    if (activity.navStatus == 4) {
                        // When the first two path nodes are on different floors, the next
                        // simulated step waits 3000 ms. The wait is posted on a new Handler bound
                        // to this thread.
                        if (activity.navGeoNodes != null && activity.navGeoNodes.size() > 1 && activity.navGeoNodes.get(0).floornumber != activity.navGeoNodes.get(1).floornumber) {
                            new Handler().postDelayed(() -> activity.runSimulationNavigation(), 3000);
                        } else {
                            activity.runSimulationNavigation();
                        }
                    } else if (activity.navStatus != 5) {
                        if (activity.timerNavSimu != null) {
                            activity.timerNavSimu.cancel();
                        }
                    }
                    break;
                case 1:
                    // Each tick shows the current count and then decrements it. Starting from 5,
                    // the dialog shows 5, 4, 3, 2, 1, and the sixth tick resets the count to 5 and
                    // returns to status 4. Regaining center lock or leaving status 5 cancels the
                    // timer.
                    if (!activity.sailsMapView.isCenterLock() && activity.navStatus == 5) {
                        // 倒计时结束后还原中心点状态
                        if (activity.countTimeCenterLock == 0) {
                            activity.countTimeCenterLock = 5;
                            activity.navStatus = 4;
                            activity.updateNavStatus();
                        } else {
                            activity.navBottomDialog.pause(activity.countTimeCenterLock + "");
                            activity.countTimeCenterLock--;
                        }
                    } else {
                        if (activity.timerCenterLock != null) {
                            activity.timerCenterLock.cancel();
                        }
                    }
                    break;
                case 0:
                    // Outside statuses 0, 1 and 3 the tick does nothing, but the timer keeps
                    // running. It is cancelled only when sharing is off or no share exists.
                    if (activity.navStatus == 0 || activity.navStatus == 1 || activity.navStatus == 3) {
                        if (activity.isLocationSharing && activity.mLocationShare != null) {
                            //更新群成员位置
                            activity.updateGroup();
                            activity.presenter.queryMyGroup(activity.project.getObjectId(), activity.mLocationShare.getGroupId(), false);
                        } else {
                            //停止位置共享定时器
                            if (activity.timerUpdateLocShare != null) {
                                activity.timerUpdateLocShare.cancel();
                            }
                        }
                    }
                    break;
            }
        }
    }

    private static class NavSimuTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    private static class CenterLockTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Inner, not static, because it reads activity fields directly. It runs on the Timer thread,
     * counts elapsed ticks, and stops itself at status 6 or 0.
     */
    private class NavTimerTask extends TimerTask {
        @Override
        public void run() {
            countTime++;
            if (navStatus == 6 || navStatus == 0) {
                timerNav.cancel();
            }
        }
    }

    private static class UpdateLocShareTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }
}
