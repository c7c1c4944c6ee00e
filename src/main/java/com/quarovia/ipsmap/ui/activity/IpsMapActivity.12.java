package com.quarovia.ipsmap.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.model.bean.CarCheckData;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.ui.adapter.BaseRecyclerAdapter;
import com.quarovia.ipsmap.ui.item.AndroidLSRDataItem;
import com.quarovia.ipsmap.ui.utils.StatusBarCompat;
import com.quarovia.ipsmap.ui.widget.LocShareNameDialog;
import com.quarovia.ipsmap.ui.widget.NavBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavFinishBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavFinishTopDialog;
import com.quarovia.ipsmap.ui.widget.NavPreBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavTopDialog;
import com.quarovia.ipsmap.ui.widget.ProgressDialog;
import com.quarovia.ipsmap.ui.widget.RegionDialog;
import com.quarovia.ipsmap.ui.widget.ScanfBluetoothDialog;
import com.quarovia.ipsmap.ui.widget.ShareDialog;
import com.quarovia.ipsmap.ui.widget.VerifyCompassDialog;
import com.quarovia.ipsmap.ui.widget.ar.CameraUtils;
import com.quarovia.ipsmap.utils.VoiceManager;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.model.bean.AndroidLSRData;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.PhotoData;
import com.quarovia.location.ipsmap.model.parse.App;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.quarovia.location.ipsmap.model.parse.Project;
import com.quarovia.location.ipsmap.utils.JsonToArrayListUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.SpUtils;
import com.quarovia.location.ipsmap.utils.T;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.sails.engine.LocationRegion;
import com.sails.engine.LocationSignalPlayerListener;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.core.util.MercatorProjection;
import com.sails.engine.overlay.ListOverlay;
import com.sails.engine.overlay.OverlayItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Map screen that loads a project by the "map_id" extra, runs the positioning engine and hosts the
 * navigation, sharing and signal-replay panels; the presenter's query results come back through
 * the IpsMapView callbacks below.
 */
