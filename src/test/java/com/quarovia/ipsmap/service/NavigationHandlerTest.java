/*
 * Drives NavigationHandler.getNavigationData through the map engine and routing manager loaded
 * with the demo_mall building. It checks the text, voice text, direction code and voice point
 * states that each call returns. setUp loads the building, binds a map view to the engine, starts
 * routes at my location and starts locating. fix then pushes a simulated floor, position and
 * heading and idles the main looper so the engine applies it. Routes come either from the routing
 * manager (setTargetRegion, setRouteMode, enableHandler) or from hand-built GeoNode lists. Each
 * prompt passes the current position and the path nodes afresh.
 */
package com.quarovia.ipsmap.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.sails.engine.LocationRegion;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * NavigationHandler on routes from the engine stand-in's sample building (demo_mall), fed the
 * way the map screen feeds it: the user's position and the route re-anchored at it.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationHandlerTest {
    /** Degrees of latitude per metre; longitude per metre is this / cos(31.23). */
    private static final double M = 1 / 111195.08;
    /**
     * Degrees of longitude per metre at latitude 31.23, so 10 * E moves a point about 10 m east.
     */
    private static final double E = M / Math.cos(Math.toRadians(31.23));

    private Context context;
    private SAILS sails;
    private PathRoutingManager routing;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Assigned first, so the static SDK context is in place before the engine is constructed.
        IpsLocationSDK.context = context;
        sails = new SAILS(context);
        // A failed load throws, so the test fails at setUp instead of later on empty region lists.
        // Cache and progress events are ignored.
        sails.loadCloudBuilding("", "demo_mall", new SAILS.OnLoadStatusCallback() {
            public void onCacheLoaded() {
            }

            public void onNetworkLoadingProgress(boolean finished, int percent) {
            }

            public void onNetworkLoadingFailed(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        SAILSMapView mapView = new SAILSMapView(context);
        mapView.setSAILSEngine(sails);
        routing = mapView.getRoutingManager();
        // With MY_LOCATION as the start, each route begins at the simulated fix. The tests
        // therefore call fix before setTargetRegion.
        routing.setStartRegion(PathRoutingManager.MY_LOCATION);
        sails.startLocatingEngine();
    }

    private void fix(String floor, double lng, double lat, double heading) {
        sails.setSimulationFloor(floor);
        sails.setSimulationLongitude(lng);
        sails.setSimulationLatitude(lat);
        sails.setSimulationUserHeading(heading);
        // Runs the posted engine work so that getLongitude, getLatitude and getFloorNumber reflect
        // the new fix.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps the engine's current fix as a GeoNode carrying the floor number, the form
     * getNavigationData takes for the user's position.
     */
    private SAILS.GeoNode here() {
        SAILS.GeoNode node = new SAILS.GeoNode(sails.getLongitude(), sails.getLatitude());
        node.floornumber = sails.getFloorNumber();
        return node;
    }

    /**
     * Searches the floor's region list by exact label and fails with the label as the message when
     * no region has it.
     */
    private LocationRegion region(String floor, String label) {
        for (LocationRegion r : sails.getLocationRegionList(floor)) {
            if (label.equals(r.label)) {
                return r;
            }
        }
        throw new AssertionError(label);
    }

    private NavigationData prompt(NavigationHandler handler) {
        // Uses the routing manager's current full path. The trailing 1 and null are passed the
        // same way in every call.
        return handler.getNavigationData(here(), sails, routing.getCurrentAllPathNodes(), context, 1, null);
    }

    /**
     * Rounds the engine's map distance down to whole metres, matching the numbers in the expected
     * texts; for example 29.8 m becomes 29.
     */
    private int metresTo(LocationRegion r) {
        return (int) Math.floor(sails.getMapDistanceByLngLat(sails.getLongitude(), sails.getLatitude(), r.getCenterLongitude(), r.getCenterLatitude()));
    }

    @Test
    public void liftRouteToUpperFloorPromptsFloorChangeThenStraightThenArrival() {
        LocationRegion lift = region("1", "电梯");
        LocationRegion cinema = region("2", "电影院");
        // Starts 10 m south of the lift on floor 1, facing north.
        fix("1", lift.getCenterLongitude(), lift.getCenterLatitude() - 10 * M, 0);
        routing.setTargetRegion(cinema);
        routing.setRouteMode(6);
        routing.enableHandler();
        NavigationHandler handler = new NavigationHandler(sails, routing.getCurrentAllPathNodes());

        // No position yet: the location-failed text.
        NavigationData data = handler.getNavigationData(null, sails, routing.getCurrentAllPathNodes(), context, 1, null);
        assertEquals(context.getString(com.quarovia.ipsmap.R.string.loc_failed), data.getNavigationVoiceText());

        data = prompt(handler);
        assertEquals("请上2楼后直行", data.getNavigationText());
        assertEquals("请乘电梯上二楼后直行", data.getNavigationVoiceText());
        assertEquals(NavigationData.INDEX_UPDOWN, data.getVoicePointIndex());
        assertEquals(NavigationData.STATUS_READY, data.getVoicePoints().get(NavigationData.INDEX_UPDOWN).getPlayStatus());
        // For this route, the last path node on floor 1 is expected to carry self id 101.
        assertEquals(101, handler.getCurrentFloorLastSelf(1));

        // Out of the lift on floor 2, about 30 m from the cinema.
        double lng = lift.getCenterLongitude() + (cinema.getCenterLongitude() - lift.getCenterLongitude()) * 0.4;
        double lat = lift.getCenterLatitude() + (cinema.getCenterLatitude() - lift.getCenterLatitude()) * 0.4;
        fix("2", lng, lat, 80);
        data = prompt(handler);
        assertEquals("直行" + metresTo(cinema), data.getNavigationText());
        // Direction codes are checked next to the texts they come with in this file: 0 with
        // straight, 10 with arrival, 2 with right and 1 with left.
        assertEquals(0, data.getNaviDirection());

        // Now 10 m west of the cinema centre and heading east, toward it.
        lng = cinema.getCenterLongitude() - 10 * E;
        fix("2", lng, cinema.getCenterLatitude(), 90);
        data = prompt(handler);
        assertEquals(metresTo(cinema) + "米后到达目的地", data.getNavigationText());
        assertEquals(10, data.getNaviDirection());
        // The near-destination voice point is left ready to play.
        assertEquals(NavigationData.STATUS_READY, data.getVoicePoints().get(NavigationData.INDEX_NEAR_DESTINATION).getPlayStatus());
    }

    @Test
    public void stairsRouteDownToParkingPromptsGoingDownByStairs() {
        LocationRegion stairs = region("2", "楼梯");
        // Starts 10 m east of the stairs on floor 2, facing west toward them.
        fix("2", stairs.getCenterLongitude() + 10 * E, stairs.getCenterLatitude(), 270);
        routing.setTargetRegion(region("-1", "停车场"));
        routing.setRouteMode(9);
        routing.enableHandler();
        NavigationHandler handler = new NavigationHandler(sails, routing.getCurrentAllPathNodes());

        NavigationData data = prompt(handler);
        assertEquals("请下-1楼后直行", data.getNavigationText());
        assertEquals("请走楼梯下-1楼后直行", data.getNavigationVoiceText());
        // toFloor carries the floor name "-1" and subtype carries "stair", the same target floor
        // the texts name.
        assertEquals("-1", data.getToFloor());
        assertEquals("stair", data.getSubtype());
    }

    @Test
    public void turnsAheadArePromptedLeftOrRightWithTheDistanceLeft() {
        // P, 40 m north to B, 30 m east to C, 30 m north to D: right at B, left at C.
        double lng = 121.47010, lat = 31.23005;
        SAILS.GeoNode b = node(lng, lat + 40 * M);
        SAILS.GeoNode c = node(lng + 30 * E, lat + 40 * M);
        SAILS.GeoNode d = node(lng + 30 * E, lat + 70 * M);
        fix("1", lng, lat, 0);
        // The constructor gets the whole hand-built path. Later calls pass shorter lists once B is
        // behind the user.
        NavigationHandler handler = new NavigationHandler(sails, Arrays.asList(here(), b, c, d));

        NavigationData data = handler.getNavigationData(here(), sails, list(here(), b, c, d), context, 1, null);
        // 40 m short of B, the prompt is straight ahead with the distance to B.
        assertEquals("直行" + (int) Math.floor(distance(here(), b)), data.getNavigationText());

        // 10 m short of B, the prompt switches to the right turn at B.
        fix("1", lng, lat + 30 * M, 0);
        data = handler.getNavigationData(here(), sails, list(here(), b, c, d), context, 1, null);
        assertEquals((int) Math.floor(distance(here(), b)) + "米后右转", data.getNavigationText());
        assertEquals(2, data.getNaviDirection());

        // Now 20 m east of B, facing east, with the path re-anchored at this position. C is 10 m
        // ahead and the next turn there is left.
        fix("1", lng + 20 * E, lat + 40 * M, 90);
        data = handler.getNavigationData(here(), sails, list(here(), c, d), context, 1, null);
        assertEquals((int) Math.floor(distance(here(), c)) + "米后左转", data.getNavigationText());
        assertEquals(1, data.getNaviDirection());
    }

    private static SAILS.GeoNode node(double lng, double lat) {
        SAILS.GeoNode node = new SAILS.GeoNode(lng, lat);
        node.floornumber = 1;
        node.floorname = "1";
        return node;
    }

    private static List<SAILS.GeoNode> list(SAILS.GeoNode... nodes) {
        // Returns a fresh mutable list for each call, unlike the fixed-size Arrays.asList handed
        // to the constructor.
        return new java.util.ArrayList<>(Arrays.asList(nodes));
    }

    private double distance(SAILS.GeoNode a, SAILS.GeoNode b) {
        // Uses the same engine distance as metresTo, so expected texts and handler output measure
        // metres alike.
        return sails.getMapDistanceByLngLat(a.longitude, a.latitude, b.longitude, b.latitude);
    }
}
