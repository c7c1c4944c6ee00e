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

public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements View.OnClickListener,
        IpsMapView,
        SwipeRefreshLayout.OnRefreshListener {
    public static final String REQUEST_ID = "map_id";
    public static final String REQUEST_TARGET_ID = "request_target_id";
    public static final String REQUEST_SHARE_LOC_GROUP_ID = "group_id";
    public static final String REQUEST_SHARE_LOC_LAT = "lat";
    public static final String REQUEST_SHARE_LOC_LNG = "lng";
    public static final String REQUEST_SHARE_LOC_NAME = "loc_name";
    public static final String REQUEST_SHARE_LOC_FLOOR = "loc_floor";
    public static final String RESULT_SEARCH_CONTENT = "result_search_content";
    public static final String RESULT_SELECT_REGION = "result_select_region";
    public static final String RESULT_SEARCH_RESULT = "result_search_result";
    public static final String RESULT_SELECT_MY_LOCATION = "result_select_my_location";
    private static final int REQUEST_IPS_SEARCH = 1;
    /**
     * Static, so one handler is shared by all instances of this screen and is reachable from the
     * static timer task.
     */
    private static MyHandler mHandler;
    /**
     * Message codes for mHandler; each must stay distinct so the messages can be told apart.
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
    private List<SAILS.GeoNode> navGeoNodes;
    private boolean isLocationStart = false;
    private boolean isVolumeOn = true;
    private boolean isRouteSuccess = false;
    private boolean isFirstQueryMap = true;
    private boolean isFirstLocationFix = true;
    private boolean isInThisMap = false;
    private boolean istimeLocationFix = false;
    private boolean isFirstGotoNextFloor = true;
    private boolean isLocationSharing = false;
    private int navMode = 1;
    private int navStatus = 0;
    private int totalDistance;
    private int currentDistance;
    private int onTotalDistanceRefreshTimes;
    private double userNavigatingZoom;
    private String totalTime;
    private String requestType = RESULT_SELECT_MY_LOCATION;
    private String startMyLocFloorDescription = "";
    private String startMyLocBuildingName = "";
    private String targetRegionFrom = "Region Click";
    private String currentBuildingName;
    private SAILS sails;
    private SAILSMapView sailsMapView;
    private PathRoutingManager pathRoutingManager;
    private MarkerManager markerManager;
    private LocationRegion startRegion;
    private LocationRegion targetRegion;
    private LocationRegionData friendRegionData;
    private ListOverlay listOverlay;
    private List<OverlayItem> overlayItems;
    private NavigationHandler navigationHandler;
    /**
     * Insertion order is kept, so iterating the floors yields them in the order they were added.
     */
    private LinkedHashMap<Integer, Floor> floorNumbers = new LinkedHashMap<Integer, Floor>();
    private int seekBarProgress;
    private List<PhotoData> photoList;
    private boolean isStartSearchActivity = false;
    private boolean isMultiFloor;
    private LocationShare mLocationShare;
    private ListOverlay myLocationOverlay;
    private List<OverlayItem> myLocationOverlayItems;
    private String lastBuilding = null;
    private int lockmode;
    // For show logo layout.
    private long showLogoCurrentTime;
    private long showLogoLastTime;
    private ObjectAnimator animatorLogo;
    private String currentViewFloor;
    private TextOverlay textOverlay;
    private ListOverlay swtichFloorNumberOverlay;
    private List<OverlayItem> swtichFloorNumberOverlayItems;
    private Marker virtualMarker;
    private Marker switchMarkerFirst; // start switch Excalator
    private Marker switchMarkerLast; // end switch Excalator
    private boolean isResume;
    private ArrayList<AndroidLSRData> androidLSRDatas;
    private BaseRecyclerAdapter adapter;
    private TextView tvDebughelper;
    private TextView tvExiteDebug;
    private int drawingCacheBackgroundColor;
    private long playerTimestamp;
    private boolean isPlaying;
    private List<NavigationData> currentFloorFirstData;
    private List<NavigationData> currentFloorLastData;
    private ArrayList<Marker> switchMarkerLastList;
    private ArrayList<Marker> switchMarkerFirstList;
    private ImageView ivFindOrStopCar;
    private ImageView ivStopOk;
    private ImageView ivRepunchClock;
    private StopCarCenterDialog stopCarCenterDialog;
    private CarCheckData carCheckDatas;
    private FindCarCenterDialog findCarCenterDialog;
    private boolean isUploadStopCarDataing = false;
    private CenterDialog reCarCheckDialog;
    private CenterDialog confirmStopCar;
    private ListOverlay myCarLocationOverlay;
    private List<OverlayItem> myCarLocationOverlayItems;
    private boolean flagIsFindCaring = false;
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
    private boolean isShowSignalStrength = true;
    private TextView isFirstLocationNotification;
    private SAILS.SignalStatus signalStatus;
    private SAILS.SignalStatus sailsSignalStatus;
    private long updateTimeStamp;
    private ProgressDialog progressDialogRoutePath;
    private final String TAG = "IpsMapActivity";
    List<LocationRegionData> friendsList = new ArrayList<>();
    List<LocationRegionData> friendsShowList = new ArrayList<>();

    public IpsMapActivity() {
    }
    private void showPath() {
        List<GeoPoint> debugPathNode = pathRoutingManager.getCurrentFloorRoutingPathNodes();
        List points = new ArrayList<>();
        // With no path on this floor the view is still reset with an empty list, which clears any
        // path drawn before.
        if ((debugPathNode == null) || debugPathNode.isEmpty()) {
            mPathView.resetPath(points);
            return;
        }
        // Only the first ten nodes of the current floor are drawn.
        if (debugPathNode.size() > 10) {
            debugPathNode = debugPathNode.subList(0, 10);
        }
        for (GeoPoint eachPathNode : debugPathNode) {
            // Each node is projected relative to the first kept node, so every point shares one
            // reference.
            points.add(toPixels(eachPathNode, debugPathNode.get(0)));
        }
        mPathView.resetPath(points);
    }


    /**
     * Static, so the task holds no reference to the activity. It only posts a message and does no
     * work on the timer thread. Ticks are dropped while mHandler is null.
     */
    private static class UpdateLocShareTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_UPDATE_LOCATION_SHARE);
            }
        }
    }

    private Timer timerNav;
    private int countTime = 0;
    private Timer timerCenterLock;
    /**
     * Starts at 5 and is separate from countTime, which starts at 0.
     */
    private int countTimeCenterLock = 5;
    private Timer timerNavSimu;
    private Timer timerUpdateLocShare;
    ArrayList<LocationRegionData> searchResult;
    int searchResultCheckPosition;
    private List<String> groupIds = new ArrayList<>();
    private void newCenterDialog() {
        confirmStopCar = new CenterDialog(context, getString(R.string.ipsmap_dialog_content_stop_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read only when there is a location fix. Otherwise a toast is
                // shown and this dialog stays open so the user can try again.
                if (isLocationFix()) {
                    LocationRegionData location = getLocationRegionData();
                    // The upload flag is set before the dialog is dismissed and stopCar runs.
                    // stopCar opens the stop-car dialog in place of this one.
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
     * Picks the first region the user is currently in whose type is not parking, freedom, boundary
     * or lock; a region with no type is accepted. Latitude and longitude come from the engine's
     * current position, not from the region.
     */
    private LocationRegionData getLocationRegionData() {
        LocationRegionData carLocationRegionData = new LocationRegionData();
        List<LocationRegion> currentInLocRegions = sails.getCurrentInRegions();
        for (int i = 0; i < currentInLocRegions.size(); i++) {
            LocationRegion locationRegion = (LocationRegion) currentInLocRegions.get(i);
            String type = locationRegion.type;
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
        // An empty floor name means no region was picked above, so the lookup falls back to the
        // nearest region on the current floor. A picked region whose own floor name is empty also
        // takes this fallback.
        if (TextUtils.isEmpty(carLocationRegionData.getFloorName())) {
            carLocationRegionData = getNearLocationRegionData();
        }
        return carLocationRegionData;
    }

    /**
     * The regions are sorted by path length first, so the first one not skipped is the closest by
     * path. If every region is skipped or the floor has none, an empty object comes back with no
     * name, floor or coordinates set.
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

    private void findCar(final CarCheckData carCheckData) {
        findCarCenterDialog = new FindCarCenterDialog(context, carCheckData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carCheckData != null) {
                    List<LocationRegion> locationRegions = new ArrayList<>();
                    // A zero latitude or longitude counts as no saved position. The target list is
                    // then left empty, but find-car mode and the status change below still go
                    // ahead.
                    if (carCheckData.getLongitude() == 0 || carCheckData.getLatitude() == 0) {
                        L.e("ddd", "location == null");
                    } else {
                        locationRegions.add(new LocationRegion(getString(R.string.ipsmap_car_location), carCheckData.getLongitude(), carCheckData.getLatitude(), carCheckData.getFloor(), sails));
                    }
                    // The find-car flag is raised before the target is set up and the status moves
                    // to 3.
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
                // This button discards the saved car record rather than navigating to it.
                upLoadStopCarData();

            }
        });
    }

    /**
     * Clears the saved car record both in memory and in preferences. An empty string is stored
     * under this project's object id, and the car data is then queried again. With no car data
     * loaded, only an error toast is shown and the dialog stays open.
     */
    private void upLoadStopCarData() {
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
     * The dialog starts with the region's name and the engine's current floor, not the region's
     * floor name. Its third field is left empty.
     */
    private StopCarCenterDialog stopCarDialog(final LocationRegionData locationRegionData) {
        stopCarCenterDialog = new StopCarCenterDialog(context, locationRegionData.getName(), sails.getFloor(), "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each press looks up the region again, so the saved spot follows where
                        // the user is now, not where the dialog was first opened.
                        if (isLocationFix()) {
                            LocationRegionData logationRegionData=getLocationRegionData();
                            updateCarMessage(logationRegionData);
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
     * Needs a location fix again, because the floor shown comes from the engine at this moment. In
     * both branches the record is stored and queried again; only the dialog fields depend on the
     * dialog existing.
     */
    private void updateCarMessage(LocationRegionData locationRegionData) {
        if (isLocationFix()) {
            if (stopCarCenterDialog != null) {
                stopCarCenterDialog.setCarFloor(sails.getFloor());
                stopCarCenterDialog.setCarResgion(locationRegionData.getName());
                stopCarCenterDialog.upDataTime();
                stopCarCenterDialog.setTitle(getString(R.string.ipsmap_update_sucess));
                storyCarMessage(locationRegionData);
                T.showLong(getString(R.string.ipsmap_update_car_sucess));
                queryCarMessage();
            } else {
                storyCarMessage(locationRegionData);
                T.showLong(R.string.ipsmap_update_car_sucess);
                queryCarMessage();
            }
        } else {
            L.e("lll", getString(R.string.ipsmap_no_location));
        }
    }

    /**
     * Every call builds a new dialog and replaces the field. The record is stored and the fields
     * are filled before the query and the show.
     */
    private void stopCar(LocationRegionData locationRegionData) {
        stopCarCenterDialog = stopCarDialog(locationRegionData);
        storyCarMessage(locationRegionData);
        stopCarCenterDialog.setCarFloor(sails.getFloor());
        stopCarCenterDialog.setCarResgion(locationRegionData.getName());
        stopCarCenterDialog.upDataTime();
        stopCarCenterDialog.setTitle(getString(R.string.ipsmap_update_sucess));
        queryCarMessage();
        stopCarCenterDialog.show();

    }

}
