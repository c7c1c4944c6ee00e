package com.quarovia.ipsmap.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.service.NavigationData;
import com.quarovia.ipsmap.service.NavigationHandler;
import com.quarovia.location.ipsmap.model.bean.Floor;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.overlay.ListOverlay;
import com.sails.engine.overlay.Marker;
import com.sails.engine.overlay.OverlayItem;
import com.sails.engine.overlay.TextOverlay;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Map screen that shows the user's location, floor hints, the scale bar and the floor-switch
 * points of the current route on the SAILS map view.
 */
public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements
        View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {

    private SAILS sails;

    private LinearLayout llEyeLocationAll;
    private ImageView ivBackPosition;// 回到定位点
    private TextView tvWatchFloor;// 查看楼层提示
    private ImageView ivEyeLocation;// 查看定位点
    private LinearLayout llFloor;// 楼层提示
    private TextView tvFloor;
    private TextView tvBuilding;
    private LinearLayout llLogo;// logo提示
    private RelativeLayout rlScale;// scale提示
    private TextView tvScale;
    private ListOverlay myLocationOverlay;// 定位图层
    private List<OverlayItem> myLocationOverlayItems; // 定位图层item
    /**
     * With navMode 0, no translucent location point is drawn when another floor is viewed.
     */
    private int navMode = 1;//导航模式
    /**
     * LinkedHashMap keeps insertion order, so name lookups scan floors in the order they were
     * added.
     */
    private LinkedHashMap<Integer, Floor> floorNumbers = new LinkedHashMap<Integer, Floor>();

    private long showLogoLastTime = 0;
    private long showLogoCurrentTime = 0;

    private ObjectAnimator animatorLogo;

    private TextOverlay textOverlay;

    private String currentViewFloor; // 查看的楼层
    private NavigationHandler navigationHandler;
    private List<NavigationData> currentFloorFirstData; // 当前楼层的第一段路线

    private List<NavigationData> currentFloorLastData; // 当前楼层的最后一段路线
    private SAILSMapView sailsMapView;

    private Marker virtualMarker; //查看虛拟楼层推荐的定位点

    private Marker switchMarkerFirst; // 当前路线的第一个楼层切换点
    private Marker switchMarkerLast; // 当前路线的最后一个楼层切换点
    private ArrayList<Marker> switchMarkerFirstList; // 当前路线的第一段楼层切换点
    private ArrayList<Marker> switchMarkerLastList; // 当前路线的最后一段楼层切换点


    private ListOverlay swtichFloorNumberOverlay;
    private List<OverlayItem> swtichFloorNumberOverlayItems;


    /**
     * 显示我的位置切换的动画
     */
    private void showMyLocationChangeAnimation() {
        llFloor.setVisibility(View.VISIBLE);
        llEyeLocationAll.setVisibility(View.VISIBLE);
        tvBuilding.setVisibility(View.GONE);
        tvFloor.setVisibility(View.GONE);

        myLocationOverlayItems.clear();

        // The location overlay is taken off first and is only put back for another floor when
        // there is a fix and navMode is not 0. When the viewed floor is the location floor, it
        // stays removed.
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
                Drawable locDrawable = getResources().getDrawable(R.drawable.ipsmap_loc_point_translucent);
                virtualMarker = new Marker(new GeoPoint(sails.getLatitude(), sails.getLongitude()), Marker.boundCenter(locDrawable));
                TextPaint paintText = new TextPaint();
                paintText.setAntiAlias(true);
                // This size is in raw pixels, unlike the switch-floor labels, which are converted
                // from sp.
                paintText.setTextSize(30);
                paintText.setTextAlign(Paint.Align.CENTER);
                paintText.setColor(Color.GRAY);
                // The leading dashes widen the centred string so the "you are on" label sits to
                // the right of the translucent point rather than over it.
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
     * Rebuilds the markers and labels at the points where the route enters the viewed floor from
     * another floor or leaves it for another floor.
     */
    private void loadSwitchMarker() {

        swtichFloorNumberOverlayItems.clear();

        // The overlay is removed before it is refilled and added back at the end, so it is never
        // listed twice. It is re-added even when no route touches this floor, leaving it empty.
        if (sailsMapView.getDynamicOverlays().contains(swtichFloorNumberOverlay)) {
            sailsMapView.getDynamicOverlays().remove(swtichFloorNumberOverlay);
        }


        // currentViewFloor must be a decimal integer string here, or Integer.parseInt throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(currentViewFloor) && navigationHandler != null) {
            currentFloorFirstData = navigationHandler.getCurrentFloorFirstData(sails, Integer.parseInt(currentViewFloor));
            // The marker lists are rebuilt on each call. switchMarkerFirst and switchMarkerLast
            // end up holding only the last marker of each loop.
            switchMarkerFirstList = new ArrayList<>();
            if (currentFloorFirstData != null) {
                // 查看第一段路线
                for (int i = 0; i < currentFloorFirstData.size(); i++) {
                    NavigationData navigationData = currentFloorFirstData.get(i);
                    String routeDescription = getString(R.string.ipsmap_look) + IpsUtils.getFloorDescription(sails, navigationData.getPreFloor()) + getString(R.string.route);
                    L.e("查看路线", "getPreFloor: " + routeDescription);
                    SAILS.GeoNode show = navigationData.getGeoNode();
                    Drawable locDrawable = getResources().getDrawable(R.drawable.ipsmap_switch_floor_temp);
                    switchMarkerFirst = new Marker(new GeoPoint(show.latitude, show.longitude), Marker.boundCenter(locDrawable));
                    switchMarkerFirstList.add(switchMarkerFirst);

                    swtichFloorNumberOverlayItems.add(switchMarkerFirst);
                    TextPaint paint = new TextPaint();
                    paint.setAntiAlias(true);
                    paint.setColor(getResources().getColor(R.color.ipsmap_tvGreen13));
                    paint.setTextSize(DensityUtils.sp2px(context, 12));
                    paint.setTextAlign(Paint.Align.CENTER);
                    // The trailing dashes widen the centred string so the route label sits to the
                    // left of the switch marker. Screens with a density of 240 or less get a
                    // shorter tail.
                    TextOverlay textOverlay = new TextOverlay(new GeoPoint(show.latitude, show.longitude), routeDescription + "  -  -  -  -  -  -  -  ", paint, paint);
                    if (DensityUtils.getDensity(this) <= 240) {
                        textOverlay = new TextOverlay(new GeoPoint(show.latitude, show.longitude), routeDescription + "  -  -  -  -  ", paint, paint);
                    }
                    swtichFloorNumberOverlayItems.add(textOverlay);
                }
            }

            // The last-segment switch points are labelled with the floor the route goes to, while
            // the first-segment points are labelled with the floor it came from.
            currentFloorLastData = navigationHandler.getCurrentFloorLastData(Integer.parseInt(currentViewFloor));
            switchMarkerLastList = new ArrayList<>();
            if (currentFloorLastData != null) {
                // 查看最后一段路线
                for (int i = 0; i < currentFloorLastData.size(); i++) {
                    NavigationData navigationData = currentFloorLastData.get(i);
                    String routeDescription = getString(R.string.ipsmap_look) + IpsUtils.getFloorDescription(sails, navigationData.getToFloor()) + context.getString(R.string.route);
                    L.e("查看路线", "toFloor: " + routeDescription);
                    SAILS.GeoNode show = navigationData.getGeoNode();
                    Drawable locDrawable = getResources().getDrawable(R.drawable.ipsmap_switch_floor_temp);
                    switchMarkerLast = new Marker(new GeoPoint(show.latitude, show.longitude), Marker.boundCenter(locDrawable));
                    switchMarkerLastList.add(switchMarkerLast);

                    swtichFloorNumberOverlayItems.add(switchMarkerLast);
                    TextPaint paint = new TextPaint();
                    paint.setAntiAlias(true);
                    paint.setColor(getResources().getColor(R.color.ipsmap_tvGreen13));
                    paint.setTextSize(DensityUtils.sp2px(context, 12));
                    paint.setTextAlign(Paint.Align.CENTER);

                    TextOverlay textOverlay = new TextOverlay(new GeoPoint(show.latitude, show.longitude), routeDescription + "  -  -  -  -  -  -  -  ", paint, paint);
                    if (DensityUtils.getDensity(this) <= 240) {
                        textOverlay = new TextOverlay(new GeoPoint(show.latitude, show.longitude), routeDescription + "  -  -  -  -  -  ", paint, paint);
                    }
                    swtichFloorNumberOverlayItems.add(textOverlay);
                }

            }
        }
        sailsMapView.getDynamicOverlays().add(swtichFloorNumberOverlay);
    }



    /**
     * 显示比例尺动画
     */
    private void showScaleAnimation(final int lockMode) {
        ivBackPosition.setVisibility(View.INVISIBLE);
        llLogo.setVisibility(View.INVISIBLE);
        rlScale.setVisibility(View.VISIBLE);
        // The scale doubles for each zoom step below 22 and is shown as 2.5 units per step. For
        // example, zoom 20 gives 2^2 = 4 and 4 × 2.5 = "10.0", shown as "10"; zoom 22 gives 1 ×
        // 2.5 = "2.5", kept as is.
        int zoomLevel = (int) Math.pow(2, 22 - getZoomLevel());
        String scaleString = zoomLevel * 2.5 + "";
        // A whole number times 2.5 always ends in ".0" or ".5", so only the ".0" case is trimmed.
        int index = scaleString.lastIndexOf(".0");
        if (index != -1) {
            tvScale.setText(scaleString.substring(0, scaleString.lastIndexOf(".0")) + getString(R.string.ipsmap_mile));
        } else {
            tvScale.setText(scaleString + getString(R.string.ipsmap_mile));
        }

        // The animator is created once and then restarted on later calls.
        if (animatorLogo == null) {
            animatorLogo = ObjectAnimator.ofFloat(rlScale, "alpha", 1.0f, 0.0f).setDuration(2000);
        }

        animatorLogo.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivBackPosition.setVisibility(View.INVISIBLE);
                // When the fade ends, the logo and the back-to-position button are switched using
                // this call's lockMode. If the position is fixed under a centre lock, the logo
                // shows. If it is fixed without a lock, the button shows unless the project has no
                // direction. If it is not fixed and there is no lock, the logo shows.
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
        // Because the last time is reset to 0 just before the check, the 2500 ms test passes and
        // the fade starts on every call.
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

        // Returns the key of the first floor with this name, in insertion order. A null name, or
        // no match, returns 0, which cannot be told apart from a floor stored under key 0.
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

}
