/*
 * Runs the indoor map screen. It finds the requested project with a Parse query and loads that
 * project's cloud building into the SAILS engine. From this one activity it then drives locating,
 * path routing, spoken turn-by-turn guidance, simulated walks, parking records, group location
 * sharing and a debug signal player. Almost all behaviour hangs off the integer navStatus (0 idle,
 * 1 region shown, 2 search results, 3 route preview, 4 navigating, 5 navigating with the map
 * unlocked, 6 arrived); callers assign it and then call updateNavStatus to swap dialogs, markers
 * and engine modes, and showRlBottomAnimation to move the bottom bar. Engine and map callbacks
 * registered in initSails and initRoutingManger share these fields, and Timer tasks post message
 * codes to the static MyHandler so periodic work runs on the main thread. Startup goes initData,
 * then permissionGranted, then loadCloudBuilding, whose load callback runs mapViewInitial before
 * engineLocationProcedure.
 */
package com.quarovia.ipsmap.ui.activity;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.model.bean.CarCheckData;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.service.NavigationData;
import com.quarovia.ipsmap.service.NavigationHandler;
import com.quarovia.ipsmap.ui.adapter.BaseRecyclerAdapter;
import com.quarovia.ipsmap.ui.widget.CenterDialog;
import com.quarovia.ipsmap.ui.widget.ConfirmDialog;
import com.quarovia.ipsmap.ui.widget.FindCarCenterDialog;
import com.quarovia.ipsmap.ui.widget.LocShareDialog2;
import com.quarovia.ipsmap.ui.widget.LocShareNameDialog;
import com.quarovia.ipsmap.ui.widget.MyLocationDialog;
import com.quarovia.ipsmap.ui.widget.NavBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavFinishBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavFinishTopDialog;
import com.quarovia.ipsmap.ui.widget.NavPreBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavTopDialog;
import com.quarovia.ipsmap.ui.widget.ProgressDialog;
import com.quarovia.ipsmap.ui.widget.RegionDialog;
import com.quarovia.ipsmap.ui.widget.RegionSearchDialog;
import com.quarovia.ipsmap.ui.widget.ScanfBluetoothDialog;
import com.quarovia.ipsmap.ui.widget.ShareDialog;
import com.quarovia.ipsmap.ui.widget.StopCarCenterDialog;
import com.quarovia.ipsmap.ui.widget.VerifyCompassDialog;
import com.quarovia.ipsmap.ui.widget.ar.ArPathView;
import com.quarovia.ipsmap.ui.widget.ar.CameraSurfaceView;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.location.ipsmap.model.bean.AndroidLSRData;
import com.quarovia.location.ipsmap.model.bean.Floor;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.PhotoData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.SpUtils;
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
import java.util.Timer;
import java.util.TimerTask;
import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.location.ipsmap.model.parse.FeedBack;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import android.os.Environment;
import android.os.Handler;
import com.quarovia.ipsmap.ui.widget.ConfirmCenterDialog;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.utils.Constants;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import java.io.File;
import java.util.Iterator;
import android.graphics.drawable.Drawable;
import com.quarovia.ipsmap.base.BaseActivity;
import com.quarovia.ipsmap.ui.utils.BitmapUtils;
import com.quarovia.ipsmap.utils.VoiceManager;
import java.util.Collections;
import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import java.util.Set;
import android.util.Log;
import com.sails.engine.overlay.ScreenDensity;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.parse.ShowElevatorEscalatorFirst;
import com.quarovia.location.ipsmap.utils.GsonUtils;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import com.quarovia.location.ipsmap.model.parse.Project;
import com.quarovia.ipsmap.ui.widget.ar.CameraUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import java.util.Date;
import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.quarovia.ipsmap.utils.EditText.ActionModeCallbackInterceptor;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.WindowManager;
import com.quarovia.ipsmap.ui.item.AndroidLSRDataItem;
import com.quarovia.ipsmap.ui.utils.StatusBarCompat;
import com.quarovia.location.ipsmap.model.parse.App;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.quarovia.location.ipsmap.utils.JsonToArrayListUtils;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseQuery;
import com.sails.engine.LocationSignalPlayerListener;
import com.sails.engine.core.util.MercatorProjection;
import com.quarovia.ipsmap.model.bean.IpsUserInfo;
import com.quarovia.ipsmap.ui.widget.LocShareJoinDialog;
import com.quarovia.location.ipsmap.utils.DateUtils;
import android.content.Context;
import android.os.Message;
import java.lang.ref.WeakReference;

/**
 * Acts as the view for IpsMapPresenter, whose query results come back through the IpsMapView
 * callbacks further down (queryMyGroupSuccess, queryPOIByLinkSuccess and others). It is also the
 * click listener for most toolbar buttons and the refresh listener for the debug recording list.
 */