public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter>
        implements View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {

    private TextView tvTitle;
    private ImageView ivCompass;
    private ImageView ivLockCenter;
    private NavPreBottomDialog navPreBottomDialog;
    private NavTopDialog navTopDialog;
    private NavBottomDialog navBottomDialog;
    private NavFinishTopDialog navFinishTopDialog;
    private NavFinishBottomDialog navFinishBottomDialog;
    private VerifyCompassDialog verifyCompassDialog;
    private ScanfBluetoothDialog scanfBluetoothDialog;
    private RegionDialog regionDialog;
    private ShareDialog shareDialog;
    private ProgressDialog progressDialog;

    private TextView tvUsedTime, tvOther;
    private SeekBar sbPlayProgress;

    private boolean isLocationStart = false;
    private boolean isFirstQueryMap = true;
    private boolean isFirstLocationFix = true;

    private int navStatus = 0;
    /**
     * Source label of the current target, overwritten to "Link" when a POI link is opened.
     */
    private String targetRegionFrom = "Region Click";

    private FrameLayout flMap;
    private SAILS sails;
    private SAILSMapView sailsMapView;
    private PathRoutingManager pathRoutingManager;

    private List<PhotoData> photoList;
    private ListOverlay myLocationOverlay;
    private List<OverlayItem> myLocationOverlayItems;
    private ListOverlay swtichFloorNumberOverlay;
    private List<OverlayItem> swtichFloorNumberOverlayItems;
    private boolean isResume;
    private long playerTimestamp;
    private boolean isPlaying;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private ArrayList<AndroidLSRData> androidLSRDatas;
    private LinearLayout llSetParam;
    private TextView tvSelectContent;

    private boolean isStartSearchActivity = false;

    //车辆
    private CarCheckData carCheckDatas;
    private ListOverlay myCarLocationOverlay;
    private List<OverlayItem> myCarLocationOverlayItems;

    /** 位置分享功能服务更新timertask */
    private UpdateLocShareTimerTask updateLocShareTimerTask;
    /** 位置分享功能服务更新timer */
    private Timer timerUpdateLocShare;
    /** 输入分享名的dialog */
    private LocShareNameDialog locShareNameDialog;
    /**
     * Static, so each new activity instance replaces it; onDestroy sets it back to null.
     */
    private static MyHandler mHandler;
    // 重置蓝牙dialog
    private ProgressDialog progressDialogRestartBle;

    // region 投影转换
    public Point toPixels(GeoPoint geopoint, GeoPoint mapViewPosition) {
        // Both points must use the same zoom level, otherwise the subtraction below mixes grid
        // scales.
        double pixelX = MercatorProjection.longitudeToPixelX(mapViewPosition.longitude, 22);
        double pixelY = MercatorProjection.latitudeToPixelY(
                mapViewPosition.latitude, 22);
        // Pixel offset of geopoint from mapViewPosition on the fixed zoom-22 Mercator grid,
        // truncated to int; the same point as the centre gives (0,0), and y grows southward as
        // latitude falls.
        Point position = new Point((int)(MercatorProjection.longitudeToPixelX(geopoint.longitude, 22) - pixelX)
                , (int)(MercatorProjection.latitudeToPixelY(geopoint.latitude, 22) - pixelY));
        return position;
    }
    // endregion

    void initPlayerEngine(byte[] byteArray){
        String playFileStr = null;
        T.showShort(R.string.ipsmap_data_loaded);
        // Decoded with the platform default charset, then parsed into the path list the player
        // loads.
        playFileStr = new String(byteArray);
        ArrayList paths = new ArrayList<>();
        new JsonToArrayListUtils(playFileStr, paths).invoke();
        sails.LSPLoad(paths);

        sails.LSPSetListener(new LocationSignalPlayerListener() {
            @Override
            public void onProgressChanged(final float presentage, final float usedSeconds, final float remainedSeconds) {
                // Player callbacks are moved onto the main thread before they touch views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fraction is scaled to whole percent for the seek bar, e.g. 0.256
                        // gives 25.
                        sbPlayProgress.setProgress((int) (presentage * 100));
                        sbPlayProgress.refreshDrawableState();
                        tvUsedTime.setText(IpsMapActivity.this.getString(R.string.ipsmap_use) +
                                (int) usedSeconds + "s");
                        // Total time is used plus remaining seconds, e.g. 12.7 + 30.4 shows "43s".
                        tvOther.setText(IpsMapActivity.this.getString(R.string.ipsmap_total_time) +
                                (int) (usedSeconds+remainedSeconds) + "s");
                    }
                });
            }
        });
        // A freshly loaded replay starts as not playing, with its timestamp taken at load time.
        isPlaying= false;
        playerTimestamp= System.currentTimeMillis();
    }

    @Override
    protected void initData() {
        androidLSRDatas= new ArrayList<>();
        adapter= new BaseRecyclerAdapter(androidLSRDatas);
        AndroidLSRDataItem androidLSRDataItem= new AndroidLSRDataItem(context, new AndroidLSRDataItem.OnItemClickListener() {
            @Override
            public void onClick(AndroidLSRData androidLSRData) {
                //变更相应的ui信息
                llSetParam.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
                androidLSRData.getMyFile().getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
                        // On a download error nothing changes, and the parameter panel stays shown
                        // without a selection.
                        if(e==null){
                            initPlayerEngine(bytes);
                            tvSelectContent.setText(androidLSRData.getName());
                        }
                    }
                });


            }
        });
        adapter.addItemFactory(androidLSRDataItem);
        recyclerView.setAdapter(adapter);
        // The list shows its refresh spinner from the start while the replay records are queried.
        swipeLayout.setRefreshing(true);

        // The handler is created before the SDK check, so onDestroy has it to clear even when the
        // screen closes at once.
        mHandler = new MyHandler(context);
        if (IpsMapSDK.context == null) {
            T.showShort(R.string.ipsmap_init_ipsmap_fail);
            finish();
            return;
        }

        myLocationOverlay = new ListOverlay();
        myLocationOverlayItems = myLocationOverlay.getOverlayItems();

        swtichFloorNumberOverlay = new ListOverlay();
        swtichFloorNumberOverlayItems = swtichFloorNumberOverlay.getOverlayItems();

        myCarLocationOverlay = new ListOverlay();
        myCarLocationOverlayItems = myCarLocationOverlay.getOverlayItems();

        // 定位等待期间保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final String mapId = getIntent().getStringExtra("map_id");
        L.e("ddd", "objectId " + mapId);
        App app = IpsLocationSDK.app;
        if (app != null) {
            ParseQuery<Project> query = app.getProjects().getQuery();
            query.whereEqualTo("visible", true);
            if(!IpsLocationSDK.debug) {
                query.whereEqualTo("isDebug", false);
            }
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
            // Only the first 1000 visible projects are searched, so a map beyond that count ends
            // as "no permission" just like an unknown id.
            query.setLimit(1000);
            query.findInBackground(new FindCallback<Project>() {
                @Override
                public void done(List<Project> objects, ParseException e) {
                    if (e == null) {
                        // CACHE_THEN_NETWORK can call done twice, once from cache and once from
                        // the network; only the first successful result sets up the screen, so a
                        // later network reply never repeats permission requests or engine
                        // start-up.
                        if (!IpsMapActivity.this.isFirstQueryMap) return;
                        IpsMapActivity.this.isFirstQueryMap = false;
                        for (int i = 0; i < objects.size(); i++) {
                            Project project = objects.get(i);
                            if (project.getObjectId().equals(mapId)) {
                                IpsMapActivity.this.project = project;
                                break;
                            }
                        }
                        if (IpsMapActivity.this.project == null) {
                            T.showShort(R.string.ipsmap_no_permission_read_this_map);
                            finish();
                        } else {
                            tvTitle.setText(project.getName());
                            if (IpsMapActivity.this.project != null) {
                                if (IpsMapActivity.this.project.isHideCompass()) {
                                    ivCompass.setVisibility(View.INVISIBLE);
                                } else {
                                    ivCompass.setVisibility(View.VISIBLE);
                                }
                            }
                            if (IpsMapActivity.this.project != null) {
                                if(IpsMapActivity.this.project.isNoDirection()) {
                                    ivLockCenter.setVisibility(View.INVISIBLE);
                                } else {
                                    ivLockCenter.setVisibility(View.VISIBLE);
                                }
                            }

                            L.e("ddddd", "getBuildingId : projectname: "+IpsMapActivity.this.project.getName());
                            L.e("ddddd", "getBuildingId " + IpsMapActivity.this.project.getBuildingId());

                            if ( null != IpsMapActivity.this.project.getBuildingIdBg() ) {
                                if ( 0 == SpUtils.getGuideWhiteList(context) ) {
                                    StatusBarCompat.setColor(IpsMapActivity.this,  ((AppCompatActivity) context).getResources().getColor(R.color.ipsmap_tvBlack9));
                                }
                            }

                            // A project without building id or token closes the screen before any
                            // permission request or engine start.
                            if (IpsMapActivity.this.project.getBuildingId().isEmpty() || IpsMapActivity.this.project.getToken().isEmpty()) {
                                T.showShort(R.string.ipsmap_info_lack);
                                finish();
                                return;
                            }

                            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                requestPermission(1, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            } else {
                                permissionGranted();
                            }
                        }
                    } else {
                        e.printStackTrace();
                        // Under this cache policy an empty cache reports CACHE_MISS before the
                        // network answer, so that code must not close the screen; once a result
                        // has been handled, later errors are ignored too.
                        if (e.getCode() != ParseException.CACHE_MISS && isFirstQueryMap) finish();

                    }
                }
            });

            // This runs right after the query is started, not in its callback, so it sees whatever
            // project holds at this moment.
            if(project!=null&&!TextUtils.isEmpty(project.getBuildingId())&&!TextUtils.isEmpty(project.getName()))
                presenter.queryAndroidLSR(androidLSRDatas,project.getBuildingId(),project.getName());
        } else {
            L.e(getPackageName(), getString(R.string.ipsmap_init_ipsmap_fail));
            finish();
        }
    }

    @Override
    public void permissionGranted() {
        super.permissionGranted();

        // The engine is set up before the cloud building is loaded into it.
        initSails();
        loadCloudBuilding();

        // The voice manager stays null when the project hides voice broadcast; onDestroy checks
        // for that.
        if (project != null) {
            if (project.isHideVoiceBroadcast()) {
                Log.i("TAG","不需要语音");

            } else {
                voiceManager = VoiceManager.getInstance(context);
            }
        }
        //导航相关数据初始化
        presenter.queryNavPhoto(project.getBuildingId());


        carCheckDatas = new CarCheckData();
        queryCarMessage();
        L.e("lll7", carCheckDatas.getFinish() + "finish == false");
    }


    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        if (sails != null && isLocationStart) {
            // Returning from search only clears the flag; the engine is restarted only if it was
            // running when the screen was paused.
            if (isStartSearchActivity) {
                isStartSearchActivity = false;
            } else {
                sails.startLocatingEngine();
                if (isLocationFix() && navPreBottomDialog != null && navPreBottomDialog.isShowing())
                    navPreBottomDialog.setBtnNavEnable(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        // Opening the search screen skips this bookkeeping, and onResume then skips the restart,
        // so the engine state is kept across that trip.
        if (sails != null && !isStartSearchActivity) {
            if (sails.isLocationEngineStarted()) {
                isLocationStart = true;
            } else {
                isLocationStart = false;
            }
            // The next fix after coming back is treated as a first fix again.
            isFirstLocationFix = true;
            // Queues message 3 for 30 s after leaving the screen; onDestroy clears it if the
            // activity goes away first.
            if (mHandler!=null)
                mHandler.sendEmptyMessageDelayed(3, 30000L);


        }
    }

    @Override
    protected void onDestroy() {
        CameraUtils.releaseCamera();

        if (progressDialogRestartBle != null && progressDialogRestartBle.isShowing()) {
            progressDialogRestartBle.dismiss();
            progressDialogRestartBle = null;
        }

        // Pending handler messages are dropped first so none of them lands after the engine and
        // views below are released.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // The engine is stopped and building loading cancelled before its listeners are detached;
        // clearing sails makes later onResume/onPause calls skip engine work.
        if (sails != null) {
            sails.stopLocatingEngine();
            sails.cancelLoadingBuilding();

            sails.setOnLocationChangeEventListener(null);
            sails.setOnFloorChangeListener(null);
            sails.setBLEScanFailCallback(null);
            sails.setMagneticCalibrationCallback(null);
            sails.setSignalStatusChangeCallback(null);
            sails = null;
        }

        if (sailsMapView != null) {
            // map listener
            sailsMapView.setOnMoveListener(null);
            sailsMapView.setOnFloorChangedListener(null);
            sailsMapView.setOnZoomChangedListener(null);
            sailsMapView.setOnModeChangedListener(null);
            sailsMapView.setOnRegionClickListener(null);
            sailsMapView.setOnClickNothingListener(null);
            sailsMapView.setOnMapClickListener(null);
            sailsMapView.setViewChangedCallback(null);
        }

        if (pathRoutingManager != null) {
            pathRoutingManager.setOnRoutingUpdateListener(null);
        }

        DataHolder.getInstance().clearLocationRegions();
        flMap.removeAllViews();

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(progressDialog!=null) progressDialog.dismiss();
        // The timer is cancelled before its task so no further run is scheduled.
        if (timerUpdateLocShare != null) {
            timerUpdateLocShare.cancel();
            timerUpdateLocShare = null;
        }
        if (updateLocShareTimerTask != null) {
            updateLocShareTimerTask.cancel();
            updateLocShareTimerTask = null;
        }
        if (voiceManager != null) {
            voiceManager.destroy();
            voiceManager = null;
        }
        if(shareDialog!=null){
            shareDialog.dismiss();
        }
        if(locShareNameDialog!=null){
            locShareNameDialog.dismiss();
        }
        showLocShareDialog(false);
        showMyLocDialog(false);
        showRegionSearchDialog(false);
        // The compass dialog is dismissed only when the SDK flag is on; the dialogs after it are
        // dismissed unconditionally.
        if (IpsMapSDK.showVerifyCompassView)verifyCompassDialog.dismiss();
        scanfBluetoothDialog.dismiss();
        navFinishTopDialog.dismiss();
        navFinishBottomDialog.dismiss();
        navTopDialog.dismiss();
        navBottomDialog.dismiss();
        navPreBottomDialog.dismiss();
        regionDialog.dismiss();
        // The base teardown runs last, after all engine, view and dialog cleanup.
        super.onDestroy();
    }

    @Override
    public void queryNavPhotoSuccess(List<PhotoData> list) {
        photoList = list;
    }


    @Override
    public void queryPOIByContentSuccess(String searchWords, ArrayList<LocationRegionData> locationRegionDatas) {
        // An empty result only shows a message and never leaves the current view.
        if (locationRegionDatas.size() == 0) {
            T.showShort(getString(R.string.ipsmap_no_search_result, searchWords));
        } else {
            Intent intent = new Intent();
            intent.putExtra("result_search_content", searchWords);
            intent.putExtra("result_search_result", locationRegionDatas);
            intent.putExtra("type", "target");
            // A found result is fed through onActivityResult with request code 1 and type
            // "target", so it takes the same path as a result returned from the search screen.
            onActivityResult(1, Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void queryPOIByLinkSuccess(POI poi) {
        // A null POI is ignored and leaves the current navigation state untouched.
        if (poi != null) {
            // Records that this target came from a link rather than the default region click.
            targetRegionFrom = "Link";
            // The positioning dialog closes itself after 10 s whether or not a fix has arrived.
            progressDialog = new ProgressDialog(context, getString(R.string.ipsmap_positioning), true);
            progressDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 10000);
            ArrayList<LocationRegion> regions = new ArrayList<>();
            regions.add(new LocationRegion(poi.getName(), poi.getLongitude(), poi.getLatitude(), poi.getFloorName(), sails));
            initTargetLocationRegion(regions, false);

            // navStatus is set before updateNavStatus reads it.
            navStatus = 3;
            updateNavStatus();
            showRlBottomAnimation();
        }
    }

}
