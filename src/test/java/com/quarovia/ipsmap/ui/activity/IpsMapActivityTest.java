/*
 * Exercises the map screen from opening through location permission, an unknown map, position
 * updates, the floor wheel, zoom, compass and centre lock, a tapped place card and text search
 * results. Tests open the screen through MapScreen helpers and read private state by field name
 * (wheelPicker, regionDialog, navStatus, targetRegion, locationListener). Renaming those fields
 * breaks these tests. click and MapScreen.idle give work posted by a view action time to run
 * before each assertion. tearDown closes the screen after every test.
 */
package com.quarovia.ipsmap.ui.activity;

import static com.quarovia.ipsmap.ui.activity.MapScreen.engine;
import static com.quarovia.ipsmap.ui.activity.MapScreen.field;
import static com.quarovia.ipsmap.ui.activity.MapScreen.fix;
import static com.quarovia.ipsmap.ui.activity.MapScreen.idle;
import static com.quarovia.ipsmap.ui.activity.MapScreen.mapView;
import static com.quarovia.ipsmap.ui.activity.MapScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ServerTestSupport;
import com.quarovia.ipsmap.ui.widget.NavPreBottomDialog;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.sails.engine.LocationRegion;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The map screen's jobs, opened as the start does (MapScreen) on the sample building "demo_mall"
 * (floors -1, 1, 2). Needs the data server (bash server/ci.sh start).
 */
@RunWith(RobolectricTestRunner.class)
public class IpsMapActivityTest {

    @After
    public void tearDown() {
        MapScreen.close();
    }

    private static IpsMapActivity open() throws Exception {
        String[] seed = MapScreen.seed(new JSONObject());
        // Seeds a project and opens it with the seed's two values, the way every test except the
        // permission and unknown-map tests starts.
        return MapScreen.openLoaded(seed[0], seed[1]);
    }

