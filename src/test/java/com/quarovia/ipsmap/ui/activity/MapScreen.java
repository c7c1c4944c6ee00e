package com.quarovia.ipsmap.ui.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quarovia.ipsmap.ServerTestSupport;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Opens the map screen as a host app does, on a project in the data server (server/ci.sh) whose
 * building is the engine stand-in's sample "demo_mall", and waits for its work.
 */
public class MapScreen {

    private static ActivityController<IpsMapActivity> opened;

    /**
     * Makes a visible project of the sample building (plus the given fields) and an App that may
     * open it; returns {appKey, mapId}.
     */
    public static String[] seed(JSONObject fields) throws Exception {
        JSONObject project = new JSONObject().put("name", "示例购物中心").put("buildingId", "demo_mall")
                .put("token", "demo").put("visible", true).put("isDebug", false).put("floorName", "1")
                .put("zoom", 19).put("navigationZoom", 20);
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            project.put(key, fields.get(key));
        }
        String mapId = ServerTestSupport.create("MappingProject", project);
        return new String[]{ServerTestSupport.createApp(mapId), mapId};
    }

    /**
     * The host's part: Picasso's provider (Robolectric starts no providers), the permissions the
     * user grants, IpsMapSDK.init and an Intent with map_id. Returns the created, visible screen.
     */
    public static ActivityController<IpsMapActivity> open(String appKey, String mapId) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        opened = launch(appKey, mapId, new Bundle());
        return opened;
    }

    /** As open, but the user has granted nothing yet; the link's extras go besides map_id. */
    public static ActivityController<IpsMapActivity> launch(String appKey, String mapId, Bundle extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quarovia.ipsmap.com.squareup.picasso");
        ServerTestSupport.initSdk(appKey);
        Intent intent = new Intent(app, IpsMapActivity.class).putExtra("map_id", mapId).putExtras(extras);
        return Robolectric.buildActivity(IpsMapActivity.class, intent).setup();
    }

    /** Closes the screen last opened (its voice and engine are process-wide); call it @After. */
    public static void close() {
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
    }

    /** Opens the screen and waits until the building is shown. */
    public static IpsMapActivity openLoaded(String appKey, String mapId) throws Exception {
        IpsMapActivity activity = open(appKey, mapId).get();
        waitFor(() -> activity.isFinishing() || engine(activity) != null && !engine(activity).getFloorNameList().isEmpty());
        idle(500);
        return activity;
    }

    public static SAILS engine(IpsMapActivity activity) {
        return field(activity, "sails");
    }

    public static SAILSMapView mapView(IpsMapActivity activity) {
        return field(activity, "sailsMapView");
    }

    /** Sets the stand-in's position fix and runs what it reports. */
    public static void fix(IpsMapActivity activity, String floor, double longitude, double latitude) {
        SAILS sails = engine(activity);
        sails.setSimulationFloor(floor);
        sails.setSimulationLongitude(longitude);
        sails.setSimulationLatitude(latitude);
        idle(100);
    }

    /** A finger tap at (x, y) in the view. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** A private field of the screen. */
    public static <T> T field(Object object, String name) {
        return ReflectionHelpers.getField(object, name);
    }

    /** Runs the main looper's work due within ms (delayed messages included). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles until done holds (network answers arrive on other threads); fails after 15 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            idle(20);
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }

    /** As open and openLoaded, with the link's extras besides map_id; returns the controller. */
    public static ActivityController<IpsMapActivity> openWith(String appKey, String mapId, Bundle extras) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<IpsMapActivity> controller = launch(appKey, mapId, extras);
        IpsMapActivity activity = controller.get();
        waitFor(() -> engine(activity) != null && !engine(activity).getFloorNameList().isEmpty());
        idle(500);
        return controller;
    }
}