public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements View.OnClickListener,
        IpsMapView,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Intent extra keys read in initData and mapViewInitial. The map id picks the project; the
     * target id starts a POI lookup; the group id joins a share group; the name, floor, lat and
     * lng keys together drop a pin at a shared spot.
     */
    public static final String REQUEST_ID = "map_id";
    public static final String REQUEST_TARGET_ID = "request_target_id";
    public static final String REQUEST_SHARE_LOC_GROUP_ID = "group_id";
    public static final String REQUEST_SHARE_LOC_LAT = "lat";
    public static final String REQUEST_SHARE_LOC_LNG = "lng";
    public static final String REQUEST_SHARE_LOC_NAME = "loc_name";
    public static final String REQUEST_SHARE_LOC_FLOOR = "loc_floor";
    /**
     * Result keys returned by the search screen and read in onActivityResult.
     * queryPOIByContentSuccess builds the same extras so that voice search goes through the same
     * path.
     */
    public static final String RESULT_SEARCH_CONTENT = "result_search_content";
    public static final String RESULT_SELECT_REGION = "result_select_region";
    public static final String RESULT_SEARCH_RESULT = "result_search_result";
    /**
     * Also the starting value of requestType. onActivityResult compares the "type" extra against
     * this value, "start" and "target".
     */
    public static final String RESULT_SELECT_MY_LOCATION = "result_select_my_location";
    /**
     * The request code for the search screen. queryPOIByContentSuccess calls onActivityResult with
     * the literal 1, so the two must stay equal.
     */
    private static final int REQUEST_IPS_SEARCH = 1;
    /**
     * Static, so it outlives any single activity. onDestroy clears it only when its weak reference
     * still points at the activity being destroyed, which leaves a newer screen's handler
     * untouched.
     */
    private static MyHandler mHandler;
    /**
     * Message codes handled in MyHandler.handleMessage. The Timer tasks send them from their own
     * threads so the work itself runs on the handler's thread.
     */
    private static final int MSG_UPDATE_LOCATION_SHARE = 0;
    private static final int MSG_CENTER_LOCK = 1;
    private static final int MSG_NAV_SIMU = 2;
    private static final int MSG_STOP_ENGINE = 3;
    private static final int MSG_FIRST_LOCATION_FIX = 4;
    private RelativeLayout rlTop;
    private RelativeLayout rlBottom;
    private RelativeLayout rlAr;
    private LinearLayout llEyeLocationAll;
    private FrameLayout flMap;
    private CameraSurfaceView mSurfaceView;
    private ImageView mIvArrow;
    private ArPathView mPathView;
    private ImageView ivBackPosition;
    private TextView tvTitle;
    private TextView tvWatchFloor;
    private ImageView ivLockCenter;
    private ImageView ivZoomIn;
    private ImageView ivZoomOut;
    private ImageView ivSearch;
    private ImageView ivCompass;
    private ImageView ivEyeLocation;
    private ImageView ivShare;
    private ImageView ivCameraOpen;
    private ImageView ivCameraClose;
    private EditText etSearch;
    private ProgressDialog progressDialog;
    private RegionDialog regionDialog;
    private RegionSearchDialog regionSearchDialog;
    private NavPreBottomDialog navPreBottomDialog;
    private NavTopDialog navTopDialog;
    private NavBottomDialog navBottomDialog;
    private NavFinishTopDialog navFinishTopDialog;
    private NavFinishBottomDialog navFinishBottomDialog;
    private MyLocationDialog myLocationDialog;
    private LocShareDialog2 locShareDialog;
    private LocShareNameDialog locShareNameDialog;
    private VerifyCompassDialog verifyCompassDialog;
    private ScanfBluetoothDialog scanfBluetoothDialog;
    private ConfirmDialog confirmExitNavDialog;
    private ShareDialog shareDialog;
    private WheelPicker wheelPicker;
    private LinearLayout llFloor;
    private TextView tvFloor;
    private TextView tvBuilding;
    private ProgressBar progressBar;
    private LinearLayout llLogo;
    private RelativeLayout rlScale;
    private TextView tvScale;
    private TextView tvUsedTime;
    private FrameLayout flLSR;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private LinearLayout llSetParam;
    private TextView tvSelectContent;
    private EditText etParam1;
    private TextView tvOther;
    private SeekBar sbPlayProgress;
    private Button btnStart;
    private Button btnStop;
    /**
     * Mock route nodes for simulated navigation. runSimulationNavigation reads and removes the
     * head node on each tick, so the list shrinks to empty as the walk advances.
     */
    private List<SAILS.GeoNode> navGeoNodes;
    /**
     * Records in onPause whether the engine was running, so onResume restarts it only in that
     * case.
     */
    private boolean isLocationStart = false;
    private boolean isVolumeOn = true;
    private boolean isRouteSuccess = false;
    /**
     * Set to false by the first successful project query. The cache-then-network policy can call
     * back twice, and this flag keeps the second result from setting up the screen again.
     */
    private boolean isFirstQueryMap = true;
    /**
     * True until the first valid fix has been handled in the location listener. Returning to idle,
     * pausing or resetting location sharing sets it back to true, so the next fix recentres the
     * map.
     */
    private boolean isFirstLocationFix = true;
    private boolean isInThisMap = false;
    /**
     * Set once a valid fix has been seen and never cleared here.
     */
    private boolean hasHadLocationFix = false;
    /**
     * One-shot gate for the delayed next-floor voice prompt in onTotalDistanceRefresh.
     */
    private boolean isFirstGotoNextFloor = true;
    /**
     * True while a location-sharing group is active. It blocks search, region targeting and
     * parking buttons, and changes what back and status 0 do.
     */
    private boolean isLocationSharing = false;
    /**
     * Engine positioning mode: 0 is the simulated walk started from onSimStart, 1 is real
     * navigation, and 2 replaces 1 when the project reports isWiFi. updateNavMode maps each value
     * to an engine mode.
     */
    private int navMode = 1;
    /**
     * Screen state driving dialogs and callbacks: 0 idle, 1 region card, 2 search list, 3 route
     * preview, 4 navigating, 5 navigating after the user moved the map (a re-lock countdown runs),
     * 6 arrived.
     */
    private int navStatus = 0;
    /**
     * Route length captured in preview (status 3) from onTotalDistanceRefresh, shown on the finish
     * card.
     */
    private int totalDistance;
    /**
     * Remaining distance, refreshed while navigating. It is compared against the arrival
     * thresholds in onTotalDistanceRefresh.
     */
    private int currentDistance;
    /**
     * Counts calls to onTotalDistanceRefresh so that only every fifth one is processed.
     */
    private int onTotalDistanceRefreshTimes;
    /**
     * Zoom level chosen by the user while navigating. Automatic outdoor and indoor zoom changes
     * happen only while it still equals the project's navigation zoom or one less.
     */
    private double userNavigatingZoom;
    private String totalTime;
    /**
     * The "type" extra of the last search result; drives the start-versus-target handling in
     * onActivityResult and the search dialog callbacks.
     */
    private String requestType = RESULT_SELECT_MY_LOCATION;
    /**
     * Floor description and building label captured when MY_LOCATION becomes the start, so the
     * finish card shows where the walk began rather than where the user ends up.
     */
    private String startMyLocFloorDescription = "";
    private String startMyLocBuildingName = "";
    /**
     * Records how the current target was picked: "Region Click", "Search" or "Link".
     */
    private String targetRegionFrom = "Region Click";
    private String currentBuildingName;
    private SAILS sails;
    private SAILSMapView sailsMapView;
    private PathRoutingManager pathRoutingManager;
    private MarkerManager markerManager;
    /**
     * Either a real region or the PathRoutingManager.MY_LOCATION sentinel. The code tests for the
     * sentinel by identity (==), so the sentinel object itself must be stored, never a copy.
     */
    private LocationRegion startRegion;
    private LocationRegion targetRegion;
    /**
     * The friend chosen during location sharing. showPathRoute and showPathAndFriend draw a pin
     * for it, and queryMyGroupSuccess swaps in fresh data with the same objectId.
     */
    private LocationRegionData friendRegionData;
    /**
     * Holds start, target, friend and search pins. overlayItems is its live item list, so clearing
     * or adding items changes what this overlay draws.
     */
    private ListOverlay listOverlay;
    private List<OverlayItem> overlayItems;
    private NavigationHandler navigationHandler;
    /**
     * Wheel position to floor, filled in initWheelView with the top floor at key 0. It stays empty
     * for single-floor buildings, and size() > 1 is used throughout as the test that the wheel
     * exists.
     */
    private LinkedHashMap<Integer, Floor> floorNumbers = new LinkedHashMap<Integer, Floor>();
    private int seekBarProgress;
    /**
     * Floor photos returned by queryNavPhotoSuccess. showFloorPhoto matches them by self id.
     */
    private List<PhotoData> photoList;
    private boolean isStartSearchActivity = false;
    private boolean isMultiFloor;
    /**
     * This device's row in the share group. queryGroupInfoSuccess and queryMyGroupSuccess set it;
     * updateGroup writes position into it and exitGroup marks it quit.
     */
    private LocationShare mLocationShare;
    /**
     * Overlay for the translucent "you are on another floor" marker and its label, rebuilt by
     * showMyLocationChangeAnimation.
     */
    private ListOverlay myLocationOverlay;
    private List<OverlayItem> myLocationOverlayItems;
    private String lastBuilding = null;
    /**
     * Last mode bitmask reported by the map view. The zoom and move listeners pass it to
     * showScaleAnimation so the fade ending knows whether the map is locked.
     */
    private int lockmode;
    // For show logo layout.
    private long showLogoCurrentTime;
    private long showLogoLastTime;
    private ObjectAnimator animatorLogo;
    /**
     * Floor currently shown on the map, set in onFloorChangedAfter. It is compared with the engine
     * floor to decide which markers and labels to draw.
     */
    private String currentViewFloor;
    private TextOverlay textOverlay;
    /**
     * Overlay for floor-switch markers and their "view route" labels, rebuilt by loadSwitchMarker.
     */
    private ListOverlay swtichFloorNumberOverlay;
    private List<OverlayItem> swtichFloorNumberOverlayItems;
    /**
     * The translucent position marker drawn when viewing a floor other than the user's. Tapping it
     * in the map click listener toggles the lock mode.
     */
    private Marker virtualMarker;
    /**
     * Both switch marker fields keep only the last marker built in loadSwitchMarker. The region
     * click listener ignores taps on the centres of these two markers.
     */
    private Marker switchMarkerFirst; // start switch Excalator
    private Marker switchMarkerLast; // end switch Excalator
    private boolean isResume;
    /**
     * Backing list for the debug recording list. The presenter fills it in place and
     * queryAndroidLSRSuccess then notifies the adapter.
     */
    private ArrayList<AndroidLSRData> androidLSRDatas;
    private BaseRecyclerAdapter adapter;
    private TextView tvDebughelper;
    private TextView tvExiteDebug;
    /**
     * Background colour saved when the debug panel opens, restored when it closes.
     */
    private int drawingCacheBackgroundColor;
    private long playerTimestamp;
    private boolean isPlaying;
    /**
     * Route entries on the viewed floor that lead back to the previous floor or on to the next
     * one. Each list is index-paired with the matching marker list below; the map click listener
     * hit-tests them only when the sizes agree.
     */
    private List<NavigationData> currentFloorFirstData;
    private List<NavigationData> currentFloorLastData;
    private ArrayList<Marker> switchMarkerLastList;
    private ArrayList<Marker> switchMarkerFirstList;
    private ImageView ivFindOrStopCar;
    private ImageView ivStopOk;
    private ImageView ivRepunchClock;
    private StopCarCenterDialog stopCarCenterDialog;
    /**
     * Parking record for this project, loaded from preferences by queryCarMessage.
     * permissionGranted creates an empty one, and the location listener and car buttons assume it
     * is never null afterwards.
     */
    private CarCheckData carCheckDatas;
    private FindCarCenterDialog findCarCenterDialog;
    /**
     * Set to true just before the first parking record is saved.
     */
    private boolean isUploadStopCarDataing = false;
    /**
     * Dialog for re-recording the car at the nearest region, built on each tap of the re-record
     * button.
     */
    private CenterDialog reCarCheckDialog;
    private CenterDialog confirmStopCar;
    private ListOverlay myCarLocationOverlay;
    private List<OverlayItem> myCarLocationOverlayItems;
    /**
     * True from confirming find-car until status 0. It hides the target pin, blocks region taps
     * and lets arrival clear the parking record.
     */
    private boolean flagIsFindCaring = false;
    /**
     * Location-update counter; every 29th valid fix re-checks which parking button to show.
     */
    private int scanCarCheckTime;
    private UpdateLocShareTimerTask updateLocShareTimerTask;
    private ProgressDialog progressDialogRestartBle;
    private ImageView ivStartSplash;
    private TextView tvSignalStrength;
    private LinearLayout llSignalStrength;
    private ImageView ivBlueth;
    private TextView tvSignalNotification;
    private RelativeLayout rlSignalStrength;
    private ImageView ivCloseSignal;
    /**
     * Cleared for good when the user closes the signal banner; showSignalStrength then returns at
     * once.
     */
    private boolean isShowSignalStrength = true;
    private TextView tvFirstLocationNotification;
    private SAILS.SignalStatus signalStatus;
    /**
     * Latest signal status from the engine, kept so the first-fix hint can replay it when it
     * hides.
     */
    private SAILS.SignalStatus sailsSignalStatus;
    private long updateTimeStamp;
    /**
     * Spinner shown while a route is computed. Route success or failure dismisses it, as does
     * showPathRoute when an endpoint is missing.
     */
    private ProgressDialog progressDialogRoutePath;
    private final String TAG = "IpsMapActivity";
    /**
     * Group members other than this device. friendsShowList is the same list with this device
     * inserted at index 0, so share dialog row i maps to friendsList row i - 1.
     */
    List<LocationRegionData> friendsList = new ArrayList<>();
    List<LocationRegionData> friendsShowList = new ArrayList<>();

    public IpsMapActivity() {
    }
    /**
     * Feeds the AR path overlay with the route nodes of the current floor, keeping at most the
     * first ten. Each node is turned into a pixel offset from the first node, so the first point
     * is always (0, 0).
     */
    private void showPath() {
        List<GeoPoint> pathNodes = pathRoutingManager.getCurrentFloorRoutingPathNodes();
        List points = new ArrayList<>();
        // With no route on this floor an empty list is passed, which clears any path drawn
        // earlier.
        if ((pathNodes == null) || pathNodes.isEmpty()) {
            mPathView.resetPath(points);
            return;
        }
        // Only the first ten nodes of the current floor are drawn.
        if (pathNodes.size() > 10) {
            pathNodes = pathNodes.subList(0, 10);
        }
        for (GeoPoint eachPathNode : pathNodes) {
            // For example, a node about 1 m east of the first gives an x offset of some tens of
            // pixels at the fixed projection zoom of 22 used in toPixels, and y grows southward.
            points.add(toPixels(eachPathNode, pathNodes.get(0)));
        }
        mPathView.resetPath(points);
    }


    /**
     * Runs on the Timer's own thread, so it only posts MSG_UPDATE_LOCATION_SHARE and the handler
     * does the work. Once onDestroy has nulled the handler, ticks are dropped.
     */
    private static class UpdateLocShareTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_UPDATE_LOCATION_SHARE);
            }
        }
    }

    /**
     * Navigation clock. startNavTimerTask replaces it at each start, and NavTimerTask cancels it
     * when navigation ends.
     */
    private Timer timerNav;
    /**
     * Whole seconds counted by NavTimerTask, shown on the finish card as elapsed time.
     */
    private int countTime = 0;
    private Timer timerCenterLock;
    /**
     * Seconds left before the map re-locks in status 5. MyHandler counts it down and
     * startCenterLockTimerTask resets it.
     */
    private int countTimeCenterLock = 5;
    private Timer timerNavSimu;
    private Timer timerUpdateLocShare;
    /**
     * Search results from the search screen (or from voice search), reordered by distance in
     * onActivityResult and indexed by searchResultCheckPosition.
     */
    ArrayList<LocationRegionData> searchResult;
    int searchResultCheckPosition;
    /**
     * Group ids used in the last 24 hours, from query24hGroupSuccess. createGroupId draws again
     * until its id is not in this list.
     */
    private List<String> groupIds = new ArrayList<>();
    /**
     * Builds the confirm-parking dialog, created once and reused. The left button records the car
     * at the current spot only with a valid fix and otherwise shows a no-location toast; the right
     * button just closes the dialog.
     */
    private void newCenterDialog() {
        confirmStopCar = new CenterDialog(context, getString(R.string.ipsmap_dialog_content_stop_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLocationFix()) {
                    // Resolves the region name for the record. The coordinates come from the live
                    // fix, not the region centre.
                    LocationRegionData location = getLocationRegionData();
                    isUploadStopCarDataing = true;
                    confirmStopCar.dismiss();
                    stopCar(location);
                } else {
                    T.showShort(R.string.ipsmap_toast_fail_location);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmStopCar.dismiss();
            }
        });

    }
    /**
     * Names the spot the user is standing in for a parking record. It walks the regions the engine
     * reports the user inside and takes the first whose type is not parking, freedom, boundary or
     * lock; regions with a null type qualify.
     */
    private LocationRegionData getLocationRegionData() {
        LocationRegionData carLocationRegionData = new LocationRegionData();
        List<LocationRegion> currentInLocRegions = sails.getCurrentInRegions();
        for (int i = 0; i < currentInLocRegions.size(); i++) {
            LocationRegion locationRegion = currentInLocRegions.get(i);
            String type = locationRegion.type;
            // Regions of these types are skipped. The null-type branch and the other-type branch
            // below fill the record in the same way and return at once.
            if ((type != null) && (type.equals( "parking") || type.equals( "parking")||type.equals("freedom")||type.equals("boundary")||type.equals("lock"))) {
                continue;
            } else if (type == null) {
                L.e("ssss", getString(R.string.ipsmap_near_regsion) + locationRegion.updatedLength + "" + locationRegion.label);
                carLocationRegionData.setName(locationRegion.label);
                carLocationRegionData.setFloorName(locationRegion.getFloorName());
                carLocationRegionData.setLatitude(sails.getLatitude());
                carLocationRegionData.setLongitude(sails.getLongitude());
                return carLocationRegionData;
            } else {
                L.e("ssss", getString(R.string.ipsmap_near_regsion) + locationRegion.updatedLength + "" + locationRegion.label);
                carLocationRegionData.setName(locationRegion.label);
                carLocationRegionData.setFloorName(locationRegion.getFloorName());
                carLocationRegionData.setLatitude(sails.getLatitude());
                carLocationRegionData.setLongitude(sails.getLongitude());
                return carLocationRegionData;
            }
        }
        // If nothing qualified, the floor name is still empty, and the nearest region on the
        // current floor by walking distance is used instead.
        if (TextUtils.isEmpty(carLocationRegionData.getFloorName())) {
            carLocationRegionData = getNearLocationRegionData();
        }
        return carLocationRegionData;
    }

    /**
     * Uses the same type filter as getLocationRegionData, but over every region on the engine's
     * current floor, sorted by path length from the user. The first region that passes is
     * therefore the closest reachable one; if none passes, an empty record is returned.
     */
    private LocationRegionData getNearLocationRegionData() {
        LocationRegionData carLocationRegionData = new LocationRegionData();
        List<LocationRegion> locationRegions = sails.getLocationRegionList(sails.getFloor());
        locationRegions = sails.sortLocationRegionsByPathLength(locationRegions);
        for (int i = 0; i < locationRegions.size(); i++) {
            LocationRegion locationRegion = locationRegions.get(i);
            String type = locationRegion.type;
            if ((type != null) && (type.equals( "parking")||type.equals("freedom")||type.equals("boundary")||type.equals("lock"))) {
                continue;
            } else if (type == null) {
                L.e("ssss", getString(R.string.ipsmap_near_regsion) + locationRegion.updatedLength + "" + locationRegion.label);
                carLocationRegionData.setName(locationRegion.label);
                carLocationRegionData.setFloorName(locationRegion.getFloorName());
                carLocationRegionData.setLatitude(sails.getLatitude());
                carLocationRegionData.setLongitude(sails.getLongitude());
                return carLocationRegionData;
            } else {
                L.e("ssss", getString(R.string.ipsmap_near_regsion) + locationRegion.updatedLength + "" + locationRegion.label);
                carLocationRegionData.setName(locationRegion.label);
                carLocationRegionData.setFloorName(locationRegion.getFloorName());
                carLocationRegionData.setLatitude(sails.getLatitude());
                carLocationRegionData.setLongitude(sails.getLongitude());
                return carLocationRegionData;
            }
        }
        return carLocationRegionData;
    }

    /**
     * Builds the find-car dialog for a saved record. Confirming turns the saved position into a
     * one-item target list, marks the find-car flow and goes straight to route preview (status 3).
     * The other button deletes the record.
     */
    private void findCar(final CarCheckData carCheckData) {
        findCarCenterDialog = new FindCarCenterDialog(context, carCheckData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carCheckData != null) {
                    List<LocationRegion> locationRegions = new ArrayList<>();
                    // A zero latitude or longitude means no position was saved. The list then
                    // stays empty, and initTargetLocationRegion shows its cannot-find toast and
                    // sets no target.
                    if (carCheckData.getLongitude() == 0 || carCheckData.getLatitude() == 0) {
                        L.e("ddd", "location == null");
                    } else {
                        locationRegions.add(new LocationRegion(getString(R.string.ipsmap_car_location), carCheckData.getLongitude(), carCheckData.getLatitude(), carCheckData.getFloor(), sails));
                    }
                    // Set before the status change so that showPathRoute, which status 3 runs,
                    // already leaves out the target pin (the car pin marks the spot).
                    flagIsFindCaring = true;
                    initTargetLocationRegion(locationRegions, false);
                    navStatus = 3;
                    updateNavStatus();
                    showRlBottomAnimation();
                    findCarCenterDialog.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStopCarData();

            }
        });
    }

    /**
     * Forgets the parked car. It clears the in-memory record, stores an empty string for this
     * project in preferences, then reloads, which switches the button back to stop-car.
     * findCarCenterDialog is dismissed here, so findCar must have built it first.
     */
    private void clearStopCarData() {
        if (carCheckDatas != null) {
            carCheckDatas.clear();
            SpUtils.setCarCheckDatas(context, "", super.project.getObjectId());
            findCarCenterDialog.dismiss();
            queryCarMessage();
        } else {
            T.showShort(getString(R.string.ipsmap_query_error));
        }

    }

    /**
     * Builds the parking-done dialog showing the region name and the engine's current floor. Its
     * left button re-records the car at the current fix when there is one; its right button does
     * nothing.
     */
    private StopCarCenterDialog stopCarDialog(final LocationRegionData locationRegionData) {
        stopCarCenterDialog = new StopCarCenterDialog(context, locationRegionData.getName(), sails.getFloor(), "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLocationFix()) {
                            updateCarMessage(getLocationRegionData());
                        } else {
                            T.showShort(getString(R.string.ipsmap_update_car_error));
                        }
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return stopCarCenterDialog;
    }

    /**
     * Re-records the car. With a fix it saves a new record and reloads it, which redraws the car
     * pin and buttons; if the parking dialog exists, its floor, region, time and title are
     * refreshed first. Without a fix only a log line is written.
     */
    private void updateCarMessage(LocationRegionData locationRegionData) {
        if (isLocationFix()) {
            if (stopCarCenterDialog != null) {
                stopCarCenterDialog.setCarFloor(sails.getFloor());
                stopCarCenterDialog.setCarRegion(locationRegionData.getName());
                stopCarCenterDialog.updateTime();
                stopCarCenterDialog.setTitle(getString(R.string.ipsmap_update_sucess));
                storeCarMessage(locationRegionData);
                T.showLong(getString(R.string.ipsmap_update_car_sucess));
                queryCarMessage();
            } else {
                storeCarMessage(locationRegionData);
                T.showLong(R.string.ipsmap_update_car_sucess);
                queryCarMessage();
            }
        } else {
            L.e("lll", getString(R.string.ipsmap_no_location));
        }
    }

    /**
     * First parking: builds the dialog, saves the record, fills the dialog from the engine floor
     * and the given region, then reloads so the button switches to find-car before the dialog
     * appears.
     */
    private void stopCar(LocationRegionData locationRegionData) {
        stopCarCenterDialog = stopCarDialog(locationRegionData);
        storeCarMessage(locationRegionData);
        stopCarCenterDialog.setCarFloor(sails.getFloor());
        stopCarCenterDialog.setCarRegion(locationRegionData.getName());
        stopCarCenterDialog.updateTime();
        stopCarCenterDialog.setTitle(getString(R.string.ipsmap_update_sucess));
        queryCarMessage();
        stopCarCenterDialog.show();

    }


    /**
     * Ticks every 100 ms during a simulated walk (see startNavSimuTimerTask); each tick lets the
     * handler advance the simulated position by one node.
     */
    private static class NavSimuTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_NAV_SIMU);
            }
        }
    }

    /**
     * Ticks once a second after the user pans the map during navigation; the handler counts down
     * from countTimeCenterLock and then restores status 4.
     */
    private static class CenterLockTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_CENTER_LOCK);
            }
        }
    }

    /**
     * Counts seconds of navigation into countTime. It runs on the Timer thread and cancels its own
     * timer once navStatus reads 6 (arrived) or 0 (left).
     */
    private class NavTimerTask extends TimerTask {

        @Override
        public void run() {
            countTime++;
            // 导航结束或空闲时停止计时
            if (navStatus == 6) {
                timerNav.cancel();
            } else if (navStatus == 0) {
                timerNav.cancel();
            }
        }
    }

    /**
     * Saves the rating from the finish card as a Parse FeedBack row. The row carries comments,
     * content, start and target names, a simulation flag (true when navMode is 0) and a pointer to
     * the project's MappingProject row. The save runs in the background; with isExit true, no
     * result toast is shown.
     */
    private void updateFeedBack(final boolean isExit) {
        FeedBack feedBack = new FeedBack();
        feedBack.put("score", navFinishBottomDialog.getScore());
        feedBack.put("comments", navFinishBottomDialog.getComments());
        feedBack.put("content", navFinishBottomDialog.getContent());
        feedBack.put("startName", navFinishTopDialog.getStartRegion());
        feedBack.put("targetName", navFinishTopDialog.getTargetRegion());
        feedBack.put("isSimulation", navMode == 0);
        ParseObject projectPointer = ParseObject.createWithoutData("MappingProject", super.project.getObjectId());
        feedBack.put("project", projectPointer);
        feedBack.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (!isExit) {
                    if (e == null) {
                        T.showShort(getString(R.string.ipsmap_upload_feedback_sucess));
                    } else {
                        T.showShort(getString(R.string.ipsmap_upload_feedback_error));
                    }
                }
            }
        });
    }

    /**
     * 当前定位是否有效
     */
    private boolean isLocationFix() {
        // A fix counts only if the engine exists, reports a fix, and the fixed point lies inside
        // the loaded map. A position outside the map therefore behaves as no fix everywhere this
        // check is used.
        return sails != null && sails.isLocationFix() && sailsMapView.isInMap(new GeoPoint(sails.getLatitude(), sails.getLongitude()));
    }

    /**
     * 创建一个小组的新用户
     */
    private void createUserInGroup(final String groupId, final String userEmail, final boolean isManager) {
        // Adds this device to a share group as a new Parse LocationShare row. Without a fix, the
        // floor is "1" and no location field is written. On a successful save the group is queried
        // with the dialog enabled, and queryMyGroupSuccess then builds the share panel.
        String floor = "1";
        ParseGeoPoint point = null;
        ParseObject projectPointer = ParseObject.createWithoutData("MappingProject", super.project.getObjectId());
        final LocationShare locationShare = new LocationShare();
        if (isLocationFix()) {
            point = new ParseGeoPoint(sails.getLatitude(), sails.getLongitude());
            floor = sails.getFloor();
            locationShare.put("location", point);
        }
        locationShare.put("floor", floor);
        locationShare.put("deviceId", IpsUtils.getDeviceID());
        locationShare.put("userName", userEmail);
        locationShare.put("groupId", groupId);
        locationShare.put("project", projectPointer);
        locationShare.put("owner", isManager);


        locationShare.saveInBackground(e -> {
            if (e != null) {
                e.printStackTrace();
                T.showShort(e.toString());
            } else {
                // The group creator also gets the share button, but only when the host app has
                // registered a share listener.
                if (isManager) {
                    presenter.queryMyGroup(project.getObjectId(), groupId, true);
                    if (IpsMapSDK.getShareToWechatListener() != null) {
                        ivShare.setVisibility(View.VISIBLE);
                    }
                } else {
                    presenter.queryMyGroup(project.getObjectId(), groupId, true);
                }

            }
        });

    }

    /*******************定时器********************************/
    private void startNavTimerTask() {
        // The first tick comes after one second, so countTime equals the whole seconds spent
        // navigating.
        countTime = 0;
        timerNav = new Timer();
        timerNav.schedule(new NavTimerTask(), 1000, 1000);
    }

    private void startCenterLockTimerTask() {
        // Cancelling first means a pan during a running countdown restarts it from 5 instead of
        // leaving two timers running.
        cancelCenterLockTimerTask();
        countTimeCenterLock = 5;
        timerCenterLock = new Timer();
        // The first tick after 100 ms shows "5" almost at once. Ticks then follow each second: 5,
        // 4, 3, 2, 1, and at the sixth tick the count is 0 and the map re-locks, about five
        // seconds after the pan.
        timerCenterLock.schedule(new CenterLockTimerTask(), 100, 1000);
    }

    private void cancelCenterLockTimerTask() {
        if (timerCenterLock != null) {
            timerCenterLock.cancel();
        }
    }

    private void startNavSimuTimerTask() {
        // The old timer is cancelled so a restarted simulation does not tick twice as fast.
        if (timerNavSimu != null) {
            timerNavSimu.cancel();
        }
        timerNavSimu = new Timer();
        // Each tick moves one node, so the simulated walker advances ten nodes per second.
        timerNavSimu.schedule(new NavSimuTimerTask(), 100, 100);
    }

    /**
     * 开启定时更新位置分享
     */
    private void startUpdateLocShareTimerTask() {
        // A fresh Timer and task on each call. onDestroy cancels both, and MyHandler cancels the
        // timer once sharing has stopped.
        timerUpdateLocShare = new Timer();
        updateLocShareTimerTask = new UpdateLocShareTimerTask();
        // 5s 延迟 5s 重复执行一次
        timerUpdateLocShare.schedule(updateLocShareTimerTask, 5000, 5000);
    }


    /**
     * Creates the engine and the map view and registers every engine and map callback used by the
     * screen. The callbacks read and change activity fields directly and stay registered until
     * onDestroy sets them to null. permissionGranted calls this before loadCloudBuilding, which
     * needs sails.
     */
    private void initSails() {
        // set sails
        sails = new SAILS(IpsMapSDK.context);
        // The search screen shows floor descriptions from this engine.
        DataHolder.getInstance().setSails(sails);
        // Server the engine loads cloud buildings from; it must be set before loadCloudBuilding
        // runs.
        sails.setServerURL("https://cloud.indoor-maps.example");
        LocationRegion.FONT_LANGUAGE = 0;
        sailsMapView = new SAILSMapView(IpsMapSDK.context);
        sailsMapView.setSAILSEngine(sails);
        // Map assets are kept in a folder on external storage, which is why initData asks for
        // write-storage permission before this runs.
        sailsMapView.setOutsourcingPath(new File(Environment.getExternalStorageDirectory(), "ecsgroup").toString());

        // The map view lives inside flMap, which onDestroy empties.
        flMap.addView(sailsMapView);

        sails.setSignalStatusChangeCallback(new SAILS.SignalStatusChangeCallback() {
            @Override
            public void onStatusChange(SAILS.SignalStatus status) {

                // Signal quality goes to the navigation header only during real navigation
                // (navMode 1) in status 4 or 5.
                if (navStatus == 4 || navStatus == 5) {
                    if (navTopDialog != null && navMode == 1) {
                        navTopDialog.setSignal(status);
                    }
                }
                // Stored so the delayed first-fix hint can show the banner for the latest status
                // when it hides.
                sailsSignalStatus = status;


                L.e("ddd", "---onStatusChange----");
                showSignalStrength(status);
            }
        });

        // While navigating, any zoom change is recorded as the user's choice. Example with a
        // navigation zoom of 20: pinching to 18.5 stores 18.5, which matches neither 20 nor 19, so
        // the automatic zoom in onTotalDistanceRefresh stops adjusting until status 0 resets the
        // value.
        sailsMapView.setOnZoomChangedListener(zoom -> {
            // while navigating, remember the zoom level the user chose
            if (navStatus == 4 || navStatus == 5) {
                userNavigatingZoom = getZoomLevel();
            }

            showScaleAnimation(lockmode);
            sailsMapView.getMapViewPosition().getZoomLevel();
        });

        // A failed Bluetooth scan shows the restart dialog only while idle, so navigation and
        // preview are not interrupted.
        sails.setBLEScanFailCallback(code -> {
            if (navStatus == 0) {
                scanfBluetoothDialog.show(flMap, navStatus);
            }
        });


        // Called on each engine position update. It handles building-change hints, the periodic
        // parking check, floor following in lock mode and everything tied to the first valid fix.
        sails.setOnLocationChangeEventListener(new SAILS.OnLocationChangeEventListener() {

            private LocationRegion lastBuildingRegion;
            private int count;


            @Override
            public void OnLocationChange() {

                // location fix
                if (isLocationFix()) {
                    LocationRegion locationRegion = sails.getCurrentInBuildingName();
                    // On the first fix the floor banner is shown once a building is known. After
                    // that, it shows only when the building label changes or a building appears
                    // for the first time.
                    if (isFirstLocationFix && locationRegion != null) {
                        showFloorChangeAnimation();
                    } else {
                        if (lastBuildingRegion != null && locationRegion != null && !lastBuildingRegion.label.equals(locationRegion.label) || lastBuildingRegion == null && locationRegion != null) {
                            showFloorChangeAnimation();
                        }

                    }

                    // A null region never clears lastBuildingRegion, so losing the region and then
                    // getting the same building back plays no animation.
                    if (locationRegion != null) {
                        lastBuildingRegion = locationRegion;
                    }

                    // check the parking state every 29 location updates
                    scanCarCheckTime++;
                    // The parking check runs on every 29th valid update rather than on each one.
                    if (scanCarCheckTime == 29) {
                        scanCarCheckTime = 0;
                        // The else branch below is reached only when no car is parked, no record
                        // is finished, the screen is idle and no group is sharing. In every other
                        // case, the find-car button and car pin are shown only for an unfinished
                        // stored record while idle and not sharing.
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
                            // A non-null parking region at the current position is what makes the
                            // stop-car button appear.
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

                // In lock mode the map follows the user across floors: when the engine floor
                // differs from the shown floor, the user's floor is loaded and the zoom reset to
                // the navigation zoom.
                if (sailsMapView.isCenterLock() && isLocationFix()) {
                    String currentBrowseFloorName = sailsMapView.getCurrentBrowseFloorName();
                    if (!sails.getFloor().equals(currentBrowseFloorName)) {
                        sailsMapView.loadCurrentLocationFloorMap();
                        sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(project.getNavigationZoom() + ""));

                    }
                }

                if (isLocationFix()) {
                    // in this building
                    boolean inMap = sailsMapView.isInMap(new GeoPoint(sails.getLatitude(), sails.getLongitude()));
                    if (inMap != isInThisMap) {
                        isInThisMap = inMap;
                    }

                    if (!hasHadLocationFix){
                        hasHadLocationFix = true;
                    }

                    // first location fix
                    if (isFirstLocationFix) {
                        // The first fix puts the map into follow mode (locked on the position and
                        // turned with the phone heading) unless it is already locked.
                        if (!sailsMapView.isCenterLock()) {
                            sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);
                        }
                        sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(project.getNavigationZoom() + ""));
                        // The wheel exists only for buildings with more than one floor, so it is
                        // moved to the user's floor only then.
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
                        // The my-location card exists only when the host app has registered a
                        // share listener. It is built once and never in simulation (navMode 0).
                        if (IpsMapSDK.getShareToWechatListener() != null) {
                            loc = loc + IpsUtils.getFloorDescription(sails, sails.getFloor());
                            if (myLocationDialog == null) {
                                if (navMode != 0) {
                                    // The left button shares the current position as a link whose
                                    // query carries the map id, a title, the floor, latitude,
                                    // longitude, app name, package name and the app scheme.
                                    // Closing the share dialog returns to idle.
                                    myLocationDialog = new MyLocationDialog(context, findViewById(R.id.ll_my_loc), loc, (View view) -> {
                                        if (!isLocationFix()) {
                                            T.showShort(R.string.ipsmap_not_in_this_building);
                                            return;
                                        }

                                        myLocationDialog.dismiss();
                                        showRlBottomAnimation();
                                        String title = getString(R.string.ipsmap_firend_lcoation);
                                        String floorInfo = project.getName() + "(" + IpsUtils.getFloorDescription(sails, sails.getFloor()) + ")";
                                        String link = "https://share.indoor-maps.example/share?map_id=" + project.getObjectId() + "&loc_name=" + title + "&loc_floor=" + sails.getFloor() + "&lat=" + sails.getLatitude() + "&lng=" + sails.getLongitude() + "&app_name=" + Constants.getAppName(context) + "&pkg_name=" + getPackageName() + "&scheme=" + IpsLocationSDK.app.getScheme();
                                        shareDialog = new ShareDialog(context, link, title, floorInfo, null, "myLocation", view1 ->{
                                            navStatus = 0;
                                            updateNavStatus();
                                        });
                                        shareDialog.show(flMap);
                                        // The bottom bar is lifted by the share dialog's height so
                                        // its buttons stay above the dialog.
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


                                    // When the card is dragged to expanded or collapsed, the
                                    // bottom bar follows its new height.
                                    myLocationDialog.setBottomSheetSlideListener(newState -> {
                                        if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                                            showRlBottomAnimation();
                                        }
                                    });
                                }
                            }

                            // The card is shown only while idle and not sharing.
                            if (navStatus == 0 && !isLocationSharing) {
                                showMyLocDialog(true);
                            }

                        }

                        // A route preview opened before the first fix has its start settled here.
                        // If the start is some other named region, the user is asked whether to
                        // switch to my location; if no start is set, my location is used at once;
                        // otherwise the start field is kept as it is.
                        if (navStatus == 3) { // pathRouting select
                            String startRegion = navPreBottomDialog.getStartRegion();
                            // The start field names a different place, so confirmation is asked
                            // before replacing it.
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
                                // Navigation stays enabled only when the existing start already
                                // reads as my location.
                                navPreBottomDialog.setBtnNavEnable(getString(R.string.ipsmap_my_location).equals(startRegion));
                                navPreBottomDialog.setStartRegion(startRegion);
                                navPreBottomDialog.setStartBuilding(getBuildingName(IpsMapActivity.this.startRegion));
                            }
                        }

                        // When the user's floor is not the one on screen and the last search type
                        // is still the default, the real navigation mode is restored and reapplied
                        // (2 for WiFi projects, otherwise 1).
                        if (navMode != 0) {
                            if (!sails.getFloor().equals(sailsMapView.getCurrentBrowseFloorName())) {
                                if (requestType == RESULT_SELECT_MY_LOCATION) {
                                    navMode = 1;
                                    if (project != null && project.isWiFi()) {
                                        navMode = 2;
                                    }
                                    updateNavMode();
                                }
                            }
                        }
                        // The no-fix hint is hidden and the first fix is marked as handled, so
                        // this whole block runs once per reset of isFirstLocationFix.
                        llSignalStrength.setVisibility(View.GONE);

                        isFirstLocationFix = false;
                    }

                } else {
                    // not location fix
                    // briefly show the no-fix hint
                    if (!isLocationFix() && isFirstLocationFix) {
                        if (rlSignalStrength.getVisibility() == View.GONE && llSignalStrength.getVisibility() == View.GONE) {
                            if (mHandler != null) {
                                llSignalStrength.setVisibility(View.VISIBLE);
                                // When the 10 seconds end, the hint hides, the first-fix stage
                                // ends without a fix, and the signal banner takes over using the
                                // latest engine status.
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
            // The engine reports that the user changed floors. The UI work is posted with
            // runOnUiThread.
            L.e("change", "sails.setOnFloorChangeListener");
            runOnUiThread(() -> {
                // The my-location card text is rebuilt as building plus floor description,
                // followed by the overlay refresh for the new floor.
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
                // Idle or region view: the car pin is redrawn, since it is drawn only on the floor
                // where the car stands.
                if (navStatus == 0 || navStatus == 1) {
                    showCarMarker();
                }
                // While navigating, the elevator photo is hidden. In real navigation the routing
                // handler is enabled again and the zoom reset to the navigation zoom, so guidance
                // continues on the new floor.
                if (navStatus == 4 || navStatus == 5) {
                    navTopDialog.setElevatorVisible(false);
                    if (navMode != 0) {
                        if (pathRoutingManager != null) {
                            pathRoutingManager.enableHandler();
                        }
                        sailsMapView.setAnimationToZoom(Float.parseFloat(project.getNavigationZoom() + ""));
                    }
                }
                // In lock mode the wheel and floor banner follow the engine floor. This is skipped
                // during the first-fix stage, which shows them itself.
                if (sailsMapView.isCenterLock() && !isFirstLocationFix) {
                    wheelPicker.setSelectedItemPosition(getPositionByFloorName(sails.getFloor()));
                    showFloorChangeAnimation();
                }


            });
        });

        // map click
        sailsMapView.setOnMapClickListener(new SAILSMapView.OnMapClickListener() {
            @Override
            public boolean onClick(int x, int y) {
                // Taps are turned into offsets from the view centre for the marker hit tests. For
                // example, a tap at (600, 900) on a 1080 x 1920 view gives dx = 60 and dy = -60.
                int dx = x - sailsMapView.getWidth() / 2;
                int dy = y - sailsMapView.getHeight() / 2;

                sailsMapView.getCurrentBrowseFloorName();

                // The translucent self marker on another floor acts as a button that toggles the
                // lock mode (see onClickChangeMode).
                if (virtualMarker != null && virtualMarker.isInMarker(dx, dy)) {
                    onClickChangeMode();
                    return true;
                }
                // Markers and route entries are matched by index, so the hit test runs only when
                // both lists have the same size.
                if (currentFloorFirstData != null && switchMarkerFirstList != null && currentFloorFirstData.size() == switchMarkerFirstList.size()) {
                    int index = 0;
                    while (index < currentFloorFirstData.size()) {
                        NavigationData navigationData = currentFloorFirstData.get(index);
                        if (navigationData != null && navigationData.getPreFloor() != null) {
                            Marker marker = switchMarkerFirstList.get(index);
                            if (marker.isInMarker(dx, dy)) {
                                L.e("ddd", "marker First");
                                wheelPicker.setSelectedItemPosition(getPositionByFloorName(navigationData.getPreFloor()));
                                sailsMapView.loadFloorMap(navigationData.getPreFloor());
                                // The switch to the previous floor is given 500 ms before the
                                // route on it is fitted into view. The right padding is the screen
                                // width minus 240 dp; for example, a 1080 px screen at density 3
                                // gives 1080 - 720 = 360 px.
                                new Handler().postDelayed(() -> {
                                    sailsMapView.setMode(SAILSMapView.GENERAL);
                                    int padding = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 240);
                                    sailsMapView.autoSetMapZoomAndView(pathRoutingManager.getCurrentFloorRoutingPathNodes(), padding);
                                    sailsMapView.setRotationAngle((float) project.getAngle());
                                }, 500);
                                return true;
                            }
                        }
                        index++;
                    }
                }
                // Same handling for markers that lead on to the next floor of the route.
                if (currentFloorLastData != null && switchMarkerLastList != null && currentFloorLastData.size() == switchMarkerLastList.size()) {
                    int index = 0;
                    while (index < currentFloorLastData.size()) {
                        NavigationData navigationData = currentFloorLastData.get(index);
                        if (navigationData != null && navigationData.getToFloor() != null) {
                            Marker marker = switchMarkerLastList.get(index);
                            if (marker.isInMarker(dx, dy)) {
                                L.e("ddd", "marker last");
                                wheelPicker.setSelectedItemPosition(getPositionByFloorName(navigationData.getToFloor()));
                                sailsMapView.loadFloorMap(navigationData.getToFloor());
                                new Handler().postDelayed(() -> {
                                    sailsMapView.setMode(SAILSMapView.GENERAL);
                                    int padding = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 240);
                                    sailsMapView.autoSetMapZoomAndView(pathRoutingManager.getCurrentFloorRoutingPathNodes(), padding);
                                    sailsMapView.setRotationAngle((float) project.getAngle());
                                }, 500);
                                return true;
                            }
                        }
                        index++;
                    }
                }
                // Returning false leaves the tap to other listeners, such as region clicks.
                return false;
            }
        });


        // Projects flagged with no direction use an arrow icon that does not show heading.
        if (project != null) {
            if (project.isNoDirection()) {
                sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_arrow_temp, R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
            } else {
                sailsMapView.setLocationMarker(R.drawable.ipsmap_loc_point_arrow, R.drawable.ipsmap_loc_point_arrow, null, 75);
            }
        }
        // mode change
        sailsMapView.setOnModeChangedListener(lockmode -> {
            // The map reports its mode as a bitmask: locked and following heading, locked only, or
            // free. Each case picks the position icon and the lock button image, and moving
            // between 4 and 5 is tracked here.
            IpsMapActivity.this.lockmode = lockmode;
            showScaleAnimation(lockmode);
            if ((lockmode & SAILSMapView.LOCATION_CENTER_LOCK) == SAILSMapView.LOCATION_CENTER_LOCK && (lockmode & SAILSMapView.FOLLOW_PHONE_HEADING) == SAILSMapView.FOLLOW_PHONE_HEADING) {
                // Outside navigation, the follow mode uses the sector icon, which shows heading;
                // navigation keeps the icon set by updateNavStatus.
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
                // Re-locking while in status 5 cancels the countdown and returns to status 4 at
                // once.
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
                    // The wheel is moved only when it exists (more than one floor).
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
                // In free mode the plain arrow is restored only when the user's own floor is on
                // screen.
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
                // Unlocking during navigation moves to status 5 without calling updateNavStatus.
                // The move listener then starts the re-lock countdown on the next pan.
                if (navStatus == 4) {
                    navStatus = 5;
                }
            }
        });


        sailsMapView.setOnFloorChangedListener(new SAILSMapView.OnFloorChangedListener() {
            @Override
            public void onFloorChangedBefore(String floorName) {
                L.e("change", "s =" + floorName);
            }

            @Override
            public void onFloorChangedAfter(String floorName) {
                // Fires after any floor load, whether picked on the wheel or loaded by code.
                // currentViewFloor is set from here, and other methods compare it with the engine
                // floor.
                wheelPicker.setSelectedItemPosition(getPositionByFloorName(floorName));
                L.e("change", "sails.onFloorChangedAfter");
                currentViewFloor = floorName;
                showMyLocationChangeAnimation();
                if (navStatus == 0 || navStatus == 1) {
                    showCarMarker();
                }
                // During preview or navigation, start, target and switch markers are rebuilt for
                // the new floor after 500 ms, once the floor has loaded. Without both endpoints
                // there is nothing to draw.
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
            // The compass icon turns with the map rotation.
            float angle = sailsMapView.getRotationAngle();
            ivCompass.setRotation(angle);
        });


        // A tap on empty map first closes an open share dialog; otherwise, in status 1, it acts as
        // back and returns to idle.
        sailsMapView.setOnClickNothingListener(() -> {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
                return;
            }

            if (navStatus == 1) {
                onBackPressed();
            }
        });

        sailsMapView.setOnRegionClickListener(locationRegions -> {
            // During find-car, region taps are refused so the car target cannot be replaced.
            if (flagIsFindCaring) {
                T.showShort(getString(R.string.ipsmap_toast_canot_click));
                return;
            }
            if (locationRegions == null || locationRegions.isEmpty()) {
                return;
            }

            // Regions carrying the fixed label compared here are dropped. Removal goes through the
            // iterator so the list can be changed while it is walked.
            for (Iterator<LocationRegion> it = locationRegions.iterator(); it.hasNext(); ) {
                LocationRegion locationRegion = it.next();
                if ("建筑外框".equals(locationRegion.label)) {
                    it.remove();
                }
            }

            if (locationRegions.isEmpty()) {
                return;
            }

            LocationRegion locationRegion = locationRegions.get(0);
            double centerLatitude = locationRegion.getCenterLatitude();
            double centerLongitude = locationRegion.getCenterLongitude();

            // A tap on the centre of a floor-switch marker also reaches this listener. It is
            // ignored here because the map click listener handles those taps.
            if (switchMarkerLast != null && switchMarkerFirst != null) {
                GeoPoint lastSwitchPoint = switchMarkerLast.getGeoPoint();
                GeoPoint firstSwitchPoint = switchMarkerFirst.getGeoPoint();

                if (lastSwitchPoint.latitude == centerLatitude && lastSwitchPoint.longitude == centerLongitude) {
                    return;
                }

                if (firstSwitchPoint.latitude == centerLatitude && firstSwitchPoint.longitude == centerLongitude) {
                    return;
                }
            }

            if (locationRegions.size() > 0) {
                // Idle or region view: the tapped region becomes the target and its card is shown
                // (status 1).
                if (!isLocationSharing && (navStatus == 0 || navStatus == 1)) {
                    sailsMapView.setMode(SAILSMapView.GENERAL);
                    targetRegionFrom = "Region Click";
                    initTargetLocationRegion(locationRegions, false);
                    navStatus = 1;
                    updateNavStatus();
                } else if (!isLocationSharing && navStatus == 3) {
                    // In preview, tapping the current target or start again does nothing. The
                    // check is by object identity.
                    if (locationRegions.get(0) == targetRegion || startRegion != null && locationRegions.get(0) == startRegion) {

                        return;
                    }

                    String targetName;
                    if (!TextUtils.isEmpty(locationRegion.getName())) {
                        targetName = locationRegion.getName();
                    } else {
                        targetName = getString(R.string.ipsmap_this_location);
                    }

                    // The dialog offers two choices: the left button makes the tapped region the
                    // start and re-routes; the right button makes it the new target.
                    ConfirmCenterDialog confrimCenterDialog = new ConfirmCenterDialog(context,null,null,"要将'"+targetName+"'设为");
                    confrimCenterDialog.setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            swtichFloorNumberOverlayItems.clear();
                            overlayItems.clear();
                            setStartLocationRegionMarker(locationRegions.get(0));
                            showPathRoute();
                            navPreBottomDialog.setStartFloor(getRegionFloorDescription(startRegion));
                            // Navigation can start only from my location, so the button is enabled
                            // only when the start carries that name.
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
                            swtichFloorNumberOverlayItems.clear();
                            overlayItems.clear();
                            markerManager.clear();

                            initTargetLocationRegion(locationRegions, false);
                            // If one endpoint is still missing, the wheel just moves to the
                            // target's floor. Otherwise the route is recomputed and the wheel
                            // shows the start floor.
                            if (targetRegion == null || startRegion == null) {
                                wheelPicker.setSelectedItemPosition(getPositionByFloorName(getRegionFloorName(targetRegion)));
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

        flMap.post(() -> {
            // Registered once the map frame has been laid out, because the calibration dialog is
            // anchored to flMap.
            sails.setMagneticCalibrationCallback(new SAILS.NeedMagneticCalibrationCallback() {
                @Override
                public void onNeedCalibration(int accuracy) {
                    // Calibration prompts appear only while idle, and only when the host app
                    // enabled the compass view.
                    if (navStatus == 0) {
                        if (IpsMapSDK.showVerifyCompassView) {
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


        // Any pan refreshes the scale bar. During status 5 it also restarts the five-second
        // re-lock countdown.
        sailsMapView.setOnMoveListener((moveX, moveY) -> {
            showScaleAnimation(lockmode);
            if (navStatus == 5) {
                // centerlock timer task;
                startCenterLockTimerTask();
            }
        });


    }

    //检测信号强度
    private void showSignalStrength(SAILS.SignalStatus signalStatus) {

        // Once the user has closed the banner, it stays hidden for the rest of this screen.
        if (!isShowSignalStrength) {
            return;
        }

        // A strong beacon signal hides the banner. The text is still set, so the next weak status
        // shows the right words.
        if (signalStatus == SAILS.SignalStatus.STRONG_BEACON_SIGNAL) {

            rlSignalStrength.setVisibility(View.GONE);
            tvSignalStrength.setText(R.string.ipsmap_signal_weak);

        } else if (signalStatus == SAILS.SignalStatus.WEAK_BEACON_SIGNAL) {

            // The weak-signal banner appears only while the first-fix hint is hidden, so the two
            // never stack.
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

            // Outside the map with no beacons, or with no status at all, the no-signal text is
            // used instead of the weak text.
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

        // Redraws the car pin. The overlay is removed first so repeated calls never stack it. It
        // is added back only on the floor being viewed, outside sharing, and for a record with
        // non-zero coordinates.
        String carFloor = carCheckDatas.getFloor();
        myCarLocationOverlayItems.clear();
        if (sailsMapView.getDynamicOverlays().contains(myCarLocationOverlay)) {
            sailsMapView.getDynamicOverlays().remove(myCarLocationOverlay);
        }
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
        // Rebuilds the route pins for the floor on screen: the start pin if the start lies on it,
        // and the target pin unless a car is the target. The floor-switch markers follow, and the
        // pin overlay is removed and added again so the map picks up the new items.
        overlayItems.clear();
        String floorStart = getRegionFloorName(startRegion);
        if (floorStart != null && floorStart.equals(sailsMapView.getCurrentBrowseFloorName())) {
            GeoPoint startPoint = new GeoPoint(startRegion.getCenterLatitude(), startRegion.getCenterLongitude());
            Marker startMakerItem = new Marker(startPoint, Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_start)));
            overlayItems.add(startMakerItem);
        }
        if (targetRegion != null && targetRegion.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
            // The find-car flow leaves out the target pin because the car marks that spot.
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

        if (sailsMapView.getDynamicOverlays().contains(listOverlay)) {
            sailsMapView.getDynamicOverlays().remove(listOverlay);
        }
        sailsMapView.getDynamicOverlays().add(listOverlay);
    }

    /**
     * 加载云端建筑地图
     */
    private void loadCloudBuilding() {

        // A first download shows a dialog created with a maximum of 100, which the progress
        // callback fills. A cached building gets a plain dialog, because the cache loads first.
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

        // The token and building id come from the project row, and initData has already refused
        // projects where either one is empty.
        sails.loadCloudBuilding(token, buildingId, new SAILS.OnLoadStatusCallback() {
            //缓存是否已加载
            boolean hasCached = false;

            @Override
            public void onCacheLoaded() {

                // The cache callback sets the GPS floor layer, then on the UI thread closes the
                // dialog, sets up the map and starts locating. When hasCached is set, the network
                // callback skips this set-up, so it runs once.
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

                // Without a cache, download progress fills the blocking dialog. With a cache, a
                // background refresh fills the thin progress bar instead, unless the screen was
                // opened for a linked target.
                if (!hasCached) {
                    progressDialog.setProgress(percent);
                } else if (hasCached && getIntent().getStringExtra(REQUEST_TARGET_ID) == null) {
                    //如果地图已有缓存,后台自动更新地图则显示进度条
                    IpsMapActivity.this.runOnUiThread(() -> {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(percent);
                    });
                }

                // A finished background refresh hides the bar. A finished first download does the
                // same set-up as the cache path.
                if (finished && hasCached && getIntent().getStringExtra(REQUEST_TARGET_ID) == null) {
                    IpsMapActivity.this.runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                    });
                } else if (finished && !hasCached) {
                    {
                        //地图加载完成后再设置gps楼层
                        sails.setGPSFloorLayer(project.getGpsFloorlayer() + "");
                    }

                    IpsMapActivity.this.runOnUiThread(() -> {
                        progressDialog.dismiss();
                        mapViewInitial();
                        engineLocationProcedure();  //开启定位模块
                    });
                }
            }

            @Override
            public void onNetworkLoadingFailed(final String errorMessage) {

                L.e("dddd", "load map progress 333 hasCached  ");

                L.e("sails", "load map fail");
                // A failed load shows the engine's message and closes the dialog, and the map is
                // left uninitialised.
                IpsMapActivity.this.runOnUiThread(() -> {
                    T.showShort(errorMessage);
                    progressDialog.dismiss();
                });

            }
        });

    }


    //根据模式和状态重置相机跟随UI
    private void reloadStatus() {

        // Puts the screen back to idle through the normal status handling.
        navStatus = 0;

        updateNavStatus();

    }

    private void saveCurrentStatus() {
    }

    //地图初始化相关
    private void mapViewInitial() {
        // With no floors loaded there is nothing to show, and the wheel and routing manager are
        // not created.
        if (sails.getFloorNameList().isEmpty()) {
            return;
        }

        // The project's default floor, zoom and rotation set the first view, and
        // userNavigatingZoom starts at the navigation zoom so automatic zoom is active.
        if (super.project.getFloorName() != null) {
            sailsMapView.loadFloorMap(super.project.getFloorName());
        }

        sailsMapView.setNavigationModeYOffsetHeightRatio(0.22);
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
        String targetId = getIntent().getStringExtra(REQUEST_TARGET_ID);
        // A linked target id is resolved by the presenter, and queryPOIByLinkSuccess then opens
        // the route preview.
        if (!TextUtils.isEmpty(targetId)) {
            ProgressDialog progressDialog = new ProgressDialog(context, getString(R.string.ipsmap_searching), true);
            presenter.queryPOIByLink(super.project.getObjectId(), targetId, progressDialog);
        }

        //加入群组
        String mapId = getIntent().getStringExtra(REQUEST_ID);
        String groupId = getIntent().getStringExtra(REQUEST_SHARE_LOC_GROUP_ID);
        String locName = getIntent().getStringExtra(REQUEST_SHARE_LOC_NAME);
        String locFloor = getIntent().getStringExtra(REQUEST_SHARE_LOC_FLOOR);
        String lat = getIntent().getStringExtra(REQUEST_SHARE_LOC_LAT);
        String lng = getIntent().getStringExtra(REQUEST_SHARE_LOC_LNG);

        // A map id with a group id is an invitation. After the user confirms, the group is looked
        // up and joined in queryGroupInfoSuccess.
        if (!TextUtils.isEmpty(mapId) && !TextUtils.isEmpty(groupId)) {
            new ConfirmDialog(context, getString(R.string.ipsmap_join_group),
                    (dialog, which) -> {
                        presenter.queryGroupInfo(super.project.getObjectId(), groupId);
                        if (myLocationDialog != null) {
                            myLocationDialog.dismiss();
                        }
                        showRlBottomAnimation();
                    }, (dialog, which) -> {
            });

            //对指定地点进行回放位置
        } else if (!TextUtils.isEmpty(mapId) && !TextUtils.isEmpty(locName) && !TextUtils.isEmpty(locFloor) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            // Note the constructor order here: longitude comes before latitude.
            LocationRegionData data = new LocationRegionData(locName, locFloor, Double.parseDouble(lng), Double.parseDouble(lat));
            showSearchResult(data, "target", true);
            regionDialog.setBottomVisible(false);
        }
    }

    /**
     * Builds the floor wheel. Both engine lists are reversed so the top floor comes first; for
     * example names [1, 2, 3] become [3, 2, 1] and wheel position 0 is floor 3. floorNumbers
     * records the same order. Single-floor buildings get no wheel.
     */
    private void initWheelView() {
        List<String> floorDescList = sails.getFloorDescList();
        List<String> floorNameList = sails.getFloorNameList();
        //楼层反转
        Collections.reverse(floorDescList);
        Collections.reverse(floorNameList);
        if (floorDescList.size() > 1 && floorNameList.size() > 1) {

            //存取所有楼层的数据FloorNumber
            for (int i = 0; i < floorDescList.size() && i < floorNameList.size(); i++) {

                Floor floor = new Floor();
                floor.setName(floorNameList.get(i));
                floor.setDescription(floorDescList.get(i));
                floorNumbers.put(i, floor);
            }

            wheelPicker.setVisibility(View.VISIBLE);
            wheelPicker.setData(floorDescList);
            wheelPicker.setSelectedItemPosition(getPositionByFloorName(super.project.getFloorName()));
            wheelPicker.setOnItemSelectedListener((picker, data, position) -> {
                // A wheel pick in preview with a computed route shows that floor's part of the
                // route. In status 2 it filters the search pins by floor. Otherwise it switches
                // floor and keeps the current view.
                String floorName = floorNumbers.get(position).getName();

                if (navStatus == 3 && pathRoutingManager.isRoutingSuccess()) {
                    // Floor names are parsed as integers here, so this path expects numeric names.
                    if (navigationHandler.isCurrentFloorHasRoutePath(Integer.parseInt(floorName))) {
                        sailsMapView.loadFloorMap(floorName);
                        new Handler().postDelayed(() -> {
                            sailsMapView.setMode(SAILSMapView.GENERAL);
                            // After 500 ms the new floor is loaded and its route part is fitted
                            // with the same right padding as elsewhere (screen width minus 240
                            // dp).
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
                    // The wheel item is the floor description, which showSearchResultByFloor
                    // reduces to a floor name.
                    showSearchResultByFloor(data.toString());
                } else {
                    showMapCenter(floorName);
                }
            });
        }
    }

    /**
     * Switches floors while keeping what the user sees: the zoom, rotation and centre of the
     * current view are carried over. If there is no usable centre yet (null or a zero coordinate),
     * the project defaults are used instead.
     */
    private void showMapCenter(String floorName) {
        GeoPoint center = sailsMapView.getMapViewPosition().getCenter();
        double zoom = getZoomLevel();
        float angle = sailsMapView.getRotationAngle();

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
        // Shows the floor, and the building when known, in the banner for four seconds. With no
        // floor description it shows nothing.
        String description = IpsUtils.getFloorDescription(sails, sails.getFloor());
        if (TextUtils.isEmpty(description)) {
            return;
        }
        llEyeLocationAll.setVisibility(View.GONE);
        llFloor.setVisibility(View.VISIBLE);
        tvFloor.setVisibility(View.VISIBLE);
        tvFloor.setText(description);

        //切换楼栋文字提示
        if (sails.getCurrentInBuildingName() != null && sails.getCurrentInBuildingName().label != null) {
            // A building change is announced by voice. lastBuilding keeps the same building from
            // being announced twice in a row.
            if (currentBuildingName == null || (!TextUtils.isEmpty(currentBuildingName) && !currentBuildingName.equals(sails.getCurrentInBuildingName().label))) {
                if (voiceManager != null) {
                    String buildingName = sails.getCurrentInBuildingName().label;
                    if (lastBuilding == null || !lastBuilding.equals(buildingName)) {
                        lastBuilding = buildingName;
                        if (voiceManager != null) {
                            voiceManager.textToVoice(getString(R.string.ipsmap_arrive) + buildingName, true);
                        }

                    }
                }

            }

            //显示楼栋
            tvBuilding.setVisibility(View.VISIBLE);
            tvBuilding.setText(sails.getCurrentInBuildingName().label);
            // Recorded so the next call can tell whether the building has changed.
            currentBuildingName = sails.getCurrentInBuildingName().label;
        }

        ObjectAnimator.ofFloat(llFloor, "alpha", 1f, 0).setDuration(4000).start();
    }


    /**
     * 显示我的位置切换的动画
     */
    private void showMyLocationChangeAnimation() {
        // Shows the "viewing floor" banner after a floor switch and rebuilds the overlay that
        // marks the user's position when another floor is on screen.
        llFloor.setVisibility(View.VISIBLE);
        llEyeLocationAll.setVisibility(View.VISIBLE);
        tvBuilding.setVisibility(View.GONE);
        tvFloor.setVisibility(View.GONE);

        myLocationOverlayItems.clear();

        if (sailsMapView.getDynamicOverlays().contains(myLocationOverlay)) {
            sailsMapView.getDynamicOverlays().remove(myLocationOverlay);
        }

        // 如果当前显示的楼层为定位的楼层
        if (sails.getFloor().equals(currentViewFloor)) {
            tvWatchFloor.setText(getString(R.string.ipsmap_location_now) + IpsUtils.getFloorDescription(sails, sails.getFloor()));
            // 显示定位图标
            ivEyeLocation.setBackground(context.getResources().getDrawable(R.drawable.ipsmap_mylocation_black));
        } else {
            // 如果当前显示的楼层不是定位的楼层
            tvWatchFloor.setText(getString(R.string.ipsmap_look_over) + "  " + IpsUtils.getFloorDescription(sails, currentViewFloor));

            // 更改当前楼层的定位图标为透明

            if (isLocationFix() && navMode != 0) {
                // This translucent marker is the virtualMarker that the map click listener treats
                // as a mode toggle.
                Drawable locDrawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_translucent);
                virtualMarker = new Marker(new GeoPoint(sails.getLatitude(), sails.getLongitude()), Marker.boundCenter(locDrawable));
                TextPaint paintText = new TextPaint();
                paintText.setAntiAlias(true);
                paintText.setTextSize(30);
                paintText.setTextAlign(Paint.Align.CENTER);
                paintText.setColor(Color.GRAY);
                // The label carries the floor description of the user's actual floor.
                textOverlay = new TextOverlay(new GeoPoint(sails.getLatitude(), sails.getLongitude()), "  -  - 你在" + IpsUtils.getFloorDescription(sails, sails.getFloor()), paintText, paintText);
                myLocationOverlayItems.add(virtualMarker);
                myLocationOverlayItems.add(textOverlay);

                sailsMapView.getDynamicOverlays().add(myLocationOverlay);
            }

            ivEyeLocation.setBackground(context.getResources().getDrawable(R.drawable.ipsmap_eyes));
        }


        // 显示当前楼层提示
        ObjectAnimator.ofFloat(llFloor, "alpha", 1.0f, 0.0f).setDuration(4000).start();
    }

    /**
     * Rebuilds the floor-switch markers for the floor on screen. The route handler gives the route
     * entries that arrive from the previous floor (first data) and those that leave for the next
     * one (last data). Each entry gets a marker plus a "view route" label, with the marker added
     * to the paired list that the map click listener hit-tests.
     */
    private void loadSwitchMarker() {

        swtichFloorNumberOverlayItems.clear();

        if (sailsMapView.getDynamicOverlays().contains(swtichFloorNumberOverlay)) {
            sailsMapView.getDynamicOverlays().remove(swtichFloorNumberOverlay);
        }


        if (!TextUtils.isEmpty(currentViewFloor) && navigationHandler != null) {
            // The viewed floor name is parsed as an integer for the route handler.
            currentFloorFirstData = navigationHandler.getCurrentFloorFirstData(sails, Integer.parseInt(currentViewFloor));
            switchMarkerFirstList = new ArrayList<>();
            if (currentFloorFirstData != null) {
                // 查看第一段路线
                for (int i = 0; i < currentFloorFirstData.size(); i++) {
                    NavigationData navigationData = currentFloorFirstData.get(i);
                    // Entries arriving from another floor are labelled with the previous floor,
                    // and tapping them loads that floor.
                    String routeDescription = getString(R.string.ipsmap_look) + IpsUtils.getFloorDescription(sails, navigationData.getPreFloor()) + getString(R.string.route);
                    L.e("查看路线", "getPreFloor: " + routeDescription);
                    SAILS.GeoNode switchNode = navigationData.getGeoNode();
                    Drawable locDrawable = getResources().getDrawable(R.drawable.ipsmap_switch_floor_temp);
                    switchMarkerFirst = new Marker(new GeoPoint(switchNode.latitude, switchNode.longitude), Marker.boundCenter(locDrawable));
                    switchMarkerFirstList.add(switchMarkerFirst);

                    swtichFloorNumberOverlayItems.add(switchMarkerFirst);
                    TextPaint paint = new TextPaint();
                    paint.setAntiAlias(true);
                    paint.setColor(getResources().getColor(R.color.ipsmap_tvGreen13));
                    paint.setTextSize(DensityUtils.sp2px(context, 12));
                    paint.setTextAlign(Paint.Align.CENTER);
                    TextOverlay textOverlay = new TextOverlay(new GeoPoint(switchNode.latitude, switchNode.longitude), routeDescription + "  -  -  -  -  -  -  -  ", paint, paint);
                    // On screens of density 240 or less, a shorter dash tail is used after the
                    // label text.
                    if (DensityUtils.getDensity(this) <= 240) {
                        textOverlay = new TextOverlay(new GeoPoint(switchNode.latitude, switchNode.longitude), routeDescription + "  -  -  -  -  ", paint, paint);
                    }
                    swtichFloorNumberOverlayItems.add(textOverlay);
                }
            }

            currentFloorLastData = navigationHandler.getCurrentFloorLastData(Integer.parseInt(currentViewFloor));
            switchMarkerLastList = new ArrayList<>();
            if (currentFloorLastData != null) {
                // 查看最后一段路线
                for (int i = 0; i < currentFloorLastData.size(); i++) {
                    NavigationData navigationData = currentFloorLastData.get(i);
                    // Entries leaving this floor are labelled with the destination floor, and
                    // tapping them loads that floor.
                    String routeDescription = getString(R.string.ipsmap_look) + IpsUtils.getFloorDescription(sails, navigationData.getToFloor()) + context.getString(R.string.route);
                    L.e("查看路线", "toFloor: " + routeDescription);
                    SAILS.GeoNode switchNode = navigationData.getGeoNode();
                    Drawable locDrawable = getResources().getDrawable(R.drawable.ipsmap_switch_floor_temp);
                    switchMarkerLast = new Marker(new GeoPoint(switchNode.latitude, switchNode.longitude), Marker.boundCenter(locDrawable));
                    switchMarkerLastList.add(switchMarkerLast);

                    swtichFloorNumberOverlayItems.add(switchMarkerLast);
                    TextPaint paint = new TextPaint();
                    paint.setAntiAlias(true);
                    paint.setColor(getResources().getColor(R.color.ipsmap_tvGreen13));
                    paint.setTextSize(DensityUtils.sp2px(context, 12));
                    paint.setTextAlign(Paint.Align.CENTER);

                    TextOverlay textOverlay = new TextOverlay(new GeoPoint(switchNode.latitude, switchNode.longitude), routeDescription + "  -  -  -  -  -  -  -  ", paint, paint);
                    if (DensityUtils.getDensity(this) <= 240) {
                        textOverlay = new TextOverlay(new GeoPoint(switchNode.latitude, switchNode.longitude), routeDescription + "  -  -  -  -  -  ", paint, paint);
                    }
                    swtichFloorNumberOverlayItems.add(textOverlay);
                }

            }
        }
        // The overlay is added even when it holds no items, so later rebuilds can assume it is
        // present.
        sailsMapView.getDynamicOverlays().add(swtichFloorNumberOverlay);
    }



    /**
     * 显示比例尺动画
     */
    private void showScaleAnimation(final int lockMode) {
        // Updates and shows the scale bar, then fades it over two seconds. The scale is 2.5 times
        // 2 raised to (22 - zoom), cut to an int before the multiply. Zoom 20.0 gives 4 x 2.5 =
        // 10.0, shown as "10". Zoom 19.5 gives int(5.66) = 5, so 12.5, shown as "12.5".
        ivBackPosition.setVisibility(View.INVISIBLE);
        llLogo.setVisibility(View.INVISIBLE);
        rlScale.setVisibility(View.VISIBLE);
        int scaleFactor = (int) Math.pow(2, 22 - getZoomLevel());
        String scaleString = scaleFactor * 2.5 + "";
        int index = scaleString.lastIndexOf(".0");
        // A trailing ".0" is cut off so whole values show without decimals.
        if (index != -1) {
            tvScale.setText(scaleString.substring(0, scaleString.lastIndexOf(".0")) + getString(R.string.ipsmap_mile));
        } else {
            tvScale.setText(scaleString + getString(R.string.ipsmap_mile));
        }

        // One animator is reused across calls; its listeners are replaced on each call.
        if (animatorLogo == null) {
            animatorLogo = ObjectAnimator.ofFloat(rlScale, "alpha", 1.0f, 0.0f).setDuration(2000);
        }

        // Only this call's listener stays, so the fade end uses this call's lockMode.
        animatorLogo.removeAllListeners();
        animatorLogo.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivBackPosition.setVisibility(View.INVISIBLE);
                // At the end of the fade, a locked map with a fix shows the logo. A free map with
                // a fix shows the back-to-position button instead, except on no-direction
                // projects.
                if ((lockMode & SAILSMapView.LOCATION_CENTER_LOCK) == SAILSMapView.LOCATION_CENTER_LOCK && ((lockMode & SAILSMapView.FOLLOW_PHONE_HEADING) == SAILSMapView.FOLLOW_PHONE_HEADING) && isLocationFix()) {
                    if (isLocationFix()) { // 显示logo
                        llLogo.setVisibility(View.VISIBLE);
                        ivBackPosition.setVisibility(View.INVISIBLE);
                    } else { // 显示隐藏
                        llLogo.setVisibility(View.INVISIBLE);
                        if (project != null) {
                            //定位设备类型 罗盘
                            if (project.isNoDirection()) {
                                ivBackPosition.setVisibility(View.INVISIBLE);
                            } else {
                                ivBackPosition.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if ((lockMode & SAILSMapView.LOCATION_CENTER_LOCK) == SAILSMapView.LOCATION_CENTER_LOCK) { // 如果当前是锁定状态
                    if (isLocationFix()) {
                        llLogo.setVisibility(View.VISIBLE);
                        ivBackPosition.setVisibility(View.INVISIBLE);
                    } else if (isLocationFix()) { // 显示返回定位点图标
                        llLogo.setVisibility(View.INVISIBLE);
                        if (project != null) {
                            //定位设备类型 罗盘
                            if (project.isNoDirection()) {
                                ivBackPosition.setVisibility(View.INVISIBLE);
                            } else {
                                ivBackPosition.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else { // 如果不是锁定状态
                    if (isLocationFix()) {
                        llLogo.setVisibility(View.INVISIBLE);
                        if (project != null) {
                            //定位设备类型 罗盘
                            if (project.isNoDirection()) {
                                ivBackPosition.setVisibility(View.INVISIBLE);
                            } else {
                                ivBackPosition.setVisibility(View.VISIBLE);
                            }
                        }
                    } else { // 显示logo
                        llLogo.setVisibility(View.VISIBLE);
                        ivBackPosition.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        showLogoCurrentTime = System.currentTimeMillis();
        showLogoLastTime = 0;
        if (showLogoCurrentTime - showLogoLastTime > 2500) {
            showLogoLastTime = showLogoCurrentTime;
            animatorLogo.start();
        } else {
            showLogoLastTime = showLogoCurrentTime;
        }

    }


    /**
     * 根据楼层的 Name 属性获取楼层对应的动态数组中的 position
     */
    private int getPositionByFloorName(String floorName) {

        // Returns the wheel position of a floor name by scanning floorNumbers. A missing name, a
        // null name or an empty map gives 0, which is the top floor.
        if (floorNumbers != null && floorName != null) {
            Set<Integer> keys = floorNumbers.keySet();

            Iterator<Integer> iterator = keys.iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                Floor floor = floorNumbers.get(key);
                if(floor!=null&&floor.getName()!=null) {
                    if (floorName.equals(floor.getName())) {
                        return key;
                    }
                }
            }
        }
        return 0;
    }


    private void initRoutingManger() {
        // Sets up the routing manager and the route paints. The main line is opaque blue, 8 px
        // times the screen density. Under it is an outline 13 px times density, so it sticks out
        // by 2.5 px times density on each side.
        pathRoutingManager = sailsMapView.getRoutingManager();
        pathRoutingManager.getPathPaint().setColor(0xFF4990E2);// 路径颜色
        pathRoutingManager.getPathPaint().setStyle(Paint.Style.STROKE);
        pathRoutingManager.getPathPaint().setAlpha(255);
        pathRoutingManager.getPathPaint().setStrokeWidth(8 * ScreenDensity.density);// 路径线宽
        pathRoutingManager.getPathPaint().setStrokeJoin(Paint.Join.ROUND);
        pathRoutingManager.getPathPaint().setStrokeCap(Paint.Cap.ROUND);
        pathRoutingManager.getPathPaint().setFilterBitmap(true);
        pathRoutingManager.getPathPaint().setAntiAlias(true);

        // setAlpha after setColor replaces the colour's alpha byte, so the outline is drawn white
        // at alpha 200.
        pathRoutingManager.getPathStrokePaint().setColor(0x00ffffff);// 路径间隔线颜色
        pathRoutingManager.getPathStrokePaint().setStyle(Paint.Style.STROKE);
        pathRoutingManager.getPathStrokePaint().setAlpha(200);
        pathRoutingManager.getPathStrokePaint().setStrokeWidth(13 * ScreenDensity.density);// 路径线宽
        pathRoutingManager.getPathStrokePaint().setStrokeJoin(Paint.Join.ROUND);
        pathRoutingManager.getPathStrokePaint().setStrokeCap(Paint.Cap.ROUND);
        pathRoutingManager.getPathStrokePaint().setFilterBitmap(true);
        pathRoutingManager.getPathStrokePaint().setAntiAlias(true);

        // Mode 10 is the default route mode. Only under mode 10 does updateMultiFloor pick a
        // transfer mode for the preview; the escalator, elevator and stair buttons switch to modes
        // 7, 6 and 9.
        pathRoutingManager.setRouteMode(10);
        pathRoutingManager.locationRegionCrossable(true);

        markerManager = sailsMapView.getMarkerManager();
        listOverlay = new ListOverlay();
        // overlayItems is the overlay's own list, so edits to it change what listOverlay draws.
        overlayItems = listOverlay.getOverlayItems();

        pathRoutingManager.setOnRoutingUpdateListener(new PathRoutingManager.OnRoutingUpdateListener() {
            @Override
            public void onRouteSuccess() {
                Log.e(TAG, "路径规划  =====》onRouteSuccess");
                if (progressDialogRoutePath != null) {
                    progressDialogRoutePath.dismiss();
                }
                // The start button in preview checks isRouteSuccess before navigation can begin.
                isRouteSuccess = true;
                // Handled after 100 ms. During navigation the status-4 set-up is refreshed. In
                // preview the route is fitted, the floor-change options are filled in, and a fresh
                // NavigationHandler is built from the full node list.
                new Handler().postDelayed(() -> {
                    if (navStatus == 4 || navStatus == 5) {// 导航中
                        navStatus = 4;
                        updateNavStatus();
                    } else if (navStatus == 3) {// 预导航
                        sailsMapView.setMode(SAILSMapView.GENERAL);
                        int paddingRight = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 240);
                        sailsMapView.autoSetMapZoomAndView(pathRoutingManager.getCurrentFloorRoutingPathNodes(), paddingRight);

                        updateMultiFloor();

                        // 预导航界面底部button动画显示
                        if (navPreBottomDialog.isShowing()) {
                            showRlBottomAnimation();
                        }

                        if (navigationHandler != null) {
                            navigationHandler.clear();// 清除旧的规划导航数据
                        }
                        List<SAILS.GeoNode> routeSuccessPath = pathRoutingManager.getCurrentAllPathNodes();// 开始导航时走的路径
                        if (routeSuccessPath == null) {
                            return;
                        }
                        // Routes of 10000 nodes or more are refused with an error and the screen
                        // returns to idle.
                        if (routeSuccessPath.size() < 10000) {
                            navigationHandler = new NavigationHandler(sails, routeSuccessPath);
                        } else {
                            T.showShort(getString(R.string.ipsmap_location_error));
                            navStatus = 0;
                            updateNavStatus();
                        }
                    }
                }, 100);

                // Floor-switch markers follow after 500 ms, once the route is drawn, and are
                // skipped if the screen has returned to idle by then.
                new Handler().postDelayed(() -> {
                    // 显示楼层切换点
                    if (navStatus != 0) {
                        loadSwitchMarker();
                    }
                }, 500);
            }

            @Override
            public void onRouteFail() {
                Log.e(TAG, "路径规划失败  =====》onRouteFail ");
                if (progressDialogRoutePath != null) {
                    progressDialogRoutePath.dismiss();
                }
                // The failure toast is not shown while idle or after arrival, when a route is not
                // expected.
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
                Log.e(TAG, "路径规划  =====》onArrived");
                // Arrival from the engine counts only on the target's floor while navigating. It
                // plays the real or simulated arrival phrase and moves to status 6.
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
                Log.e(TAG, "路径规划  =====》onTotalDistanceRefresh");
                // Only every fifth refresh is processed: calls 1 to 4 return early, and the fifth
                // resets the counter and continues.
                onTotalDistanceRefreshTimes++;
                if (onTotalDistanceRefreshTimes < 5) {
                    return;
                }
                onTotalDistanceRefreshTimes = 0;
                // In preview the distance is the whole route and is stored for the finish card
                // together with its estimated time.
                if (navStatus == 3) {// 预导航
                    totalDistance = distance;
                    totalTime = IpsUtils.getDistanceTime(distance);
                } else if (navStatus == 4 || navStatus == 5) {// 导航中
                    currentDistance = distance;
                    // Remaining distances above 10000 are ignored.
                    if (currentDistance > 10000) {
                        return;
                    }

                    // The remaining distance and time hint is updated only in status 4, because
                    // status 5 shows the re-lock countdown in the same place.
                    if (navStatus == 4) {
                        String hintText = getString(R.string.ipsmap_left) + "\t" + distance + "\t" + getString(R.string.ipsmap_need_time) + IpsUtils.getDistanceTime(distance);
                        navBottomDialog.setHint(hintText);
                    }

                    String myLocationFloor = "";
                    if (sails.getCurrentInBuildingName() != null) {
                        myLocationFloor = myLocationFloor + sails.getCurrentInBuildingName().label + IpsUtils.getFloorDescription(sails, sails.getFloor());
                    } else {
                        myLocationFloor = myLocationFloor + IpsUtils.getFloorDescription(sails, sails.getFloor());
                    }
                    navBottomDialog.setMyLocationFloor(myLocationFloor);

                    // The node is built with longitude first, then latitude, and it is given the
                    // current floor number.
                    SAILS.GeoNode myLocationGeoNode = new SAILS.GeoNode(sails.getLongitude(), sails.getLatitude());
                    myLocationGeoNode.floornumber = sails.getFloorNumber();
                    // The route handler turns the position into the next instruction. Its callback
                    // steers the AR view: it redraws the path, turns it by the negative bearing,
                    // and colours the arrow by how far the phone is turned from the path.
                    NavigationData navigationData = navigationHandler.getNavigationData(myLocationGeoNode, sails, pathRoutingManager.getCurrentAllPathNodes(), context, navMode, (pathDegree, bearing, rotate) -> {
                        if (!mPathView.isShown()) {
                            return;
                        }
                        showPath();

                        mPathView.setPathBear((float) -bearing);
                        mPathView.invalidate();

                        // The arrow colour is chosen from |rotate| in degrees: green below 20 or
                        // above 340, yellow from 20 to below 90 or above 270 up to 340, red
                        // strictly between 90 and 270. At exactly 90 or 270 the image is left as
                        // it was.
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
                        // Forced prompts play at once: floor changes, direction 10 and turning
                        // round (which also vibrates). Each voice point moves from READY to PLAYED
                        // and is written back, so it plays only once.
                        if (isForcePlay && isVolumeOn) {// 优先播放
                            // 楼层切换语音播报
                            if (navigationData.getVoicePointIndex() == NavigationData.INDEX_UPDOWN && navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).getPlayStatus() == NavigationData.STATUS_READY) {
                                if (voiceManager != null) {
                                    voiceManager.textToVoiceFloor(navigationData.getNavigationVoiceText(), true);
                                }

                                navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).setPlayStatus(NavigationData.STATUS_PLAYED); // 表示播放了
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
                            // pending. It is set back to true after the 5 s check, so a later
                            // update can prompt again if the user was not yet on the floor.
                            isFirstGotoNextFloor = false;
                            new Handler().postDelayed(() -> {
                                isFirstGotoNextFloor = true;
                                if (navigationData.getVoicePointIndex() == NavigationData.INDEX_NEXT_FLOOR) {
                                    SAILS.GeoNode nextFloorNode = navigationData.getGeoNode();// 下个楼层信息
                                    // The prompt plays when there is no fix or when the user is
                                    // already on the next floor. Otherwise it waits for a later
                                    // update.
                                    if (!isLocationFix() || (isLocationFix() && sails.getFloorNumber() == nextFloorNode.floornumber)) {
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
                            // Regular prompts record whether speech started. A point that failed
                            // is marked FAILED rather than PLAYED, so it is not retried as READY.
                            boolean playedStatus = false;
                            if (voiceManager != null) {
                                playedStatus = voiceManager.textToVoice(navigationData.getNavigationVoiceText(), false);
                            }
                            navigationData.getVoicePoints().get(navigationData.getVoicePointIndex()).setPlayStatus(playedStatus ? NavigationData.STATUS_PLAYED : NavigationData.STATUS_FAILED);
                            navigationHandler.setNavigationData(navigationData);
                        }
                    }

                    // 是否到达目的地
                    if (((currentDistance < 6 && !sails.isUseGPS()) || (currentDistance < 15 && sails.isUseGPS())) && navMode != 0 && sails.getFloorNumber() == targetRegion.getFloorNumber()) {// 到达目的地
                        if (voiceManager != null && isVolumeOn) {
                            voiceManager.textToVoice(IpsLocationSDK.context.getString(R.string.ipsmap_nav_reach_real), true);
                        }
                        navStatus = 6;
                        updateNavStatus();
                    }

                    // The simulated walk counts as arrived within 2 m on the target's floor.
                    if (currentDistance < 2 && navMode == 0 && sails.getFloorNumber() == targetRegion.getFloorNumber()) {
                        if (voiceManager != null && isVolumeOn) {
                            voiceManager.textToVoice(IpsLocationSDK.context.getString(R.string.ipsmap_nav_reach), true);
                        }
                        navStatus = 6;
                        updateNavStatus();
                    }
                } else if (navStatus == 6) {// 到达
                    // After arrival, only the user's building and floor label keeps updating.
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
                // A rearranged route is announced only in real navigation: the handler is enabled
                // again, a toast is shown, and voice speaks it when sound is on.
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

  /**
   * Rounds the map zoom to one decimal. Locale.ROOT keeps the decimal point a "." so
   * Double.valueOf can parse it; for example 17.26 becomes 17.3.
   */
  private double getZoomLevel() {
    float zoomLevelf = sailsMapView.getMapViewPosition().getZoomLevel();

    DecimalFormat zm = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
    return Double.valueOf(zm.format(zoomLevelf));
  }

  /**
   * Fills the preview's floor-change options. It checks whether start and target are on different
   * floors and whether the route passes any stairs, elevator or escalator. It sets the escalator
   * hints, then picks the transfer type the route uses most.
   */
  private void updateMultiFloor() {
    isMultiFloor = false;
    // A null start counts as Integer.MAX_VALUE, so it never matches the target floor and is
    // treated as multi-floor.
    if (getRegionFloorNumber(startRegion) != targetRegion.getFloorNumber()) {
      isMultiFloor = true;
    }
    // 路径是否经过楼梯、电梯或扶梯
    boolean hasTransfer = false;
    if (isMultiFloor) {
      List<SAILS.GeoNode> geoNodes = pathRoutingManager.getCurrentAllPathNodes();
      if (geoNodes != null) {
        for (SAILS.GeoNode geoNode : geoNodes) {
          LocationRegion region = geoNode.BelongsRegion;
          if (region != null) {
            String type = region.type;
            String subType = region.subtype;
            // Only regions of type "transfer" with one of these subtypes count as a floor change.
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
    boolean showEscalatorFirst = false;
    // 起点或终点为进扶梯的提醒楼层
    JSONArray escalatorFirst = super.project.getEscalatorFirst();
    // The project lists floors for an escalator hint. The hint shows when start or target is on
    // one of them and the route uses a transfer.
    if (escalatorFirst != null && escalatorFirst.length() != 0) {
      //遍历进电梯的提醒楼层
      for (int i = 0; i < escalatorFirst.length(); i++) {
        try {
          Integer floor = (Integer) escalatorFirst.get(i);

          if (floor == targetRegion.getFloorNumber()
              || floor == getRegionFloorNumber(startRegion)) {
            if (hasTransfer) {
              showEscalatorFirst = true;
              break;
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    navPreBottomDialog.setShowEscalatorFirst(showEscalatorFirst);

    try{
      // Parse errors, including a missing field, are swallowed, and the dialog keeps its earlier
      // elevator and escalator setting.
      ShowElevatorEscalatorFirst elevatorEscalatorFirst = GsonUtils.fromJson(super.project.getShowElevatorEscalatorFirst().toString(),ShowElevatorEscalatorFirst.class);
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
            // Counts go by subtype alone; "stairs" counts as a stair, as in the check above.
            switch (locationRegion.subtype) {
              case "stair":
              case "stairs":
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
      // On ties the order is escalator, then elevator, then stair. All zero picks escalator (7);
      // escalator 0, elevator 0, stair 5 picks stair (9).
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
    // Sets the start region on the routing manager and puts a start marker on it. For MY_LOCATION,
    // the floor and building are also captured at this moment for the finish card.
    startRegion = startregion;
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
    // The pin icon depends on the state: with a start set it is the target icon; with no start it
    // is the plain mark, or a different icon when the target came from a shared link.
    targetRegion = targetregion;
    pathRoutingManager.setTargetRegion(targetRegion);
    int markerIcon = R.drawable.ipsmap_loc_point_mark;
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
    // Only the first region in the list is used. An empty list shows a cannot-find toast and
    // changes nothing.
    LocationRegion locationregion;
    if (locationregions.size() > 0) {
      locationregion = locationregions.get(0);
    } else {
      T.showShort(R.string.ipsmap_cannot_find_target_region);
      return;
    }

    // Earlier pins and region markers are cleared before the new target marker is set.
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
    // Routes between the current endpoints. It draws the friend, start and target pins that belong
    // on the floor on screen, then enables the routing handler, which computes the route and
    // reports through the routing callbacks. With an endpoint missing it only closes the routing
    // spinner.
    if (null != startRegion && null != targetRegion) {
      overlayItems.clear();

      // The engine's route cache is cleared so the route is computed fresh for these endpoints.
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

      // Each new route goes back to mode 10, so a floor-change choice made for the previous route
      // is not kept.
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
    // Toggles the engine. If it is running, it is stopped and the map unlocked. If not, the
    // project's GPS thresholds are applied, the mode is set from navMode, and locating starts with
    // the project's GPS offset.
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

        updateNavMode();
        sails.startLocatingEngine();
        sails.setGPSOffset(new GeoPoint(project.getGpsoffsetLat(), project.getGpsoffsetLon()));
      }
    }
    // Collects every region on a background thread and stores the list in DataHolder for the
    // search screen.
    new Thread(new Runnable() {
      @Override
      public void run() {
        DataHolder.getInstance().setLocationRegions(getAllRegionList());
      }
    }).start();
  }

  private void initNavigation() {
    // Starts navigation. For a simulated walk it builds mock nodes across floors, puts the walker
    // on the first node and starts the 100 ms step timer. Then it sets the starting zoom: one
    // below the navigation zoom outdoors, the navigation zoom indoors.
    sails.startLocatingEngine();

    if (navMode == 0) {
      navGeoNodes = navigationHandler.productMockNodesForMultiFloor(sails);
    }

    // With no mock nodes, nothing moves, because the simulation has no path to follow.
    if (navGeoNodes != null && navMode == 0 && navGeoNodes.size() > 0) {
      SAILS.GeoNode geoNode = navGeoNodes.get(0);
      sails.setSimulationFloor(geoNode.floornumber + "");

      sails.setSimulationLongitude(geoNode.longitude);
      sails.setSimulationLatitude(geoNode.latitude);
      startNavSimuTimerTask();
    }

    // The zoom is only changed in lock mode, and only when it is not already at the wanted level.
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
    // Moves the simulated walker one node along the mock route, and only while there is a fix, the
    // mode is simulated and the status is 4. The heading points at the node 14 places ahead, or at
    // the last node when fewer than 15 remain. For example, with 20 nodes it looks at index 14;
    // with 8 nodes, at index 7.
    if (isLocationFix() && navStatus == 4
        && navMode == 0 && navGeoNodes != null && navGeoNodes.size() > 0) {
      SAILS.GeoNode geoNode = navGeoNodes.get(0);
      sails.setSimulationFloor(geoNode.floornumber + "");
      sails.setSimulationLongitude(geoNode.longitude);
      sails.setSimulationLatitude(geoNode.latitude);

      SAILS.GeoNode nextGeoNode = null;
      if (navGeoNodes.size() >= 15) {
        nextGeoNode = navGeoNodes.get(14);
      } else {
        nextGeoNode = navGeoNodes.get(navGeoNodes.size() - 1);
      }
      // The heading is left unchanged when the lookahead node is on another floor, so the walker
      // does not turn toward a different floor.
      if (nextGeoNode != null && nextGeoNode.floornumber == geoNode.floornumber) {
        double bearDegree = SAILS.GetBearDegree(geoNode.longitude, geoNode.latitude, nextGeoNode.longitude,
            nextGeoNode.latitude);
        sails.setSimulationUserHeading(bearDegree);
      }

      // The used node is removed, so the next tick starts from the following one.
      navGeoNodes.remove(0);
    }
  }

  private void showFloorPhoto(NavigationData navigationData) {
    // For instructions that mention a floor, the photo of the last route point on this floor is
    // shown in the header. The photo is found by self id in photoList, and an empty URL is passed
    // when none matches. Other instructions hide the photo. Any failure, such as photos not loaded
    // yet, is logged and shown as a toast on the UI thread.
    try {
      int floorId = sails.getFloorNumber();
      int currentFloorLastSelf = navigationHandler.getCurrentFloorLastSelf(floorId);

      String key = navigationData.getNavigationText();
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
      this.runOnUiThread(() -> T.showShort(getString(R.string.ipsmap_locad_pic)));
    }
  }

  private void moveMaptoCenter() {
    // Moves to the project's centre point when one is set; a zero coordinate counts as unset.
    ParseGeoPoint mapCenterPoint = project.getCenterPoint();
    if (mapCenterPoint != null && mapCenterPoint.getLongitude() != 0
        && mapCenterPoint.getLatitude() != 0) {
      sailsMapView.setAnimationMoveMapTo(
          new GeoPoint(mapCenterPoint.getLatitude(), mapCenterPoint.getLongitude()));
    }
  }

    /**
     * Applies navStatus to the UI and engine. Callers assign navStatus first. Status 5 has no
     * case, so it changes nothing here, and its UI stays as status 4 left it.
     */
    private void updateNavStatus() {
        switch (navStatus) {
            case 0:
                // Idle leaves sharing, clears both endpoints, the friend, the switch-marker data
                // and the find-car flag, hides routing, restores the normal positioning mode and
                // closes every status dialog. If there is no fix, the map goes back to the
                // project's default view.
                showLocShareDialog(false);
                mLocationShare = null;
                locShareDialog = null;
                isLocationSharing = false;
                etSearch.setText("");
                startRegion = null;
                targetRegion = null;
                friendRegionData = null;
                currentFloorFirstData = null;
                currentFloorLastData = null;
                switchMarkerFirstList = null;
                switchMarkerLastList = null;
                flagIsFindCaring = false;
                // The zoom baseline goes back to the navigation zoom, so automatic zoom works
                // again on the next navigation.
                userNavigatingZoom = super.project.getNavigationZoom();
                if (super.project != null) {
                    if(super.project.isNoDirection()){
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_arrow_temp,  R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
                    }else{
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_sector,  R.drawable.ipsmap_loc_point_sector, null, 75);
                    }

                }
                if (pathRoutingManager != null) {
                    pathRoutingManager.disableHandler();
                }
                if (overlayItems != null) {
                    overlayItems.clear();
                }
                if(swtichFloorNumberOverlayItems != null) {
                    swtichFloorNumberOverlayItems.clear();
                    if(sailsMapView.getDynamicOverlays().contains(swtichFloorNumberOverlay)){
                        sailsMapView.getDynamicOverlays().remove(swtichFloorNumberOverlay);
                    }
                }
                if (markerManager != null) {
                    markerManager.clear();
                }
                navMode = 1;
                if (super.project != null && super.project.isWiFi()) {
                    navMode = 2;
                }
                updateNavMode();
                // Setting isFirstLocationFix to true again makes the next fix recentre and relock
                // the map as on first entry.
                isFirstLocationFix = true;

                if (floorNumbers.size() > 1) {
                    wheelPicker.setVisibility(View.VISIBLE);
                    wheelPicker.setSelectedItemPosition(getPositionByFloorName(super.project.getFloorName()));
                }

                showRegionDialog(false);
                showRegionSearchDialog(false);
                showNavPreDialog(false);
                showNavDialog(false);
                showNavFinishDialog(false);
                // Reloading the parking record redraws the find or stop button after navigation
                // has hidden it.
                queryCarMessage();

                if (!isLocationFix()) {
                    sailsMapView.loadFloorMap(super.project.getFloorName());
                    sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(super.project.getZoom() + ""));
                    sailsMapView.setAnimatingToRotationAngle((float) super.project.getAngle());
                    moveMaptoCenter();
                    showRlBottomAnimation();
                }
                break;

            case 1:
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }

                // The region card appears only when a target exists. It unlocks the map and hides
                // the my-location card.
                if (targetRegion != null) {
                    sailsMapView.setMode(SAILSMapView.GENERAL);
                    showRegionDialog(true);
                    showMyLocDialog(false);
                    showRlBottomAnimation();
                }
                break;

            case 2:
                showRegionSearchDialog(true);
                showMyLocDialog(false);
                showRlBottomAnimation();
                dimissFindCar();
                break;
            case 3:
                // Preview uses my location as the start when none has been chosen and there is a
                // fix. Then it routes and shows the preview dialog.
                if (isLocationFix() && startRegion == null) {
                    setStartLocationRegionMarker(PathRoutingManager.MY_LOCATION);
                }

                showPathRoute();
                showLocShareDialog(false);
                showRegionDialog(false);
                showNavPreDialog(true);
                showMyLocDialog(false);

                showRlBottomAnimation();
                break;

            case 4:
                // Navigation hides the floor wheel, swaps the preview dialog for the navigation
                // dialogs, switches to the navigation icon and starts locating.
                wheelPicker.setVisibility(View.GONE);
                showRlBottomAnimation();
                showNavPreDialog(false);
                showNavDialog(true);
                if (super.project != null) {
                    if(super.project.isNoDirection()){
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_arrow_temp,  R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
                    }else{
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_nav,  R.drawable.ipsmap_loc_point_nav, null, 75);
                    }

                }
                // simulated navigation starts from the selected start region
                if (navMode == 0) {
                    // The simulated walker starts at the chosen start region, and routing then
                    // follows MY_LOCATION, which is the simulated position.
                    sails.setSimulationLongitude(startRegion.getCenterLongitude());
                    sails.setSimulationLatitude(startRegion.getCenterLatitude());
                    sails.setSimulationFloor(startRegion.getFloorName());
                    pathRoutingManager.setStartRegion(PathRoutingManager.MY_LOCATION);
                }
                updateNavMode();
                initNavigation();

                break;

            case 6:
                // Arrival closes any exit dialog that is still open, stops routing, removes the
                // pins and fills the finish card.
                if (confirmExitNavDialog != null && confirmExitNavDialog.isShowing()) {
                    confirmExitNavDialog.dismiss();
                }
                showRlBottomAnimation();
                // clear navigation line
                pathRoutingManager.disableHandler();
                overlayItems.clear();
                if(super.project != null) {
                    if(super.project.isNoDirection()){
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_arrow_temp,  R.drawable.ipsmap_loc_point_arrow_temp, null, 75);
                    }else{
                        sailsMapView.setLocationMarker(
                                R.drawable.ipsmap_loc_point_arrow,  R.drawable.ipsmap_loc_point_arrow, null, 75);
                    }

                }
                // The finish card gets the preview distance and the elapsed seconds.
                // showNavFinishDialog sets this same label again with another time format, and
                // that text is the one that stays.
                navFinishTopDialog.setDistanceAndTime(getString(R.string.ipsmap_distance) + totalDistance + "\t"
                        + getString(R.string.ipsmap_left_mile) + IpsUtils.getDistanceTime(countTime));
                String startRegionName;
                // A MY_LOCATION start is named from the floor and building captured when it was
                // set. A region start is named from its own building and floor.
                if (startRegion == PathRoutingManager.MY_LOCATION && isLocationFix()) {
                    startRegionName = getString(R.string.ipsmap_my_location);
                    if (!TextUtils.isEmpty(startMyLocBuildingName)) {
                        startRegionName += "    " + startMyLocBuildingName;
                    }
                    startRegionName += "(" + startMyLocFloorDescription + ")";

                } else {
                    startRegionName = startRegion.getName();
                    if (sails.getInBuildingName(startRegion.getCenterLongitude(),
                            startRegion.getCenterLatitude()) != null) {
                        startRegionName += "    " + sails.getInBuildingName(startRegion.getCenterLongitude(),
                                startRegion.getCenterLatitude()).label;
                    }
                    startRegionName += "(" + startRegion.getFloorDescription() + ")";
                }
                navFinishTopDialog.setStartRegion(startRegionName);

                String targetRegionName = targetRegion.getName();
                if (sails.getInBuildingName(targetRegion.getCenterLongitude(),
                        targetRegion.getCenterLatitude()) != null) {
                    targetRegionName += "    " + sails.getInBuildingName(targetRegion.getCenterLongitude(),
                            targetRegion.getCenterLatitude()).label;
                }
                targetRegionName += "(" + targetRegion.getFloorDescription() + ")";
                navFinishTopDialog.setTargetRegion(targetRegionName);

                showNavFinishDialog(true);

                // Stop-car data is cleared only after a find-car route in navMode 1 with no
                // location sharing active. Simulated (0) and mode-2 runs never clear it.
                if (flagIsFindCaring && navMode == 1 && !isLocationSharing) {
                    clearStopCarData();
                }
                vibrate();

                break;

            default:
                break;
        }
    }

    private void dimissFindCar(){
        // Hides the car pin and the parking buttons while search or preview take over the screen.
        // The buttons are only touched for projects that do not hide parking.
        myCarLocationOverlayItems.clear();
        if(sailsMapView.getDynamicOverlays().contains(myCarLocationOverlay)){
            sailsMapView.getDynamicOverlays().remove(myCarLocationOverlay);
        }

        if(null != super.project) {
            if (!super.project.isHidePark()) {
                ivRepunchClock.setVisibility(View.GONE);
                ivFindOrStopCar.setVisibility(View.GONE);
            }
        }
        myCarLocationOverlayItems.clear();
        if(sailsMapView.getDynamicOverlays().contains(myCarLocationOverlay)){
            sailsMapView.getDynamicOverlays().remove(myCarLocationOverlay);
        }
    }

    private void showRlBottomAnimation() {
        // Slides the bottom bar up by the height of the panel for the current status, over 300 ms:
        // the my-location card in idle, 150 dp for the region card, the search list height, the
        // preview height, 120 dp while navigating, and 0 after arrival. For example, 150 dp at
        // density 3 moves it to -450 px. Status 5 has no case and the bar stays put.
        float current = rlBottom.getTranslationY();
        float end;
        switch (navStatus) {
            case 0:
                end = 0;
                if (myLocationDialog != null) {
                    end = -myLocationDialog.getCurrentHeight();
                }
                ObjectAnimator.ofFloat(rlBottom, "translationY", current, end).setDuration(300).start();

                break;

            case 1:
                end = -DensityUtils.dp2px(context, 150);
                ObjectAnimator.ofFloat(rlBottom, "translationY", current,
                        end).setDuration(300).start();

                break;

            case 2:
                end = -regionSearchDialog.getCurrentHeight();
                ObjectAnimator.ofFloat(rlBottom, "translationY", current, end).setDuration(300).start();

                break;

            case 3:
                end = -navPreBottomDialog.getHeight();
                ObjectAnimator.ofFloat(rlBottom, "translationY", current,
                        end).setDuration(300).start();

                break;

            case 4:
                end = -DensityUtils.dp2px(context, 120);
                ObjectAnimator.ofFloat(rlBottom, "translationY", current,
                        end).setDuration(300).start();

                break;

            case 6:
                end = 0;
                ObjectAnimator.ofFloat(rlBottom, "translationY", current,
                        end).setDuration(300).start();

                break;

            default:
                break;
        }

    }

    private void showRegionDialog(boolean show) {
        // Showing needs a non-null targetRegion. The card text is the target's name, plus the
        // building when known and the floor description.
        if (show) {
            regionDialog.setRegionName(targetRegion.getName());
            String floorDescription = getString(R.string.ipsmap_key_at);
            LocationRegion building = sails.getInBuildingName(targetRegion.getCenterLongitude(),
                    targetRegion.getCenterLatitude());
            if (building != null) {
                floorDescription += building.label;
            }
            floorDescription += targetRegion.getFloorDescription();
            regionDialog.setFloorName(floorDescription);
            regionDialog.show(flMap);
        } else {
            regionDialog.dismiss();
        }
    }

    private void showRegionSearchDialog(boolean show) {
        // A search dialog exists only after the first search result has arrived.
        if (regionSearchDialog == null) {
            return;
        }

        if (show) {

            regionSearchDialog.show();
        } else {
            regionSearchDialog.dismiss();
        }
    }

    private void showMyLocDialog(boolean show) {
        // The my-location card is always hidden when there is no fix, whatever show asks for.
        if (myLocationDialog == null) {
            return;
        }

        if (!isLocationFix()) {
            myLocationDialog.dismiss();
            return;
        }

        if (show) {
            myLocationDialog.show();
        } else {
            myLocationDialog.dismiss();
        }
    }

    private void showLocShareDialog(boolean show) {
        // Showing the share panel hides the top bar. Hiding it restores the top bar and removes
        // the share button.
        if (locShareDialog == null) {
            return;
        }

        if (show) {
            locShareDialog.show(flMap);
            rlTop.setVisibility(View.INVISIBLE);
        } else {
            locShareDialog.dismiss();
            ivShare.setVisibility(View.GONE);
            rlTop.setVisibility(View.VISIBLE);
        }
    }

    private String getBuildingName(LocationRegion region) {
        // Returns the building label for a region, or "" when unknown or null. For MY_LOCATION the
        // live fix is used, and with no fix it returns "".
        String name = "";
        if (region == null) {
            return name;
        }

        if (region == PathRoutingManager.MY_LOCATION && isLocationFix()) {
            LocationRegion building = sails.getInBuildingName(sails.getLongitude(),
                    sails.getLatitude());
            if (building != null) {
                name = building.label;
            }
        } else if (region != PathRoutingManager.MY_LOCATION) {
            LocationRegion building = sails.getInBuildingName(region.getCenterLongitude(),
                    region.getCenterLatitude());
            if (building != null) {
                name = building.label;
            }
        }
        return name;
    }

    private void showNavPreDialog(boolean show) {
        // Fills the preview from the endpoints. Navigation can start only from my location with a
        // fix. The parking buttons are hidden while previewing.
        if (show) {
            if (startRegion == PathRoutingManager.MY_LOCATION && isLocationFix()) {
                navPreBottomDialog.setBtnNavEnable(true);
                navPreBottomDialog.setStartRegion(getString(R.string.ipsmap_my_location));
                navPreBottomDialog.setStartFloor(IpsUtils.getFloorDescription(sails, sails.getFloor()));
            } else {
                navPreBottomDialog.setBtnNavEnable(false);
                if (startRegion != null) {
                    navPreBottomDialog.setStartRegion(startRegion);
                }
            }
            navPreBottomDialog.setStartBuilding(getBuildingName(startRegion));

            navPreBottomDialog.setTargetRegion(targetRegion);
            navPreBottomDialog.setTargetBuilding(getBuildingName(targetRegion));
            navPreBottomDialog.show(flMap);
            if(null != super.project) {
                if (!super.project.isHidePark()) {
                    ivFindOrStopCar.setVisibility(View.GONE);
                    ivRepunchClock.setVisibility(View.GONE);
                }
            }
        } else {
            navPreBottomDialog.dismiss();
        }
    }

    private void showNavDialog(boolean isShow) {
        // Shows the navigation header and footer, shows the volume button unless the project hides
        // voice, fills the destination text and hides the top bar.
        if (isShow) {
            navTopDialog.show(flMap);
            navBottomDialog.show(flMap);
            if (project != null) {
                if (!project.isHideVoiceBroadcast()) {
                    navBottomDialog.setVolumeShow(true);
                } else {
                    navBottomDialog.setVolumeShow(false);
                }
            }
            String endlocation = "";
            if (targetRegion != null && sails.getInBuildingName(targetRegion.getCenterLongitude(), targetRegion.getCenterLatitude()) != null) {
                endlocation = endlocation + sails.getInBuildingName(targetRegion.getCenterLongitude(), targetRegion.getCenterLatitude()).label;
            }
            if (targetRegion != null) {
                endlocation = endlocation + targetRegion.getFloorDescription() + "  " + targetRegion.getName();
            }
            navBottomDialog.setTarget(endlocation);
            rlTop.setVisibility(View.INVISIBLE);
        } else {
            navTopDialog.dismiss();
            navBottomDialog.dismiss();
            rlTop.setVisibility(View.VISIBLE);
        }
    }

    private void showNavFinishDialog(boolean show) {
        // Shows the finish cards. It also closes the AR camera, drops the navigation dialogs and
        // hides the compass; hiding the cards brings the compass back unless the project hides it.
        if (show) {
            rlAr.setVisibility(View.INVISIBLE);
            navTopDialog.setTopBackground(R.drawable.ipsmap_border_top_green3);
            ivCameraOpen.setVisibility(View.INVISIBLE);
            ivCameraClose.setVisibility(View.INVISIBLE);
            CameraUtils.stopPreview();
            showNavDialog(false);
            rlTop.setVisibility(View.INVISIBLE);
            navFinishTopDialog.show(flMap);
            navFinishBottomDialog.show();
            ivCompass.setVisibility(View.GONE);
            navFinishTopDialog.setDistanceAndTime(this.getString(R.string.ipsmap_distance) + totalDistance + "\t" + this.getString(R.string.ipsmap_left_mile) + IpsUtils.getTimeStr(countTime));
        } else {
            navFinishTopDialog.dismiss();
            navFinishBottomDialog.dismiss();
            if (project != null) {
                if (project.isHideCompass()) {
                    ivCompass.setVisibility(View.INVISIBLE);
                } else {
                    ivCompass.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Applies navMode to the engine (0, 1 and 2 each map to one engine mode). The map follows the
     * user when they are in this building and is unlocked otherwise. Both the engine and the map
     * must exist.
     */
    private void updateNavMode() {
        if (sails == null || sailsMapView == null) return;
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
        if (this.sails.isInThisBuilding()) {
            sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);

        } else {
            sailsMapView.setMode(SAILSMapView.GENERAL);
        }
    }

    /**
     * Resets like status 0, but sharing stays on: it clears the endpoints and markers, restores
     * the positioning mode and default view, and brings the share panel back.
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

        navMode = 1;
        if (project != null && project.isWiFi()) {
            navMode = 2;
        }
        updateNavMode();
        isFirstLocationFix = true;
        if (floorNumbers.size() > 1) {
            wheelPicker.setVisibility(View.VISIBLE);
            wheelPicker.setSelectedItemPosition(getPositionByFloorName(project.getFloorName()));
        }

        if (!isLocationFix()) {
            sailsMapView.loadFloorMap(project.getFloorName());
            sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(project.getZoom() + ""));
            sailsMapView.setAnimatingToRotationAngle((float) project.getAngle());
            moveMaptoCenter();
        }
        showLocShareDialog(true);
    }

    /**
     * Toggles the lock mode. An unlocked map becomes locked; a locked map gains or loses heading
     * follow. Heading follow is not added while the search list is shown (status 2). Outside the
     * building the map is unlocked with a toast.
     */
    private void onClickChangeMode() {
        myLocationOverlayItems.clear();

        if (!sails.isInThisBuilding()) {// not in the building
            T.showShort(R.string.ipsmap_not_in_this_building);
            sailsMapView.setMode(SAILSMapView.GENERAL);
            return;
        }

        if (sailsMapView.isCenterLock()) {// in center-lock mode, toggle following the phone heading
            if ((sailsMapView.getMode() & SAILSMapView.FOLLOW_PHONE_HEADING) == SAILSMapView.FOLLOW_PHONE_HEADING) {
                sailsMapView.setMode(sailsMapView.getMode() & ~SAILSMapView.FOLLOW_PHONE_HEADING);//cancel
            } else {
                if (navStatus != 2)
                    sailsMapView.setMode(sailsMapView.getMode() | SAILSMapView.FOLLOW_PHONE_HEADING);//add
            }
        } else {// click to enter center-lock mode
            sailsMapView.setMode(sailsMapView.getMode() | SAILSMapView.LOCATION_CENTER_LOCK);
        }
    }

    /**
     * Collects a searchable entry for every region on every floor, skipping freedom, boundary and
     * lock types; parking regions are kept. It runs on the background thread started by
     * engineLocationProcedure. If nothing is found, the list already held by DataHolder is
     * returned.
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
        if (searchData.size() == 0) {
            searchData = DataHolder.getInstance().getLocationRegions();
        }

        return searchData;
    }



    private void showSearchResult(LocationRegionData locationRegionData, String startOrTarget, boolean isFromQRView) {
        // Applies one picked result as start or target. The pick is refused with a toast when it
        // has exactly the coordinates of the other endpoint.
        LocationRegion searchLocation = new LocationRegion(locationRegionData.getName(), locationRegionData.getLongitude(), locationRegionData.getLatitude(), locationRegionData.getFloorName(), sails);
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
            // The searchResult field stays unchanged.
            List<LocationRegion> targetRegions = new ArrayList<>();
            targetRegions.add(searchLocation);
            initTargetLocationRegion(targetRegions, isFromQRView);
            // The start marker is set again because initTargetLocationRegion cleared every region
            // marker.
            if (startRegion != null) {
                setStartLocationRegionMarker(startRegion);
            }
            navPreBottomDialog.setTargetRegion(targetRegion);
            navPreBottomDialog.setTargetBuilding(getBuildingName(targetRegion));
            // Idle or card view moves to the region card; preview stays in preview and re-routes.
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
            // A new start clears the pins, re-routes, moves the wheel to the start floor and fills
            // the preview's start fields.
            overlayItems.clear();
            markerManager.clear();
            setStartLocationRegionMarker(searchLocation);
            showPathRoute();
            wheelPicker.setSelectedItemPosition(getPositionByFloorName(getRegionFloorName(startRegion)));
            navPreBottomDialog.setStartFloor(getRegionFloorDescription(startRegion));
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
        // Marks a list of results on the floor on screen, and optionally centres one of them. This
        // runs only while browsing without a start, or while sharing. A negative checkPosition
        // draws the pins without moving the map.
        if (navStatus == 0 || navStatus == 1 || isLocationSharing) {
            if (startRegion == null && searchResult != null && searchResult.size() >= 0) {
                overlayItems.clear();
                markerManager.clear();
                if (checkPosition >= 0) {
                    LocationRegionData locationRegionData = searchResult.get(checkPosition);
                    sailsMapView.setMode(SAILSMapView.GENERAL);
                    if (!locationRegionData.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                        wheelPicker.setSelectedItemPosition(getPositionByFloorName(locationRegionData.getFloorName()));
                        sailsMapView.loadFloorMap(locationRegionData.getFloorName());
                        sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(project.getNavigationZoom() + ""));
                    }
                    sailsMapView.setAnimationMoveMapTo(new GeoPoint(locationRegionData.getLatitude(), locationRegionData.getLongitude()));
                }
                for (LocationRegionData resultData : searchResult) {
                    if (!resultData.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                        continue;
                    }
                    GeoPoint locPosition = new GeoPoint(resultData.getLatitude(), resultData.getLongitude());
                    Drawable drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_friend);
                    Marker itemTapMarker = new Marker(locPosition, Marker.boundCenterBottom(drawable));
                    overlayItems.add(itemTapMarker);
                }
                if (sailsMapView.getDynamicOverlays().contains(listOverlay)) {
                    sailsMapView.getDynamicOverlays().remove(listOverlay);
                }
                sailsMapView.getDynamicOverlays().add(listOverlay);
            }
        }
    }

    private void showLocShareMarker(List<LocationRegionData> list, int checkPosition) {
        // Draws the group members while idle or on the region card during sharing. Members are
        // marked as active or offline and as on or off the floor on screen. A negative
        // checkPosition draws without moving the map; otherwise that member's floor is loaded and
        // centred.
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
                    LocationRegionData friendData = list.get(i);
                    // Members who have not shared a position (a zero coordinate) are skipped.
                    if (friendData.getLatitude() == 0 || friendData.getLongitude() == 0) {
                        continue;
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_other);
                    int color = getResources().getColor(R.color.ipsmap_tvOrg1);
                    // The icon and label colour show two things: translucent means another floor,
                    // grey means offline.
                    if (friendData.isActive() && !friendData.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                        drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_other_translucent);
                        color = getResources().getColor(R.color.ipsmap_tvOrgTranslucent);
                    } else if (!friendData.isActive() && friendData.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                        drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_other_offline);
                        color = getResources().getColor(R.color.ipsmap_tvGrey3);
                    } else if (!friendData.isActive() && !friendData.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                        drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_other_offline_translucent);
                        color = getResources().getColor(R.color.ipsmap_tvGreyTranslucent);
                    }
                    Marker itemTapMarker = new Marker(new GeoPoint(friendData.getLatitude(), friendData.getLongitude()), Marker.boundCenter(drawable));
                    TextPaint textPaint = new TextPaint();
                    textPaint.setAntiAlias(true);
                    textPaint.setTextSize(DensityUtils.dp2px(context, 12));
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setColor(color);
                    String name = friendData.getName();
                    // Names longer than 4 characters are cut to the first 3 plus "..."; for
                    // example a 9-letter name becomes its first 3 letters + "...", shown as that +
                    // "(2F)" on floor 2.
                    if (name.length() > 4) {
                        name = name.substring(0, 3) + "...";
                    }
                    String title = name + "(" + friendData.getFloorName() + "F" + ")";
                    TextOverlay textOverlay = new TextOverlay(new GeoPoint(friendData.getLatitude(), friendData.getLongitude()), title + " -  -  -  -  -  -  -  ", textPaint, textPaint);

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
        // Filters the search pins by the wheel's floor description. A trailing "F" is removed, so
        // "2F" becomes "2" and is compared with each result's floor name. The highlighted result
        // also gets the target icon when it is on that floor.
        if (searchResult == null || searchResult.size() == 0) {
            return;
        }
        floor = floor.contains("F") ? floor.replace("F", "") : floor;
        if (overlayItems != null) overlayItems.clear();
        if (markerManager != null) markerManager.clear();
        for (int i = 0; i < searchResult.size(); i++) {
            LocationRegionData resultData = searchResult.get(i);
            if (!resultData.getFloorName().equals(floor)) {
                continue;
            }
            GeoPoint locPosition = new GeoPoint(resultData.getLatitude(), resultData.getLongitude());
            Drawable drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_search);
            Marker itemTapMarker = new Marker(locPosition, Marker.boundCenterBottom(drawable));
            overlayItems.add(itemTapMarker);
        }
        LocationRegionData locationRegionData = searchResult.get(searchResultCheckPosition);
        if (locationRegionData != null && locationRegionData.getFloorName().equals(floor)) {
            Marker checkedMarker = new Marker(new GeoPoint(locationRegionData.getLatitude(), locationRegionData.getLongitude()), Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_target)));
            overlayItems.add(checkedMarker);
        }
        if (sailsMapView.getDynamicOverlays().contains(listOverlay)) {
            sailsMapView.getDynamicOverlays().remove(listOverlay);
        }
        sailsMapView.getDynamicOverlays().add(listOverlay);
    }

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
    private void showSearchResultCenter(int position, final String startOrTarget, boolean isAllSearchResult) {
        // Handles a search result picked from the list. When browsing (idle, card, list, or
        // preview without a route) it only highlights the result on its floor and draws the
        // current endpoints. When applying the result, or in preview with a route, it becomes the
        // start or the target.
        if (searchResult == null || searchResult.size() == 0) {
            return;
        }
        // The highlighted index is remembered for showSearchResultByFloor.
        searchResultCheckPosition = position;
        final LocationRegionData locationRegionData = searchResult.get(position);
        // A result that sits exactly on the other endpoint is refused with a toast.
        if (startOrTarget.equals("start") && targetRegion != null && locationRegionData.getLatitude() == targetRegion.getCenterLatitude() && locationRegionData.getLongitude() == targetRegion.getCenterLongitude()) {
            T.showShort(R.string.ipsmap_cannot_same_target);
            return;
        }
        if (startOrTarget.equals("target") && startRegion != null && locationRegionData.getLatitude() == startRegion.getCenterLatitude() && locationRegionData.getLongitude() == startRegion.getCenterLongitude()) {
            T.showShort(R.string.ipsmap_cannot_same_target);
            return;
        }
        sailsMapView.setMode(SAILSMapView.GENERAL);
        if (isAllSearchResult || !(navStatus == 0 || navStatus == 1 || navStatus == 2 || (navStatus == 3 && !pathRoutingManager.isRoutingSuccess()))) {
            // In preview with a route, a picked start re-routes from it, and a picked target moves
            // to the target's floor and fits the new route after 500 ms.
            if (!isAllSearchResult && navStatus == 3 && pathRoutingManager.isRoutingSuccess()) {
                LocationRegion region = new LocationRegion(locationRegionData.getName(), locationRegionData.getLongitude(), locationRegionData.getLatitude(), locationRegionData.getFloorName(), sails);
                //设置start target
                if (startOrTarget.equals("start")) {

                    overlayItems.clear();
                    markerManager.clear();
                    setStartLocationRegionMarker(region);
                    showPathRoute();
                    //显示本层的
                    wheelPicker.setSelectedItemPosition(getPositionByFloorName(getRegionFloorName(startRegion)));
                    navPreBottomDialog.setStartFloor(getRegionFloorDescription(startRegion));
                    if (startRegion.getName().equals(getString(R.string.ipsmap_my_location))) {
                        navPreBottomDialog.setBtnNavEnable(true);
                    } else {
                        navPreBottomDialog.setBtnNavEnable(false);
                    }

                    navPreBottomDialog.setStartRegion(startRegion.getName());
                    navPreBottomDialog.setStartBuilding(getBuildingName(startRegion));
                } else if (startOrTarget.equals("target")) {
                    List<LocationRegion> regions = new ArrayList<>();
                    regions.add(region);
                    initTargetLocationRegion(regions, false);
                    navPreBottomDialog.setTargetRegion(targetRegion);
                    navPreBottomDialog.setTargetBuilding(getBuildingName(targetRegion));
                    wheelPicker.setSelectedItemPosition(getPositionByFloorName(targetRegion.getFloorName()));
                    sailsMapView.loadFloorMap(targetRegion.getFloorName());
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
                if (startOrTarget.equals("start")) {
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
                } else if (startOrTarget.equals("target")) {
                    List<LocationRegion> regions = new ArrayList<>();
                    regions.add(region);
                    initTargetLocationRegion(regions, false);
                    navPreBottomDialog.setTargetRegion(targetRegion);
                    navPreBottomDialog.setTargetBuilding(getBuildingName(targetRegion));

                    navStatus = 3;
                    updateNavStatus();
                    showRlBottomAnimation();

                }

            }
        } else {
            // Browsing: loads the result's floor, draws every result on it, draws the existing
            // endpoints unless they coincide with the result, and marks the result with the start
            // or target icon.
            if (!locationRegionData.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                wheelPicker.setSelectedItemPosition(getPositionByFloorName(locationRegionData.getFloorName()));
                sailsMapView.loadFloorMap(locationRegionData.getFloorName());
                sailsMapView.getMapViewPosition().setZoomLevel(Float.parseFloat(project.getNavigationZoom() + ""));
            }
            if (overlayItems != null)
                overlayItems.clear();
            if (markerManager != null)
                markerManager.clear();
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
                if (startRegion.getCenterLatitude() != locationRegionData.getLatitude() || startRegion.getCenterLongitude() != locationRegionData.getLongitude()) {
                    //绘制起点
                    if (startOrTarget.equals("target")) {
                        Marker markerStart = new Marker(new GeoPoint(startRegion.getCenterLatitude(), startRegion.getCenterLongitude()), Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_start)));
                        overlayItems.add(markerStart);
                    }
                }
            }
            //绘制终点
            if (targetRegion != null && targetRegion.getFloorName() != null && targetRegion.getFloorName().equals(sailsMapView.getCurrentBrowseFloorName())) {
                if (targetRegion.getCenterLatitude() != locationRegionData.getLatitude() || targetRegion.getCenterLongitude() != locationRegionData.getLongitude()) {

                    //绘制终点
                    if (startOrTarget.equals("start")) {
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
                    if (i == position && startOrTarget.equals("start")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_start);
                        Marker marker = new Marker(geoPoint, Marker.boundCenterBottom(drawable));
                        overlayItems.add(marker);
                    } else {
                        if (i == position && startOrTarget.equals("target")) {
                            Drawable drawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_target);
                            Marker marker = new Marker(geoPoint, Marker.boundCenterBottom(drawable));
                            overlayItems.add(marker);
                        }
                    }
                }
            }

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
        // Redraws the friend, start and target pins for the floor on screen, but only once a route
        // exists.
        if (pathRoutingManager.isRoutingSuccess()) {
            overlayItems.clear();
            markerManager.clear();

            if (friendRegionData != null && sailsMapView.getCurrentBrowseFloorName().equals(friendRegionData.getFloorName())) {
                Marker markerFriend = new Marker(new GeoPoint(friendRegionData.getLatitude(), friendRegionData.getLongitude()), Marker.boundCenterBottom(getResources().getDrawable(R.drawable.ipsmap_loc_point_friend)));
                overlayItems.add(markerFriend);
            }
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
     * Floor number of a region. MY_LOCATION uses the live engine floor, and null gives
     * Integer.MAX_VALUE so it never equals a real floor.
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

    /**
     * Floor name of a region, with the same MY_LOCATION rule; null gives null.
     */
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

    /**
     * Floor description of a region, with the same MY_LOCATION rule; null gives null.
     */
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

    /**
     * 判断 id 是否已存在
     */
    private boolean existedId(String id) {
        // Linear search of the group ids fetched by the last 24-hour query.
        boolean result = false;
        for (String groupId : groupIds) {
            if (groupId.equals(id)) {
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
        // Draws random ids until one is not among the recent ones.
        String randomGroupId = IpsUtils.getRandomGroupId();
        while (existedId(randomGroupId)) {
            randomGroupId = IpsUtils.getRandomGroupId();
        }
        return randomGroupId;
    }

    private void createGroup() {
        // A group needs a fix. The recent-id lookup then continues in query24hGroupSuccess.
        if (!isLocationFix()) {
            T.showShort(R.string.ipsmap_no_position_cannot_create_group);
            return;
        }
        presenter.query24hGroup(project.getObjectId());
    }

    private void updateGroup() {
        // Writes this device's floor and position to its share row, and marks it as not quit. It
        // does nothing without a share row, a running engine or a fix. Save errors are only
        // printed.
        if (mLocationShare == null || !sails.isLocationEngineStarted()) {
            return;
        }
        if (isLocationFix()) {
            ParseGeoPoint location = new ParseGeoPoint(sails.getLatitude(), sails.getLongitude());
            mLocationShare.put("floor", sails.getFloor());
            mLocationShare.put("location", location);
            mLocationShare.put("isQuit", false);

            mLocationShare.saveInBackground(e -> {
                if (e != null) {
                    e.printStackTrace();
                }
            });
        }

    }

    private void exitGroup() {
        // Marks this device as quit, then clears the clipboard and returns to idle once the save
        // completes, whether it failed or not.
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
    private void storeCarMessage(LocationRegionData locationRegionData) {
        // Stores a new parking record for this project in preferences as JSON. The floor comes
        // from the engine and the coordinates from the given region data. It is not finished and
        // marked as parked, with both timestamps set to now.
        CarCheckData carCheckData = new CarCheckData();
        carCheckData.setProject(project.getObjectId());
        carCheckData.setRegionName(locationRegionData.getName());
        carCheckData.setFloor(sails.getFloor());
        carCheckData.setFinish(false);
        carCheckData.setHasStop(true);
        carCheckData.setCreateAt(new Date());
        carCheckData.setUpdatedAt(new Date());
        carCheckData.setLatitude(locationRegionData.getLatitude());
        carCheckData.setLongitude(locationRegionData.getLongitude());
        SpUtils.setCarCheckDatas(context, new Gson().toJson(carCheckData), project.getObjectId());

    }

    /**
     * Binds the views and wires their listeners, and creates the dialogs for the region card,
     * preview, navigation, finish, compass calibration and Bluetooth restart. It runs before
     * initData, so handlers here may assume views exist but not project or sails.
     */
    @Override protected void initView(Bundle savedInstanceState) {
        rlTop = findViewById(R.id.rl_top);
        rlBottom = findViewById(R.id.rl_bottom);
        tvTitle = findViewById(R.id.tv_title);
        flMap = findViewById(R.id.fl_map);

        mSurfaceView = findViewById(R.id.surface_view);
        mIvArrow = findViewById(R.id.iv_ar_arrow);
        mPathView = findViewById(R.id.path_view);
        ivCameraOpen = findViewById(R.id.iv_camera_open);
        ivCameraClose = findViewById(R.id.iv_camera_close);

        rlAr = findViewById(R.id.rl_preview);
        ivLockCenter = findViewById(R.id.iv_lock_center);
        ivZoomIn = findViewById(R.id.iv_zoom_in);
        ivStartSplash = findViewById(R.id.iv_start_splash);
        ivZoomOut = findViewById(R.id.iv_zoom_out);
        ivCompass = findViewById(R.id.iv_compass);
        wheelPicker = findViewById(R.id.wheelPicker);
        ivSearch = findViewById(R.id.iv_search);
        llLogo = findViewById(R.id.ll_logo);
        etSearch = findViewById(R.id.et_search);
        tvBuilding = findViewById(R.id.tv_building);
        tvFloor = findViewById(R.id.tv_floor);
        ivShare = findViewById(R.id.iv_share);
        llFloor = findViewById(R.id.ll_floor);
        llEyeLocationAll = findViewById(R.id.ll_eye_location_all);
        tvWatchFloor = findViewById(R.id.tv_watch_floor);

        rlScale = findViewById(R.id.rl_scale);
        tvScale = findViewById(R.id.tv_scale);

        ivEyeLocation = findViewById(R.id.iv_eye_location);
        ivBackPosition = findViewById(R.id.iv_back_position);

        progressBar = findViewById(R.id.progressBar);
        flLSR = findViewById(R.id.fl_LSR);
        swipeLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.recyclerView);
        llSetParam = findViewById(R.id.ll_set_param);
        tvSelectContent = findViewById(R.id.tv_select_content);

        tvDebughelper = findViewById(R.id.tv_debug_helper);
        etParam1 = findViewById(R.id.et_param1);
        tvOther = findViewById(R.id.tv_other);
        tvExiteDebug = findViewById(R.id.tv_exite_debug);
        sbPlayProgress = findViewById(R.id.sb_play_progress);
        btnStart = findViewById(R.id.btn_start);
        btnStop = findViewById(R.id.btn_stop);
        tvUsedTime = findViewById(R.id.tv_used_time);

        ivFindOrStopCar = findViewById(R.id.iv_find_or_stop_car);
        ivRepunchClock = findViewById(R.id.iv_repunch_clock);

        // Insertion action-mode callbacks exist from API 23 on, so only selection callbacks are
        // set on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            etParam1.setCustomInsertionActionModeCallback(new ActionModeCallbackInterceptor());
            etSearch.setCustomInsertionActionModeCallback(new ActionModeCallbackInterceptor());
        }
        etParam1.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        etSearch.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());

        // The camera preview orientation is worked out once for the AR view.
        CameraUtils.calculateCameraPreviewOrientation(this);

        tvFirstLocationNotification = findViewById(R.id.tv_signal_notification);
        tvSignalStrength = findViewById(R.id.tv_signal_strength);
        llSignalStrength = findViewById(R.id.ll_signal_strength);
        rlSignalStrength = findViewById(R.id.rl_signal_strength);
        ivCloseSignal = findViewById(R.id.iv_close_signal);
        ivCloseSignal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the signal banner hides it for the rest of this screen.
                rlSignalStrength.setVisibility(View.GONE);
                isShowSignalStrength = false;
            }
        });

        ivRepunchClock.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Re-recording is offered only while idle or on a region card. It uses the nearest
                // region on the current floor and needs a fix.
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

                // The record is reloaded first so the choice below uses what is stored.
                queryCarMessage();

                // An unfinished record with a parked car offers find-car. Without a parked car it
                // offers to park here, which needs a fix. During search, preview or navigation the
                // button only shows a toast.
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


        // The debug overlay shows (as its tab) only when the SDK's debug switch is on.
        flLSR.setVisibility(IpsLocationSDK.debug ? View.VISIBLE : View.GONE);

        sbPlayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                // The player seeks when the user releases the seek bar.
                sails.LSPSetPercentage(seekBar.getProgress());
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            private int sbProgress;

            @Override public void onClick(View view) {
                // Start and pause use the same button. isPlaying tracks which one it currently is.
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
                // Stop rewinds the player and the seek bar to 0.
                sails.LSPStop();
                sbPlayProgress.setProgress(0);
                btnStart.setText(R.string.ipsmap_start);
                isPlaying = false;
            }
        });



        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        swipeLayout.setColorSchemeResources(R.color.ipsmap_colorAccent);
        // The debug list refreshes through onRefresh, which queries recordings for this building.
        swipeLayout.setProgressViewOffset(false, -20, 150);
        swipeLayout.setOnRefreshListener(this);
        tvExiteDebug.setOnClickListener(view -> {
            flLSR.setBackgroundColor(drawingCacheBackgroundColor);
            tvDebughelper.setVisibility(View.VISIBLE);
            llSetParam.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.GONE);

        });
        tvDebughelper.setOnClickListener(view -> {
            // Opening the debug panel saves the background colour, which closing restores.
            drawingCacheBackgroundColor = flLSR.getDrawingCacheBackgroundColor();
            flLSR.setBackgroundColor(getResources().getColor(R.color.ipsmap_white));
            tvDebughelper.setVisibility(View.GONE);
            llSetParam.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        });
        tvSelectContent.setOnClickListener(view -> {
            swipeLayout.setVisibility(View.VISIBLE);
            llSetParam.setVisibility(View.GONE);
            tvSelectContent.setText(project.getName());
            // Picking the content reloads the recording list for this project.
            presenter.queryAndroidLSR(androidLSRDatas, project.getBuildingId(), project.getName());
        });

        ivCameraOpen.setOnClickListener(view -> {
            // Tapping the open-camera icon closes the AR preview. The closed-camera icon starts
            // it, asking for the camera permission first when needed.
            ivCameraOpen.setVisibility(View.INVISIBLE);
            ivCameraClose.setVisibility(View.VISIBLE);
            CameraUtils.stopPreview();
            rlAr.setVisibility(View.GONE);
            navTopDialog.setTopBackground(R.drawable.ipsmap_border_top_green3);
        });

        ivCameraClose.setOnClickListener(view -> {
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

        // The search field cannot take focus, so tapping it opens the search screen through
        // onClick instead of the keyboard.
        etSearch.setFocusable(false);
        etSearch.setFocusableInTouchMode(false);
        etSearch.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivCompass.setOnClickListener(this);
        ivZoomIn.setOnClickListener(this);
        ivZoomOut.setOnClickListener(this);
        ivLockCenter.setOnClickListener(this);
        ivShare.setOnClickListener(this);

        // The voice search button is shown only when the SDK enables voice.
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
            // The route button on the region card shows the routing spinner, hides the parking UI
            // and opens the preview.
            progressDialogRoutePath = new ProgressDialog(context, getString(R.string.ipsmap_route_path),false);
            progressDialogRoutePath.show();
            if (sails != null && pathRoutingManager != null) {
                dimissFindCar();
                navStatus = 3;
                updateNavStatus();
            }
        }, view -> {

            // The share button builds a link whose query carries the map id, region name, floor,
            // centre latitude and longitude, app name, package name and scheme. Closing the share
            // dialog returns to idle.
            String regionName = regionDialog.getRegionName();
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
            shareDialog = new ShareDialog(context, message, regionName, title, null, "locRegion", view1 -> {
                navStatus = 0;
                updateNavStatus();
            });
            shareDialog.show(flMap);
            ObjectAnimator.ofFloat(rlBottom, "translationY", rlBottom.getTranslationY(), -shareDialog.getHeight())
                    .setDuration(300).start();
            regionDialog.dismiss();
        });
        //发起终点终点的所有点击事件
        navPreBottomDialog = new NavPreBottomDialog(context, new NavPreBottomDialog.OnNavBtnClickListener() {
            @Override
            public void onNavStart() {
                // Real navigation needs a start and a computed route. Voice is set up when storage
                // permission is held and the project does not hide voice; otherwise the permission
                // is requested.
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
                            Log.i("TAG", "不需要语音播报");
                        }
                    }
                } else {
                    requestPermission(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }

                // The real mode is reapplied here (2 for WiFi projects, 1 otherwise), since
                // simulation may have left navMode at 0.
                navMode = 1;
                if (project!=null&&project.isWiFi()) {
                    navMode = 2;
                }
                navStatus = 4;
                updateNavStatus();
                startNavTimerTask();

                if (voiceManager != null) {
                    voiceManager.textToVoice(IpsLocationSDK.context.getString(R.string.ipsmap_go_along),true);
                    volumeIsTooLow();
                }


                if (project != null) {
                    if (project.isHideAR()) {
                        // The AR camera button is offered unless the project hides AR.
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

                // Simulation uses navMode 0 and goes through the same status-4 set-up.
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
                // Each floor-change choice changes the route mode and re-runs routing: escalator
                // 7, elevator 6, stairs 9.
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
                // Picking a start or target from the preview is blocked while a friend is the
                // target or sharing is active.
                if (friendRegionData!=null||isLocationSharing){
                    return;
                }
                // This flag stops onPause from stopping the engine and onResume from restarting it
                // while the search screen is open.
                isStartSearchActivity = true;
                showRegionSearchDialog(false);
                startActivityForResult(IpsSearchActivity.getIntent(context, project.getObjectId(), "start"), REQUEST_IPS_SEARCH);
            }

            @Override
            public void onTargetClick() {
                if (friendRegionData!=null||isLocationSharing){
                    return;
                }
                isStartSearchActivity = true;
                showRegionSearchDialog(false);
                startActivityForResult(IpsSearchActivity.getIntent(context, project.getObjectId(), "target"), REQUEST_IPS_SEARCH);

            }
        });

        //导航中所有点击事件
        navTopDialog = new NavTopDialog(context);
        navBottomDialog = new NavBottomDialog(context, isVolume -> {
            // Muting stops speech at once. The exit button goes through onBackPressed, and the
            // re-lock button cancels the countdown and returns to status 4.
            isVolumeOn = isVolume;
            if (!isVolume) {
                stopSpeaking();
            }
        }, view -> onBackPressed(), view -> {
            cancelCenterLockTimerTask();
            navStatus = 4;
            updateNavStatus();
        });

        //导航结束所有点击事件
        navFinishTopDialog = new NavFinishTopDialog(context);
        // Both finish buttons save feedback and then leave through onBackPressed. The first passes
        // isExit true, so no result toast is shown.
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
            // Restarting Bluetooth shows a spinner and resets the engine's BLE scan. Whichever
            // comes first ends the wait: the reset callback, or a 5-second fallback that runs only
            // if the spinner is still showing. Either way locating restarts.
            scanfBluetoothDialog.dismiss();
            progressDialogRestartBle.show();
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
            sails.resetBLEProcedure(() -> {
                runOnUiThread(() -> {
                    progressDialogRestartBle.dismiss();
                    sails.startLocatingEngine();
                });
            });

        });
    }

    // region 投影转换
    public Point toPixels(GeoPoint geopoint, GeoPoint mapViewPosition) {
        // Projects a point to pixels at zoom 22 relative to a reference point, so the reference
        // maps to (0, 0), x grows east and y grows south.
        double pixelX = MercatorProjection.longitudeToPixelX(mapViewPosition.longitude, 22);
        double pixelY = MercatorProjection.latitudeToPixelY(
                mapViewPosition.latitude, 22);
        return new Point((int)(MercatorProjection.longitudeToPixelX(geopoint.longitude, 22) - pixelX)
                , (int)(MercatorProjection.latitudeToPixelY(geopoint.latitude, 22) - pixelY));
    }
    // endregion

    void initPlayerEngine(byte[] byteArray){
        // Loads a recorded signal file into the debug player. The bytes are read as text in the
        // platform charset and parsed into a list of paths. The listener fills the seek bar (0 to
        // 100) and the used and total seconds on the UI thread.
        T.showShort(R.string.ipsmap_data_loaded);
        String playFileStr = new String(byteArray);
        ArrayList paths = new ArrayList<>();
        new JsonToArrayListUtils(playFileStr, paths).invoke();
        sails.LSPLoad(paths);

        sails.LSPSetListener(new LocationSignalPlayerListener() {
            @Override
            public void onProgressChanged(final float presentage, final float usedSeconds, final float remainedSeconds) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sbPlayProgress.setProgress((int) (presentage * 100));
                        sbPlayProgress.refreshDrawableState();
                        tvUsedTime.setText(IpsMapActivity.this.getString(R.string.ipsmap_use) +
                                (int) usedSeconds + "s");
                        tvOther.setText(IpsMapActivity.this.getString(R.string.ipsmap_total_time) +
                                (int) (usedSeconds+remainedSeconds) + "s");
                    }
                });
            }
        });
        isPlaying= false;
        playerTimestamp= System.currentTimeMillis();
    }

    @Override
    protected void initData() {
        // Sets up the debug list, the handler and the overlays, then finds the project and
        // continues with permissions. A missing SDK context closes the screen at once.
        androidLSRDatas= new ArrayList<>();
        adapter= new BaseRecyclerAdapter(androidLSRDatas);
        AndroidLSRDataItem androidLSRDataItem= new AndroidLSRDataItem(context, new AndroidLSRDataItem.OnItemClickListener() {
            @Override
            public void onClick(AndroidLSRData androidLSRData) {
                //变更相应的ui信息
                llSetParam.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
                // Picking a recording downloads its file in the background and loads it into the
                // player.
                androidLSRData.getMyFile().getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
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
        swipeLayout.setRefreshing(true);

        // The handler is created here on the main thread and holds this activity weakly.
        mHandler = new MyHandler(context);
        if (IpsMapSDK.context == null) {
            T.showShort(R.string.ipsmap_init_ipsmap_fail);
            finish();
            return;
        }

        // The three overlays are built once; their item lists are kept to change what they draw.
        myLocationOverlay = new ListOverlay();
        myLocationOverlayItems = myLocationOverlay.getOverlayItems();

        swtichFloorNumberOverlay = new ListOverlay();
        swtichFloorNumberOverlayItems = swtichFloorNumberOverlay.getOverlayItems();

        myCarLocationOverlay = new ListOverlay();
        myCarLocationOverlayItems = myCarLocationOverlay.getOverlayItems();

        // 定位等待期间保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final String mapId = getIntent().getStringExtra(REQUEST_ID);
        L.e("ddd", "objectId " + mapId);
        App app = IpsLocationSDK.app;
        if (app != null) {
            // Looks up visible projects (debug projects too when debug is on) with cache then
            // network, up to 1000 rows. The one whose objectId equals the map id becomes the
            // project.
            ParseQuery<Project> query = app.getProjects().getQuery();
            query.whereEqualTo("visible", true);
            if(!IpsLocationSDK.debug) {
                query.whereEqualTo("isDebug", false);
            }
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
            query.setLimit(1000);
            query.findInBackground(new FindCallback<Project>() {
                @Override
                public void done(List<Project> objects, ParseException e) {
                    if (e == null) {
                        // Only the first successful result is used; a later network result after
                        // the cache is ignored.
                        if (!IpsMapActivity.this.isFirstQueryMap) return;
                        IpsMapActivity.this.isFirstQueryMap = false;
                        for (int i = 0; i < objects.size(); i++) {
                            Project project = objects.get(i);
                            if (project.getObjectId().equals(mapId)) {
                                IpsMapActivity.this.project = project;
                                break;
                            }
                        }
                        // An unknown map id, or a project without building id or token, closes the
                        // screen with a toast.
                        if (IpsMapActivity.this.project == null) {
                            T.showShort(R.string.ipsmap_no_permission_read_this_map);
                            finish();
                        } else {
                            tvTitle.setText(project.getName());
                            if(!TextUtils.isEmpty(project.getBuildingId())&&!TextUtils.isEmpty(project.getName()))
                                presenter.queryAndroidLSR(androidLSRDatas,project.getBuildingId(),project.getName());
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
                                    StatusBarCompat.setColor(IpsMapActivity.this,  context.getResources().getColor(R.color.ipsmap_tvBlack9));
                                }
                            }

                            if (IpsMapActivity.this.project.getBuildingId().isEmpty() || IpsMapActivity.this.project.getToken().isEmpty()) {
                                T.showShort(R.string.ipsmap_info_lack);
                                finish();
                                return;
                            }

                            // Location and storage permissions lead to permissionGranted, directly
                            // or after the request.
                            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                requestPermission(1, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            } else {
                                permissionGranted();
                            }
                        }
                    } else {
                        e.printStackTrace();
                        // A cache miss is expected with this cache policy and is not fatal. Other
                        // errors close the screen only while no result has been handled.
                        if (e.getCode() != ParseException.CACHE_MISS && isFirstQueryMap) finish();

                    }
                }
            });

            // Right after the query starts, project is normally still null, so this usually does
            // nothing.
            if(project!=null&&!TextUtils.isEmpty(project.getBuildingId())&&!TextUtils.isEmpty(project.getName()))
                presenter.queryAndroidLSR(androidLSRDatas,project.getBuildingId(),project.getName());
        } else {
            L.e(getPackageName(), getString(R.string.ipsmap_init_ipsmap_fail));
            finish();
        }
    }

    @Override
    public void permissionGranted() {
        // Continues start-up once permissions are held. It creates the engine and loads the
        // building, then creates the voice manager unless the project hides voice, asks for floor
        // photos and loads the parking record into a fresh object.
        super.permissionGranted();

        initSails();
        loadCloudBuilding();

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
        // Restarts the engine on return when it was running at pause. Coming back from the search
        // screen skips this once, because onPause skipped it too.
        super.onResume();
        isResume = true;
        if (sails != null && isLocationStart) {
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
        // When leaving for anything other than the search screen, the engine state is recorded,
        // the first-fix stage is re-armed, and a stop is queued for 30 seconds later. The handler
        // skips the stop if the screen has resumed by then.
        super.onPause();
        isResume = false;
        if (sails != null && !isStartSearchActivity) {
            if (sails.isLocationEngineStarted()) {
                isLocationStart = true;
            } else {
                isLocationStart = false;
            }
            isFirstLocationFix = true;
            // Queues MSG_STOP_ENGINE for 30 s after leaving the screen; onDestroy clears it if the
            // activity goes away first.
            if (mHandler!=null)
                mHandler.sendEmptyMessageDelayed(MSG_STOP_ENGINE, 30000L);


        }
    }

    @Override
    protected void onDestroy() {
        // Tears down: releases the camera, cancels the re-lock countdown, clears this screen's
        // handler and its queued messages, stops the engine and unhooks its callbacks, unhooks the
        // map and routing listeners, clears shared data, and cancels timers, voice and dialogs.
        CameraUtils.releaseCamera();

        if (progressDialogRestartBle != null && progressDialogRestartBle.isShowing()) {
            progressDialogRestartBle.dismiss();
            progressDialogRestartBle = null;
        }

        // The re-lock countdown would otherwise tick on into the next map screen's handler.
        cancelCenterLockTimerTask();
        if (null != mHandler && mHandler.reference.get() == this) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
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

        // Clears the regions and engine that DataHolder shares with the search screen.
        DataHolder.getInstance().clearLocationRegions();
        DataHolder.getInstance().setSails(null);
        flMap.removeAllViews();

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(progressDialog!=null) progressDialog.dismiss();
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
        if (IpsMapSDK.showVerifyCompassView)verifyCompassDialog.dismiss();
        scanfBluetoothDialog.dismiss();
        navFinishTopDialog.dismiss();
        navFinishBottomDialog.dismiss();
        navTopDialog.dismiss();
        navBottomDialog.dismiss();
        navPreBottomDialog.dismiss();
        regionDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void queryNavPhotoSuccess(List<PhotoData> list) {
        // Floor photos arrive here for showFloorPhoto to look up by self id.
        photoList = list;
    }


    @Override
    public void queryPOIByContentSuccess(String searchWords, ArrayList<LocationRegionData> locationRegionDatas) {
        // Voice search results go through onActivityResult as if the search screen had returned
        // them as targets with no region picked. An empty result shows a toast instead.
        if (locationRegionDatas.size() == 0) {
            T.showShort(getString(R.string.ipsmap_no_search_result, searchWords));
        } else {
            Intent intent = new Intent();
            intent.putExtra(RESULT_SEARCH_CONTENT, searchWords);
            intent.putExtra(RESULT_SEARCH_RESULT, locationRegionDatas);
            intent.putExtra("type", "target");
            onActivityResult(1, Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void queryPOIByLinkSuccess(POI poi) {
        // A linked POI becomes the target and the screen opens the preview. A locating spinner
        // shows for up to 10 seconds.
        if (poi != null) {
            targetRegionFrom = "Link";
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

            navStatus = 3;
            updateNavStatus();
            showRlBottomAnimation();
        }
    }

    @Override
    public void query24hGroupSuccess(List<String> groupIds) {
        // Creates a group with a new id and asks for a display name. The SDK user name, when set,
        // is offered first. Cancelling returns to idle; finishing adds this device as the group's
        // manager.
        this.groupIds = groupIds;
        final String groupId = createGroupId();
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
                createUserInGroup(groupId, userName, true);
            }
        });
        locShareNameDialog.show();
    }

    @Override
    public void queryGroupInfoSuccess(final String groupId, List<LocationShare> list) {

        // Joining a group: if this device already has a row in it, the row is marked active again
        // and the group is loaded. Otherwise a name is asked for and a new non-manager row is
        // created.
        for (LocationShare locationShare : list) {
            if (IpsUtils.getDeviceID().equals(locationShare.getDeviceId())) {
                mLocationShare = locationShare;
                break;
            }
        }

        if (mLocationShare != null) {
            mLocationShare.put("isQuit", false);
            mLocationShare.saveInBackground(e -> {
                if (e != null) {
                    e.printStackTrace();
                    T.showShort(e.getMessage());
                } else {
                    presenter.queryMyGroup(project.getObjectId(), groupId, true);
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

        // Turns the group rows into the member list. This device's row becomes mLocationShare and
        // goes to index 0 of friendsShowList; the others go to friendsList, and a friend already
        // being followed is replaced by its fresh data.
        friendsList = new ArrayList<>();
        LocationRegionData myLocationRegionData = null;
        for (LocationShare locationShare : list) {
            LocationRegionData locationRegionData = new LocationRegionData();
            locationRegionData.setObjectId(locationShare.getObjectId());
            locationRegionData.setName(locationShare.getUserName());
            locationRegionData.setDeviceId(locationShare.getDeviceId());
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
                if (friendRegionData != null && friendRegionData.getObjectId().equals(locationRegionData.getObjectId())) {
                    friendRegionData = locationRegionData;
                }
                friendsList.add(locationRegionData);
            }
        }

        // The share button is hidden once the group has other members.
        if (friendsList.size() > 0) { //有好友时隐藏分享按钮
            ivShare.setVisibility(View.GONE);
        }
        for (int i = 0; i < friendsList.size(); i++) {
            LocationRegionData locationRegionData = friendsList.get(i);
            // A member is offline with no shared position, or when the minutes between now and the
            // row's last update reach 1 or more.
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

        // A check position of -1 draws the members without moving the map.
        showLocShareMarker(friendsList, -1);

        // A share panel that already exists is refreshed. The first result builds it, locks on the
        // user when there is a fix, hides the other cards and starts the 5-second update timer.
        if (locShareDialog != null) {
            isLocationSharing = true;
            locShareDialog.notifyDataSetChanged(friendsShowList);
        } else {
            sailsMapView.setMode(SAILSMapView.GENERAL);
            if (isLocationFix()) {
                sailsMapView.setMode(sailsMapView.getMode() | SAILSMapView.LOCATION_CENTER_LOCK);
            }

            locShareDialog = new LocShareDialog2(context, sails, friendsShowList, v -> onBackPressed(), v -> {
                if (shareDialog != null && shareDialog.isShowing()) {
                    return;
                }
                if (mLocationShare != null && !TextUtils.isEmpty(mLocationShare.getGroupId())) {
                    // The invite link's query carries the map id, group id, app name, package name
                    // and scheme.
                    String shareUrl = "https://share.mapvendor.example/share?map_id=" + project.getObjectId() + "&group_id=" + mLocationShare.getGroupId() + "&app_name=" + Constants.getAppName(context) + "&pkg_name=" + getPackageName() + "&scheme=" + IpsLocationSDK.app.getScheme();
                    String content = project.getName();
                    shareDialog = new ShareDialog(context, shareUrl, "你的好友邀请你加入位置共享", content, null, "locShare", v1 -> showRlBottomAnimation());
                    shareDialog.show(flMap);
                    int height = shareDialog.getHeight();
                    ObjectAnimator.ofFloat(rlBottom, "translationY", rlBottom.getTranslationY(), -height).setDuration(300).start();
                }
            }, i -> {
                // Row 0 is this device and recentres on it. Row i > 0 is friendsList[i - 1]: that
                // friend becomes the target, marked offline in its name when inactive, and the
                // card is shown.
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
        // The presenter has already filled androidLSRDatas, so only the adapter is notified.
        swipeLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the recordings for this building.
        swipeLayout.setRefreshing(true);
        presenter.queryAndroidLSR(androidLSRDatas, project.getBuildingId(), project.getName());
    }

    @Override
    public void onBackPressed() {
        // Back steps out one level. From 1, 2, 3 and 6 it returns to idle, or to the sharing
        // default while sharing; from 4 and 5 it asks before ending navigation. Otherwise it
        // closes an open share dialog, or asks to leave the group or the map.
        Log.i(TAG, "路径规划失败  onBackPressed navStatus = " + navStatus);
        switch (navStatus) {
            default:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                } else {
                    if (isLocationSharing) {
                        new ConfirmDialog(context, getString(R.string.ipsmap_confirm_exit_group), (dialog, which) -> {
                            if (mLocationShare != null) {
                                mLocationShare.put("isQuit", true);
                                // As in exitGroup, the state resets even when the save fails;
                                // the toast then shows the error.
                                mLocationShare.saveInBackground(e -> {
                                    if (e != null) {
                                        e.printStackTrace();
                                        T.showShort(e.toString());
                                    } else {
                                        T.showShort(R.string.ipsmap_stop_loc_share);
                                    }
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
                        new ConfirmDialog(context, getString(R.string.ipsmap_confirm_exit_map), (dialog, which) -> {
                            finish();
                        }, (dialog, which) -> {
                            dialog.dismiss();
                        });
                    }
                }
                break;
            case 1:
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
                // Leaving preview also ends the find-car flow.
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
                // A simulated walk is paused while the exit dialog is open, by moving to status 5.
                // The handler only advances the walk in status 4, and choosing to stay returns to
                // 4.
                if (navMode == 0) {
                    cancelCenterLockTimerTask();
                    navStatus = 5;
                    navBottomDialog.pause();
                }
                confirmExitNavDialog = new ConfirmDialog(context, getString(R.string.ipsmap_confirm_exit_navigation),
                        (dialog, which) -> {
                            // Ending navigation closes the AR camera and returns to idle, or to
                            // the sharing default while sharing.
                            navStatus = 0;
                            if (isLocationSharing) {
                                wheelPicker.setVisibility(View.VISIBLE);
                                navTopDialog.dismiss();
                                navBottomDialog.dismiss();
                                setLocSharingDefault();
                                showRlBottomAnimation();
                            } else {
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
        // Back works at any time. Every other button needs the project, the engine and the map to
        // be loaded.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (project == null) {
            return;
        } else if (sails == null || sailsMapView == null) {
            return;
        } else if (v.getId() == R.id.iv_compass) {
            // The compass button turns the map north-up and unlocks it.
            sailsMapView.setAnimatingToRotationAngle(0);
            sailsMapView.setMode(SAILSMapView.GENERAL);
        } else if (v.getId() == R.id.iv_zoom_in) {
            sailsMapView.zoomIn();
        } else if (v.getId() == R.id.iv_zoom_out) {
            sailsMapView.zoomOut();
        } else if (v.getId() == R.id.iv_lock_center || v.getId() == R.id.iv_back_position) {
            onClickChangeMode();

        } else if (v.getId() == R.id.et_search || v.getId() == R.id.iv_search) {

            // Search is disabled during sharing and before the routing manager exists.
            if (isLocationSharing) { //位置共享中不可使用地图功能
                return;
            }
            if (pathRoutingManager == null) { //需要加载地图完成才能进入搜索
                return;
            }
            if (v.getId() == R.id.iv_search) {

                // Voice search needs storage and microphone permissions. Once they are granted,
                // doSDCardAndRecordAudio starts it.
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)) {
                    startSpeechDialig();
                } else {
                    requestPermission(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO});
                }

            } else {
                // Text search resets to idle with no pins, then opens the search screen for a
                // target.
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
                startActivityForResult(IpsSearchActivity.getIntent(context, project.getObjectId(), "target"), REQUEST_IPS_SEARCH);
            }


        } else if (v.getId() == R.id.iv_share) {
            if (isLocationSharing) {
                // The invite link's query carries the map id, group id, app name, package name and
                // scheme. This path assumes mLocationShare is set whenever sharing is on.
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

            // Joining a group by code is offered only while idle.
            if (navStatus == 0) {
                new LocShareJoinDialog(context, groupId -> {
                    presenter.queryGroupInfo(project.getObjectId(), groupId);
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

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_IPS_SEARCH with RESULT_OK is handled. Data of null shows the no-result message
        // and changes nothing.
        if(requestCode==REQUEST_IPS_SEARCH&&resultCode == RESULT_OK) {
            // Only REQUEST_IPS_SEARCH with RESULT_OK is handled. Null data shows the no-result
            // message and changes nothing.
            if (data == null) {
                T.showShort(getString(R.string.ipsmap_no_query_result));
                return;
            }
            // Replaces the default. Later branches compare it with RESULT_SELECT_MY_LOCATION,
            // "start" and "target".
            requestType = data.getStringExtra("type");

            etSearch.setText(data.getStringExtra(RESULT_SEARCH_CONTENT));
            LocationRegionData region = data.getParcelableExtra(RESULT_SELECT_REGION);
            searchResult = data.getParcelableArrayListExtra(RESULT_SEARCH_RESULT);

            // 选择我的位置
            if (requestType.equals(RESULT_SELECT_MY_LOCATION)) {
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
                // A single picked region goes to showSearchResult. A list of results is sorted,
                // highlighted and shown in the search list dialog.
                if (region != null) {
                    if (requestType.equals("target")) {
                        targetRegionFrom = "Search";

                    }
                    showSearchResult(region, requestType, false);
                } else {
                    // 返回数据
                    if (searchResult!=null&&searchResult.size() > 0) {
                        List<LocationRegion> searchLocationRegionDatas = new ArrayList<>();
                        for (LocationRegionData resultData : searchResult) {
                            searchLocationRegionDatas.add(new LocationRegion(resultData.getName(), resultData.getLongitude(), resultData.getLatitude(), resultData.getFloorName(), sails));
                        }
                        List<LocationRegionData> sameFloorResults = new ArrayList<>();
                        List<LocationRegionData> otherFloorResults = new ArrayList<>();
                        List<LocationRegionData> otherResults = new ArrayList<>();

                        // With a fix, results are ordered by path length and then grouped: same
                        // building and floor first, then same building on other floors, then
                        // everything else. Each group keeps the distance order. For example, with
                        // distances A 12 m (this floor), B 30 m (another building) and C 50 m
                        // (this building, floor 3), the order is A, C, B.
                        if (isLocationFix()) {
                            // 按照路径距离排好序的
                            List<LocationRegion> sortSearchResultList = sails.sortLocationRegionsByPathLength(searchLocationRegionDatas);

                            // The building at the current position, used only to compare building
                            // labels.
                            LocationRegion currentBuilding = sails.getInBuildingName(sails.getLongitude(), sails.getLatitude());
                            for (int i = 0; i < sortSearchResultList.size(); i++) {
                                LocationRegion resultRegion = sortSearchResultList.get(i);
                                LocationRegionData searchResultItem = new LocationRegionData(resultRegion.getName(), resultRegion.getFloorName(), resultRegion.getCenterLongitude(), resultRegion.getCenterLatitude());
                                searchResultItem.setDistanceTemp(resultRegion.updatedLength);
                                LocationRegion destinationRegion = sails.getInBuildingName(resultRegion.getCenterLongitude(), resultRegion.getCenterLatitude());
                                if (destinationRegion != null && destinationRegion.label != null) {
                                    searchResultItem.setBuildingName(destinationRegion.label);
                                }
                                if (destinationRegion != null && destinationRegion.label != null && currentBuilding != null && currentBuilding.label != null && currentBuilding.label.equals(destinationRegion.label)
                                        && sails.getFloor().equals(searchResultItem.getFloorName())) {
                                    sameFloorResults.add(searchResultItem);
                                } else if (destinationRegion != null && destinationRegion.label != null && currentBuilding != null && currentBuilding.label != null && currentBuilding.label.equals(destinationRegion.label)
                                        && !sails.getFloor().equals(searchResultItem.getFloorName())) {
                                    otherFloorResults.add(searchResultItem);
                                } else {
                                    otherResults.add(searchResultItem);
                                }
                            }
                        } else {
                            // Without a fix, the results stay in their original order and all go
                            // into the last group.
                            for (int i = 0; i < searchLocationRegionDatas.size(); i++) {
                                LocationRegion resultRegion = searchLocationRegionDatas.get(i);
                                LocationRegionData searchResultItem = new LocationRegionData(resultRegion.getName(), resultRegion.getFloorName(), resultRegion.getCenterLongitude(), resultRegion.getCenterLatitude());
                                LocationRegion destinationRegion = sails.getInBuildingName(resultRegion.getCenterLongitude(), resultRegion.getCenterLatitude());
                                if (destinationRegion != null && destinationRegion.label != null) {
                                    searchResultItem.setBuildingName(destinationRegion.label);
                                }
                                otherResults.add(searchResultItem);
                            }
                        }
                        searchResult.clear();
                        searchResult.addAll(sameFloorResults);
                        searchResult.addAll(otherFloorResults);
                        searchResult.addAll(otherResults);

                        // With a fix, the first result is marked as nearest, and as same-floor
                        // when it is on the user's floor.
                        if (searchResult.size() > 0 && isLocationFix()) {
                            searchResult.get(0).setFirst(true);
                            if (searchResult.get(0).getFloorName().equals(sails.getFloor())) {
                                searchResult.get(0).setSameFloor(true);
                            }
                        }
                        // The first result is highlighted at once, without being applied.
                        showSearchResultCenter(0, requestType, false);

                        LinearLayout llRegionSearch = findViewById(R.id.ll_region_search);
                        String leftText;
                        if (requestType.equals("start")) {
                            leftText = getString(R.string.ipsmap_start_go);
                        } else {
                            leftText = getString(R.string.ipsmap_go_this);
                        }
                        // Tapping a row highlights that result. The action button shows the
                        // routing spinner and applies it as start or target.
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
                        // Expanded or collapsed only restores the bar. Hidden in preview (status 3)
                        // rebuilds the target and start markers and the route. Statuses 0 to 2 are
                        // reset to 0, and higher statuses are left alone.
                        regionSearchDialog.setOnDismissListener(key -> {
                            switch (key) {
                                case BottomSheetBehavior.STATE_EXPANDED:
                                case BottomSheetBehavior.STATE_COLLAPSED:
                                    showRlBottomAnimation();
                                    break;
                                case BottomSheetBehavior.STATE_HIDDEN:
                                    if (navStatus != 0 && navStatus != 2 && navStatus != 1) {
                                        if (navStatus == 3) {
                                            showRlBottomAnimation();

                                            overlayItems.clear();
                                            markerManager.clear();

                                            // 终点
                                            if (targetRegion != null) {
                                                // Wraps the single target.
                                                List<LocationRegion> targetRegions = new ArrayList<>();
                                                targetRegions.add(targetRegion);
                                                initTargetLocationRegion(targetRegions, false);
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

                        // In preview the list sits over the hidden preview dialog. Otherwise the
                        // screen enters status 2.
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

    /**
     * Called by the base activity once storage and microphone permissions are held.
     */
    @Override
    public void doSDCardAndRecordAudio() {
        // 开始语音识别
        startSpeechDialig();
    }

    /**
     * Starts voice search: resets to idle with no pins, then sends the recognised text to the
     * presenter as a POI query. Empty text is ignored.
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
        // Loads the stored parking record for this project. An empty string keeps the in-memory
        // record as it is. The buttons and car pin are refreshed either way.
        String message = SpUtils.getCarCheckDatas(context, project.getObjectId());
        if (!TextUtils.isEmpty(message)) {
            carCheckDatas = new Gson().fromJson(message, CarCheckData.class);
        }
        refreshCarState();
    }

    //刷新我的车状态
    public void refreshCarState() {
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
     * Holds the activity weakly, so messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler{
        /**
         * Holds the activity weakly, so messages that arrive after it is gone are dropped. The
         * context passed in must be this activity, because handleMessage casts it back.
         */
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
                case MSG_STOP_ENGINE:
                    // The delayed stop from onPause goes ahead only if the screen has not resumed.
                    if(!activity.isResume&&activity.sails!=null) {
                        //暂停定位
                        activity.sails.stopLocatingEngine();
                    }
                    break;
                case MSG_NAV_SIMU:
                    // A simulated step is taken in status 4. When the next two nodes are on
                    // different floors, the step waits 3 seconds, to mimic the floor change. In
                    // status 5 the walk holds; in any other status the timer is cancelled.
                    if (activity.navStatus == 4) {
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
                case MSG_CENTER_LOCK:
                    // Counts down while the map stays unlocked in status 5, showing the seconds
                    // left in the footer. At 0 it resets the count to 5 and restores status 4.
                    // Re-locking, or any other status, cancels the timer.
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
                case MSG_UPDATE_LOCATION_SHARE:
                    // Every 5 seconds, while idle, on a region card or in preview, this device's
                    // position is pushed and the group reloaded without a dialog. Once sharing has
                    // ended the timer is cancelled; during navigation ticks are ignored.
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
}