    private static void click(IpsMapActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by 100 ms of idling, so work the click posts has run before the
        // caller asserts.
        idle(100);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void opensProjectMap() throws Exception {
        IpsMapActivity activity = open();
        assertEquals("示例购物中心", text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("1", mapView(activity).getCurrentBrowseFloorName());
        // The floor wheel lists floor labels from highest to lowest.
        assertEquals(Arrays.asList("2F", "1F", "-1F"), field(field(activity, "wheelPicker"), "data"));
    }

    @Test
    public void locationIsAskedForBeforeTheMapLoads() throws Exception {
        String[] seed = MapScreen.seed(new JSONObject());
        // Launched with an empty Bundle instead of through openLoaded, so the test can see the
        // state before permission is granted.
        IpsMapActivity activity = MapScreen.launch(seed[0], seed[1], new Bundle()).get();
        ShadowActivity screen = shadowOf(activity);
        MapScreen.waitFor(() -> screen.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // No engine exists while the permission request is pending.
        assertNull(engine(activity));
        // Grants both requested permissions under the same request code, after which the engine
        // must appear with a non-empty floor list.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        MapScreen.waitFor(() -> engine(activity) != null && !engine(activity).getFloorNameList().isEmpty());
    }

    @Test
    public void unknownMapShowsMessageAndCloses() throws Exception {
        String[] seed = MapScreen.seed(new JSONObject());
        // An unknown map id makes the screen finish and show a toast.
        IpsMapActivity activity = MapScreen.open(seed[0], "noSuchMap").get();
        MapScreen.waitFor(activity::isFinishing);
        // Idles so the toast is posted before it is read.
        idle(100);
        assertEquals(activity.getString(R.string.ipsmap_no_permission_read_this_map), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myPosition() throws Exception {
        IpsMapActivity activity = open();
        View hint = activity.findViewById(R.id.ll_signal_strength);
        // The engine reports an update without a fix: the no-fix hint shows.
        SAILS.OnLocationChangeEventListener listener = field(engine(activity), "locationListener");
        listener.OnLocationChange();
        assertEquals(View.VISIBLE, hint.getVisibility());

        fix(activity, "2", 121.47030, 31.23050);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals("2F", text(activity.getWindow().getDecorView(), R.id.tv_floor));
        assertEquals("示例购物中心", text(activity.getWindow().getDecorView(), R.id.tv_building));
        SAILSMapView map = mapView(activity);
        // The first fix inside the building turns on centre lock together with following the phone
        // heading.
        assertEquals(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING, map.getMode());
        // Centred once: after the user unlocks the map, later fixes leave it alone.
        map.setMode(SAILSMapView.GENERAL);
        fix(activity, "2", 121.47031, 31.23051);
        assertEquals(SAILSMapView.GENERAL, map.getMode());
    }

    @Test
    public void floorWheelShowsPickedFloor() throws Exception {
        IpsMapActivity activity = open();
        View wheel = activity.findViewById(R.id.wheelPicker);
        // Rows 2F, 1F (selected, middle), -1F: a tap on the top row picks 2F.
        tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 6f);
        assertEquals("2", mapView(activity).getCurrentBrowseFloorName());
    }

    @Test
    public void mapControls() throws Exception {
        IpsMapActivity activity = open();
        SAILSMapView map = mapView(activity);
        float zoom = map.getMapViewPosition().getZoomLevel();
        click(activity, R.id.iv_zoom_in);
        // Each zoom button changes the zoom level by one: in once, then out twice, ends one level
        // below the start.
        assertEquals(zoom + 1, map.getMapViewPosition().getZoomLevel(), 0.01);
        click(activity, R.id.iv_zoom_out);
        click(activity, R.id.iv_zoom_out);
        assertEquals(zoom - 1, map.getMapViewPosition().getZoomLevel(), 0.01);

        // Outside the building: a message and the plain mode.
        fix(activity, "1", 121.48, 31.24);
        click(activity, R.id.iv_lock_center);
        assertEquals(activity.getString(R.string.ipsmap_not_in_this_building), ShadowToast.getTextOfLatestToast());
        assertEquals(SAILSMapView.GENERAL, map.getMode());

        fix(activity, "1", 121.47060, 31.23040);
        map.setRotationAngle(30);
        // The compass button resets the rotation to 0 without changing the GENERAL mode.
        click(activity, R.id.iv_compass);
        assertEquals(0, map.getRotationAngle(), 0.01);
        assertEquals(SAILSMapView.GENERAL, map.getMode());
        // Repeated lock clicks cycle the mode: GENERAL, then centre lock, then centre lock with
        // heading, then back to centre lock.
        click(activity, R.id.iv_lock_center);
        assertEquals(SAILSMapView.LOCATION_CENTER_LOCK, map.getMode());
        click(activity, R.id.iv_lock_center);
        assertEquals(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING, map.getMode());
        click(activity, R.id.iv_lock_center);
        assertEquals(SAILSMapView.LOCATION_CENTER_LOCK, map.getMode());
    }

    @Test
    public void tappedPlaceOpensCardThenRoutePreview() throws Exception {
        IpsMapActivity activity = open();
        SAILSMapView map = mapView(activity);
        // Centres the map on the bookstore's coordinates, so a tap at the view's centre lands on
        // that place.
        map.setAnimationMoveMapTo(new GeoPoint(31.23060, 121.47100));
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        Object card = field(activity, "regionDialog");
        assertTrue(((PopupWindow) field(card, "popupWindow")).isShowing());
        View content = field(card, "contentView");
        assertEquals("书店", text(content, R.id.tv_region_name));
        assertEquals("在示例购物中心1F", text(content, R.id.tv_floor_name));

        // The card's nav icon sets navStatus to 3, shows the route preview dialog and closes the
        // card.
        content.findViewById(R.id.iv_nav).performClick();
        idle(500);
        assertEquals(3, (int) field(activity, "navStatus"));
        assertTrue(((NavPreBottomDialog) field(activity, "navPreBottomDialog")).isShowing());
        assertFalse(((PopupWindow) field(card, "popupWindow")).isShowing());
    }

    @Test
    public void textSearch() throws Exception {
        IpsMapActivity activity = open();
        // Clicking the search field starts the search screen for a result, with the project id as
        // an extra.
        click(activity, R.id.et_search);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IpsSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // The search screen's recommended places show the map's floor descriptions.
        ServerTestSupport.create("RegionTag", new JSONObject().put("name", "服务台").put("floorName", "1")
                .put("project", ServerTestSupport.pointer("MappingProject", search.intent.getStringExtra("project_id"))));
        IpsSearchActivity searchScreen = Robolectric.buildActivity(IpsSearchActivity.class, search.intent).setup().get();
        RecyclerView tags = searchScreen.getSupportFragmentManager().findFragmentByTag("genre").getView().findViewById(R.id.recyclerView);
        MapScreen.waitFor(() -> tags.getChildCount() == 1);
        assertEquals("1F", text(tags.getChildAt(0), R.id.tv_floor));

        // Near the café on floor 1, the results come back far to near.
        fix(activity, "1", 121.47030, 31.23020);
        ArrayList<LocationRegionData> found = new ArrayList<>(Arrays.asList(
                new LocationRegionData("餐厅", "2", 121.47030, 31.23050),
                new LocationRegionData("书店", "1", 121.47100, 31.23060),
                new LocationRegionData("咖啡店", "1", 121.47020, 31.23020)));
        // Delivered as a target search for "店", with the places passed in far-to-near order.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("type", "target")
                .putExtra("result_search_content", "店").putExtra("result_search_result", found));
        idle(500);
        RecyclerView rows = activity.findViewById(R.id.rv_search_result);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(text(rows.getChildAt(i), R.id.tv_item_name));
        }
        // The café comes first and the nearer floor 2 restaurant comes last, so here places on the
        // current floor rank before those on another floor.
        assertEquals(Arrays.asList("咖啡店", "书店", "餐厅"), names);

        // Tapping the bookstore row centres the map on that place's exact coordinates.
        rows.getChildAt(1).performClick();
        idle(100);
        GeoPoint centre = mapView(activity).getMapViewPosition().getCenter();
        assertEquals(31.23060, centre.latitude, 1e-9);
        assertEquals(121.47100, centre.longitude, 1e-9);
        // The row's action button makes the bookstore the navigation target and sets navStatus to
        // 3, as the place card does.
        rows.getChildAt(1).findViewById(R.id.tv_item_action).performClick();
        idle(500);
        assertEquals("书店", ((LocationRegion) field(activity, "targetRegion")).getName());
        assertEquals(3, (int) field(activity, "navStatus"));
    }
}
