package com.quarovia.ipsmap.ui.activity;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.model.bean.CarCheckData;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.ui.widget.CenterDialog;
import com.quarovia.ipsmap.ui.widget.FindCarCenterDialog;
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
import com.quarovia.ipsmap.ui.widget.ar.ArPathView;
import com.quarovia.ipsmap.ui.widget.ar.CameraSurfaceView;
import com.quarovia.ipsmap.ui.widget.ar.CameraUtils;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.ipsmap.utils.EditText.ActionModeCallbackInterceptor;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.model.bean.AndroidLSRData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.Constants;
import com.quarovia.location.ipsmap.utils.T;
import com.sails.engine.LocationRegion;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import java.util.ArrayList;

/**
 * Map screen that drives region selection, route preview, navigation (real or simulated), AR
 * preview, car parking and finding, and a debug replay panel. navStatus and navMode select which
 * dialogs and controls are active.
 */
public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {

    private RelativeLayout rlTop;
    private RelativeLayout rlBottom;
    private TextView tvTitle;
    private FrameLayout flMap;

    private CameraSurfaceView mSurfaceView;
    private ImageView mIvArrow;
    private ArPathView mPathView;
    private ImageView ivCameraOpen;
    private ImageView ivCameraClose;

    private RelativeLayout rlAr;
    private ImageView ivLockCenter;
    private ImageView ivZoomIn;
    private ImageView ivZoomOut;
    private ImageView ivCompass;
    private WheelPicker wheelPicker;
    private ImageView ivSearch;
    private LinearLayout llLogo;
    private EditText etSearch;
    private TextView tvBuilding;
    private TextView tvFloor;
    private ImageView ivShare;
    private LinearLayout llFloor;
    private LinearLayout llEyeLocationAll;
    private TextView tvWatchFloor;

    private RelativeLayout rlScale;
    private TextView tvScale;

    private ImageView ivEyeLocation;
    private ImageView ivBackPosition;

    private RegionDialog regionDialog;
    private NavPreBottomDialog navPreBottomDialog;
    private NavTopDialog navTopDialog;
    private NavBottomDialog navBottomDialog;
    private NavFinishTopDialog navFinishTopDialog;
    private NavFinishBottomDialog navFinishBottomDialog;
    private VerifyCompassDialog verifyCompassDialog;
    private ScanfBluetoothDialog scanfBluetoothDialog;
    private ShareDialog shareDialog;

    private boolean isVolumeOn = true;
    private boolean isRouteSuccess = false;
    private boolean isLocationSharing = false;
    private int navMode = 1;
    private int navStatus = 0;

    private SAILS sails;
    private ProgressBar progressBar;
    private PathRoutingManager pathRoutingManager;
    private LocationRegion startRegion;
    private LocationRegion targetRegion;

    private LocationRegionData friendRegionData;
    private boolean isStartSearchActivity = false;
    private FrameLayout flLSR;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private ArrayList<AndroidLSRData> androidLSRDatas;
    private TextView tvDebughelper;
    private LinearLayout llSetParam;
    private TextView tvSelectContent;
    private EditText etParam1;
    private TextView tvOther;
    private TextView tvExiteDebug;
    private int drawingCacheBackgroundColor;
    private SeekBar sbPlayProgress;
    private Button btnStart;
    private Button btnStop;
    private boolean isPlaying;
    private TextView tvUsedTime;
    private ImageView ivFindOrStopCar;
    private ImageView ivRepunchClock;
    private CarCheckData carCheckDatas;
    private FindCarCenterDialog findCarCenterDialog;
    private CenterDialog confirmStopCar;
    private CenterDialog reCarCheckDialog;
    private ProgressDialog progressDialogRestartBle;
    private ImageView ivStartSplash;

    private TextView tvSignalStrength;
    private LinearLayout llSignalStrength;
    private RelativeLayout rlSignalStrength;
    private ImageView ivCloseSignal;

    private boolean isShowSignalStrength = true;
    private TextView isFirstLocationNotification;
    private ProgressDialog progressDialogRoutePath;

    /**
     * Binds views and wires every listener and dialog. The dialogs are created here once, so
     * handlers that use navTopDialog or regionDialog assume initView has run.
     */
    @Override protected void initView(Bundle savedInstanceState) {
        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        flMap = (FrameLayout) findViewById(R.id.fl_map);

        mSurfaceView = (CameraSurfaceView) findViewById(R.id.surface_view);
        mIvArrow = (ImageView) findViewById(R.id.iv_ar_arrow);
        mPathView = (ArPathView) findViewById(R.id.path_view);
        ivCameraOpen = (ImageView) findViewById(R.id.iv_camera_open);
        ivCameraClose = (ImageView) findViewById(R.id.iv_camera_close);

        rlAr = (RelativeLayout) findViewById(R.id.rl_preview);
        ivLockCenter = (ImageView) findViewById(R.id.iv_lock_center);
        ivZoomIn = (ImageView) findViewById(R.id.iv_zoom_in);
        ivStartSplash = (ImageView) findViewById(R.id.iv_start_splash);
        ivZoomOut = (ImageView) findViewById(R.id.iv_zoom_out);
        ivCompass = (ImageView) findViewById(R.id.iv_compass);
        wheelPicker = (WheelPicker) findViewById(R.id.wheelPicker);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        llLogo = (LinearLayout) findViewById(R.id.ll_logo);
        etSearch = (EditText) findViewById(R.id.et_search);
        tvBuilding = (TextView) findViewById(R.id.tv_building);
        tvFloor = (TextView) findViewById(R.id.tv_floor);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        llFloor = (LinearLayout) findViewById(R.id.ll_floor);
        llEyeLocationAll = (LinearLayout) findViewById(R.id.ll_eye_location_all);
        tvWatchFloor = (TextView) findViewById(R.id.tv_watch_floor);

        rlScale = (RelativeLayout) findViewById(R.id.rl_scale);
        tvScale = (TextView) findViewById(R.id.tv_scale);

        ivEyeLocation = (ImageView) findViewById(R.id.iv_eye_location);
        ivBackPosition = (ImageView) findViewById(R.id.iv_back_position);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        flLSR = (FrameLayout) findViewById(R.id.fl_LSR);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        llSetParam = (LinearLayout) findViewById(R.id.ll_set_param);
        tvSelectContent = (TextView) findViewById(R.id.tv_select_content);

        tvDebughelper = (TextView) findViewById(R.id.tv_debug_helper);
        etParam1 = (EditText) findViewById(R.id.et_param1);
        tvOther = (TextView) findViewById(R.id.tv_other);
        tvExiteDebug = (TextView) findViewById(R.id.tv_exite_debug);
        sbPlayProgress = (SeekBar) findViewById(R.id.sb_play_progress);
        btnStart = (Button) findViewById(R.id.btn_start);
        btnStop = (Button) findViewById(R.id.btn_stop);
        tvUsedTime = (TextView) findViewById(R.id.tv_used_time);

        ivFindOrStopCar = (ImageView) findViewById(R.id.iv_find_or_stop_car);
        ivRepunchClock = (ImageView) findViewById(R.id.iv_repunch_clock);

        // Custom insertion action-mode callbacks exist only from API 23, while selection callbacks
        // are available on all supported levels. Both fields are set up either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            etParam1.setCustomInsertionActionModeCallback(new ActionModeCallbackInterceptor());
            etSearch.setCustomInsertionActionModeCallback(new ActionModeCallbackInterceptor());
        }
        etParam1.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        etSearch.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());

        // The preview orientation is computed once here, before any preview can be started from
        // ivCameraClose.
        CameraUtils.calculateCameraPreviewOrientation(this);

        isFirstLocationNotification = (TextView) findViewById(R.id.tv_signal_notification);
        tvSignalStrength = (TextView) findViewById(R.id.tv_signal_strength);
        llSignalStrength = (LinearLayout) findViewById(R.id.ll_signal_strength);
        rlSignalStrength = (RelativeLayout) findViewById(R.id.rl_signal_strength);
        ivCloseSignal = (ImageView) findViewById(R.id.iv_close_signal);
        ivCloseSignal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlSignalStrength.setVisibility(View.GONE);
                // The flag records that the user dismissed the signal-strength panel, in addition
                // to hiding it.
                isShowSignalStrength = false;
            }
        });

        ivRepunchClock.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Car re-check is offered only while navStatus is 0 or 1. The dialog is dismissed
                // before updateCarMessage runs, and only when a location fix exists. Without a fix
                // it stays open and a toast is shown.
                if(navStatus == 0 || navStatus == 1){
                    reCarCheckDialog = new CenterDialog(context, getString(R.string.ipsmap_dialog_content_car),
                            new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    if (isLocationFix()){
                                        LocationRegionData nearLocationRegionData = getNearLocationRegionData();
                                        reCarCheckDialog.dismiss();
                                        updateCarMessage(nearLocationRegionData);
                                    }else {
                                        T.showShort(getString(R.string.ipsmap_toast_fail_location));
                                    }
                                }
                            }, new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            reCarCheckDialog.dismiss();
                        }
                    });
                    reCarCheckDialog.show();
                }
            }
        });

        ivFindOrStopCar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                queryCarMessage();

                // Car actions are allowed only while navStatus is 0 or 1. With an unfinished stop
                // record the find-car dialog opens. With no record the user is asked to confirm
                // parking, which needs a location fix. Any other state only shows a toast.
                if (carCheckDatas.isHasStop() && !carCheckDatas.getFinish()
                        && (navStatus == 0 || navStatus == 1)){
                    if (findCarCenterDialog == null){
                        findCar(carCheckDatas);
                    }else {
                        findCar(carCheckDatas);
                    }
                    findCarCenterDialog.show();
                }else if (!carCheckDatas.isHasStop() && !carCheckDatas.getFinish()
                        && (navStatus == 0 || navStatus == 1)){ //没有上次寻车记录
                    if (isLocationFix()){
                        if (confirmStopCar == null){
                            newCenterDialog();
                        }
                        confirmStopCar.show();
                    }else {
                        T.showShort(getString(R.string.ipsmap_toast_fail_location));
                    }
                }else { // 导航中不允许打卡
                    T.showShort(getString(R.string.ipsmap_toast_no_click));
                }
            }
        });


        // The debug overlay starts hidden.
        flLSR.setVisibility(View.GONE);

        sbPlayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The position is sent to the engine only when the drag ends, not on every progress
            // tick. The bar's progress is passed straight through as the percentage.
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                sails.LSPSetPercentage(seekBar.getProgress());
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            private int sbProgress;

            @Override public void onClick(View view) {
                // isPlaying decides whether the button plays or pauses, and the label swaps to
                // match.
                if (!isPlaying) {
                    btnStart.setText(R.string.ipsmap_pause);
                    sails.LSPPlay();
                    isPlaying = true;
                } else {
                    sbProgress = sbPlayProgress.getProgress();
                    sails.LSPPause();
                    isPlaying = false;
                    btnStart.setText(R.string.ipsmap_start);
                }
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Stop resets the bar to 0 and clears isPlaying, so the next start press plays
                // again instead of pausing.
                sails.LSPStop();
                sbPlayProgress.setProgress(0);
                btnStart.setText(R.string.ipsmap_start);
                isPlaying = false;
            }
        });



        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        swipeLayout.setColorSchemeResources(R.color.ipsmap_colorAccent);
        // The refresh spinner starts 20 px above the top edge and settles 150 px down.
        swipeLayout.setProgressViewOffset(false, -20, 150);
        swipeLayout.setOnRefreshListener(this);
        tvExiteDebug.setOnClickListener(view -> {
            flLSR.setBackgroundColor(drawingCacheBackgroundColor);
            tvDebughelper.setVisibility(View.VISIBLE);
            llSetParam.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.GONE);

        });
        tvDebughelper.setOnClickListener(view -> {
            // The current drawing-cache background colour must be saved before it is replaced with
            // white, because tvExiteDebug restores exactly this saved value when the panel closes.
            drawingCacheBackgroundColor = flLSR.getDrawingCacheBackgroundColor();
            flLSR.setBackgroundColor(getResources().getColor(R.color.ipsmap_white));
            tvDebughelper.setVisibility(View.GONE);
            llSetParam.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        });
        // The list is loaded for the current project's building, and the project name becomes the
        // selected label.
        tvSelectContent.setOnClickListener(view -> {
            swipeLayout.setVisibility(View.VISIBLE);
            llSetParam.setVisibility(View.GONE);
            tvSelectContent.setText(project.getName());
            presenter.queryAndroidLSR(androidLSRDatas, project.getBuildingId(), project.getName());
        });

        // ivCameraOpen is the control visible while the preview runs. Tapping it stops the
        // preview, hides the AR layer and restores the green top border.
        ivCameraOpen.setOnClickListener(view -> {
            ivCameraOpen.setVisibility(View.INVISIBLE);
            ivCameraClose.setVisibility(View.VISIBLE);
            CameraUtils.stopPreview();
            rlAr.setVisibility(View.GONE);
            navTopDialog.setTopBackground(R.drawable.ipsmap_border_top_green3);
        });

        ivCameraClose.setOnClickListener(view -> {
            // Without camera permission this tap only requests it with code 666. The preview
            // starts on a later tap, once the permission is held.
            if (hasPermission(Manifest.permission.CAMERA)) {
                rlAr.setVisibility(View.VISIBLE);
                navTopDialog.setTopBackground(R.drawable.ipsmap_border_top_black3);
                ivCameraOpen.setVisibility(View.VISIBLE);
                ivCameraClose.setVisibility(View.INVISIBLE);
                CameraUtils.startPreview();
            } else {
                requestPermission(666, new String[]{Manifest.permission.CAMERA});
            }
        });

        // The search field cannot take focus, so a tap reaches onClick instead of opening the
        // keyboard.
        etSearch.setFocusable(false);
        etSearch.setFocusableInTouchMode(false);
        etSearch.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivCompass.setOnClickListener(this);
        ivZoomIn.setOnClickListener(this);
        ivZoomOut.setOnClickListener(this);
        ivLockCenter.setOnClickListener(this);
        ivShare.setOnClickListener(this);

        // The search icon is shown only when IpsMapSDK.showVoice is set.
        if (IpsMapSDK.showVoice){
            ivSearch.setVisibility(View.VISIBLE);
        }else {
            ivSearch.setVisibility(View.GONE);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_footprint).setOnClickListener(this);
        findViewById(R.id.iv_loc_share).setOnClickListener(this);
        ivBackPosition.setOnClickListener(this);

        regionDialog = new RegionDialog(context, view -> {
            progressDialogRoutePath = new ProgressDialog(context, getString(R.string.ipsmap_route_path),false);
            progressDialogRoutePath.show();
            // navStatus moves to 3 only when both the SAILS engine and the routing manager exist.
            // The route-path progress dialog is shown either way.
            if (sails != null && pathRoutingManager != null) {
                dimissFindCar();
                navStatus = 3;
                updateNavStatus();
            }
        }, view -> {

            String regionName = regionDialog.getRegionName();
            // The share link mixes the dialog's region name with targetRegion's floor and
            // coordinates, so targetRegion must be non-null when share is tapped.
            String title = project.getName() + "(" + regionDialog.getFloorName() + ")";
            String message = "https://share.example/share?" +
                    "map_id=" + project.getObjectId() + "&" +
                    "loc_name=" + regionName + "&" +
                    "loc_floor=" + targetRegion.getFloorName() + "&" +
                    "lat=" + targetRegion.getCenterLatitude() + "&" +
                    "lng=" + targetRegion.getCenterLongitude() + "&" +
                    "app_name=" + Constants.getAppName(context) + "&" +
                    "pkg_name=" + getPackageName() + "&" +
                    "scheme=" + IpsLocationSDK.app.getScheme();
            // Closing the share dialog returns navStatus to 0.
            shareDialog = new ShareDialog(context, message, regionName, title, null, "locRegion", view1 -> {
                navStatus = 0;
                updateNavStatus();
            });
            shareDialog.show(flMap);
            // The bottom bar slides up by the share dialog's height over 300 ms, so it is not
            // covered by the dialog.
            ObjectAnimator.ofFloat(rlBottom, "translationY", rlBottom.getTranslationY(), -shareDialog.getHeight())
                    .setDuration(300).start();
            regionDialog.dismiss();
        });
        //发起终点终点的所有点击事件
        navPreBottomDialog = new NavPreBottomDialog(context, new NavPreBottomDialog.OnNavBtnClickListener() {
            @Override
            public void onNavStart() {
                // Both guards return before any state changes, so a missing start region or a
                // failed route leaves navStatus and navMode untouched.
                if (startRegion == null) {
                    T.showShort(R.string.ipsmap_no_start_region);
                    return;
                }

                if (!isRouteSuccess) {
                    T.showShort(R.string.ipsmap_path_route_fail);
                    return;
                }

                // Voice is initialised only if storage permission is already held and the project
                // does not hide voice broadcast. Without the permission it is requested with code
                // 3, but navigation still starts below.
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (project != null) {
                        if (!project.isHideVoiceBroadcast()) {
                            initBaiduVioce();
                        } else {
                            Log.i("TAG", "不需要语音播报");
                        }
                    }
                } else {
                    requestPermission(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }

                // navMode defaults to 1 and becomes 2 for Wi-Fi projects. onSimStart uses 0
                // instead. Both paths set navStatus 4 before updateNavStatus and the timer.
                navMode = 1;
                if (project!=null&&project.isWiFi()) {
                    navMode = 2;
                }
                navStatus = 4;
                updateNavStatus();
                startNavTimerTask();

                // The "go along" prompt and the low-volume check run only when a voice manager
                // exists.
                if (voiceManager != null) {
                    voiceManager.textToVoice(IpsLocationSDK.context.getString(R.string.ipsmap_go_along),true);
                    volumeIsTooLow();
                }


                if (project != null) {
                    if (project.isHideAR()) {
                        ivCameraClose.setVisibility(View.INVISIBLE);
                    } else {
                        ivCameraClose.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onSimStart() {
                if (startRegion == null) {
                    T.showShort(R.string.ipsmap_no_start_region);
                    return;
                }

                if (!isRouteSuccess) {
                    T.showShort(R.string.ipsmap_path_route_fail);
                    return;
                }

                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (project != null) {
                        if (!project.isHideVoiceBroadcast()) {
                            initBaiduVioce();
                        } else {
                            Log.i("TAG", "不需要语音播报了");
                        }
                    }
                } else {
                    requestPermission(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }

                navMode = 0;
                navStatus = 4;
                updateNavStatus();
                startNavTimerTask();

                if (voiceManager !=null){
                    voiceManager.textToVoice(IpsLocationSDK.context.getString(R.string.ipsmap_go_along),true);
                    volumeIsTooLow();
                }
            }
        }, new NavPreBottomDialog.OnFloorModeSelectListener() {
            @Override
            public void escalatorMode() {
                // Each floor mode writes a fixed route mode (escalator 7, elevator 6, stair 9) and
                // re-enables the routing handler. Nothing happens before pathRoutingManager
                // exists.
                if (pathRoutingManager != null) {
                    pathRoutingManager.setRouteMode(7);
                    pathRoutingManager.enableHandler();
                }
            }

            @Override
            public void elevatorMode() {
                if (pathRoutingManager != null) {
                    pathRoutingManager.setRouteMode(6);
                    pathRoutingManager.enableHandler();
                }
            }

            @Override
            public void stairMode() {
                if (pathRoutingManager != null) {
                    pathRoutingManager.setRouteMode(9);
                    pathRoutingManager.enableHandler();
                }
            }
        }, new NavPreBottomDialog.OnLocationClickListener() {
            @Override
            public void onStartClick() {
                // Start and target cannot be changed while a friend's region is set or location
                // sharing is on. Both searches use request code 1, and "start" or "target" tells
                // the result apart.
                if (friendRegionData!=null||isLocationSharing){
                    return;
                }
                // The flag is set before the search activity launches, so it is already true when
                // that activity returns its result.
                isStartSearchActivity = true;
                showRegionSearchDialog(false);
                startActivityForResult(IpsSearchActivity.getIntent(context, project.getObjectId(), "start"), 1);
            }

            @Override
            public void onTargetClick() {
                if (friendRegionData!=null||isLocationSharing){
                    return;
                }
                isStartSearchActivity = true;
                showRegionSearchDialog(false);
                startActivityForResult(IpsSearchActivity.getIntent(context, project.getObjectId(), "target"), 1);

            }
        });

        //导航中所有点击事件
        navTopDialog = new NavTopDialog(context);
        // Turning the volume off also cuts off any speech already playing, not just future
        // prompts.
        navBottomDialog = new NavBottomDialog(context, isVolume -> {
            isVolumeOn = isVolume;
            if (!isVolume) {
                stopSpeaking();
            }
        }, view -> onBackPressed(), view -> {
            // The third action cancels the center-lock timer and re-applies navStatus 4, which
            // refreshes the navigating layout.
            cancelCenterLockTimerTask();
            navStatus = 4;
            updateNavStatus();
        });

        //导航结束所有点击事件
        navFinishTopDialog = new NavFinishTopDialog(context);
        // Either feedback choice is recorded before leaving, with true for the first button and
        // false for the second.
        navFinishBottomDialog = new NavFinishBottomDialog(context, view -> {
            updateFeedBack(true);
            onBackPressed();
        }, view -> {
            updateFeedBack(false);
            onBackPressed();
        });
        verifyCompassDialog = new VerifyCompassDialog(context);

        progressDialogRestartBle = new ProgressDialog(context, getString(R.string.ipsmap_restart_ble),true);
        //元素可点击的蓝牙弹窗
        scanfBluetoothDialog = new ScanfBluetoothDialog(context, view -> {
            scanfBluetoothDialog.dismiss();
            progressDialogRestartBle.show();
            // The five-second timer is a fallback in case the reset callback never arrives. Its
            // isShowing() check skips the fallback if the reset callback has already dismissed the
            // dialog and started the locating engine.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    if (progressDialogRestartBle.isShowing()){
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                T.showShort(getString(R.string.ipsmap_toast_restart_ble));
                            }
                        });

                        progressDialogRestartBle.dismiss();
                        sails.startLocatingEngine();
                    }
                }
            },5 * 1000);
            // The reset callback may not arrive on the main thread, so the dismissal and engine
            // restart are posted to the UI thread.
            sails.resetBLEProcedure(() -> {
                runOnUiThread(() -> {
                    progressDialogRestartBle.dismiss();
                    sails.startLocatingEngine();
                });
            });

        });
    }

}
