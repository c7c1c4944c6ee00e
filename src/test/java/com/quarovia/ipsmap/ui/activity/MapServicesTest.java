/*
 * Tests the map screen's side features against the data server. Before each test, setUp seeds a
 * fresh project and opens the loaded screen through MapScreen.openWith; tests then click buttons,
 * fire engine callbacks and read private fields by reflection. Parking records are read back from
 * SpUtils storage as JSON parsed with Gson, a recording is uploaded over HTTP before the screen is
 * reopened, and idle advances looper time to observe delayed work. tearDown resets the static SDK
 * switches that two tests turn on.
 */
package com.quarovia.ipsmap.ui.activity;

import static com.quarovia.ipsmap.ui.activity.MapScreen.engine;
import static com.quarovia.ipsmap.ui.activity.MapScreen.field;
import static com.quarovia.ipsmap.ui.activity.MapScreen.fix;
import static com.quarovia.ipsmap.ui.activity.MapScreen.idle;
import static com.quarovia.ipsmap.ui.activity.MapScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ServerTestSupport;
import com.quarovia.ipsmap.model.bean.CarCheckData;
import com.quarovia.ipsmap.ui.widget.ProgressDialog;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.utils.SpUtils;
import com.sails.engine.LocationRegion;
import com.sails.engine.SAILS;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The map screen's other jobs: parking, footprints, the debug signal replay, the engine's
 * Bluetooth and compass prompts, and locating while the screen is left. Needs the data server
 * (bash server/ci.sh start).
 */
@RunWith(RobolectricTestRunner.class)
public class MapServicesTest {

    /**
     * Set afresh for each test in setUp; debugReplay replaces screen with a reopened one.
     */
    private String appKey;
    private String mapId;
    private ActivityController<IpsMapActivity> screen;

    @Before
    public void setUp() throws Exception {
        String[] seed = MapScreen.seed(new JSONObject());
        appKey = seed[0];
        mapId = seed[1];
        screen = MapScreen.openWith(appKey, mapId, new Bundle());
    }

    @After
    public void tearDown() {
        // Both switches are static and would otherwise stay on for later tests in the same JVM.
        IpsMapSDK.showVerifyCompassView = false;
        IpsLocationSDK.debug = false;
    }

    /**
     * Each popup wrapper keeps its PopupWindow in the private field popupWindow.
     */
    private static boolean showing(Object popup) {
        return ((PopupWindow) field(popup, "popupWindow")).isShowing();
    }

    /** Presses a button of the latest dialog. */
    private static void press(int id) {
        // Idles first so that a dialog posted by the previous click exists and is the latest.
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        idle(100);
    }

    private CarCheckData car() {
        // Parses the stored record for this map; once the record is cleared to an empty string,
        // Gson returns null here.
        return new Gson().fromJson(SpUtils.getCarCheckDatas(screen.get(), mapId), CarCheckData.class);
    }

    @Test
    public void parking() throws Exception {
        IpsMapActivity activity = screen.get();
        View carButton = activity.findViewById(R.id.iv_find_or_stop_car);
        View correct = activity.findViewById(R.id.iv_repunch_clock);
        // In the car park: record where I parked, at the nearest place.
        fix(activity, "-1", 121.47050, 31.23020);
        carButton.performClick();
        // Confirming records the place nearest the fix, which the next dialog names.
        press(R.id.btn_confirm);
        assertEquals("电梯", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_car_region)).getText().toString());
        press(R.id.btn_ok);
        CarCheckData car = car();
        // One string covers all four fields; the doubles print in their shortest form, so 31.23020
        // shows as 31.2302.
        assertEquals("-1 电梯 31.2302 121.4705", car.getFloor() + " " + car.getRegionName() + " " + car.getLatitude() + " " + car.getLongitude());
        // The correction button shows only while a parking record exists.
        assertEquals(View.VISIBLE, correct.getVisibility());

        // Correct it from where I stand now.
        fix(activity, "-1", 121.47090, 31.23030);
        correct.performClick();
        press(R.id.btn_confirm);
        // Confirming the correction stores the current fix's longitude.
        assertEquals(121.47090, car().getLongitude(), 1e-9);

        // Find my car: a route to it.
        carButton.performClick();
        press(R.id.btn_find_car);
        LocationRegion target = field(activity, "targetRegion");
        // The target is named with the car-location string and centred on the corrected longitude.
        assertEquals(activity.getString(R.string.ipsmap_car_location) + " " + 121.47090, target.getName() + " " + target.getCenterLongitude());
        assertEquals(3, (int) field(activity, "navStatus"));
        assertTrue(field(activity, "isRouteSuccess"));

        // Found it: the record is cleared.
        activity.onBackPressed();
        carButton.performClick();
        press(R.id.btn_found_car);
        // Found clears the stored record to an empty string and hides the correction button.
        assertEquals("", SpUtils.getCarCheckDatas(activity, mapId));
        assertEquals(View.GONE, correct.getVisibility());
    }

    @Test
    public void footprintButtonOpensList() {
        IpsMapActivity activity = screen.get();
        // Storage is seeded directly with one parking record and one search entry; the list shows
        // parking first, then search.
        SpUtils.setCarCheckDatas(activity, "{\"hasStop\":true,\"floor\":\"-1\",\"regionName\":\"电梯\"}", mapId);
        SpUtils.setSearchHistory(activity, "[\"书店\"]");
        activity.findViewById(R.id.iv_footprint).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The footprint screen is built from the intent the button started, so it sees what that
        // intent carries.
        ListView list = Robolectric.buildActivity(IpsFootprintActivity.class, started).setup().get().findViewById(R.id.lv_footprint);
        assertEquals(2, list.getCount());
        assertEquals("停车：-1层 电梯", list.getItemAtPosition(0));
        assertEquals("搜索：书店", list.getItemAtPosition(1));
    }

    /** Uploads a file with the master key; returns its name on the server. */
    private static String upload(String name, String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/files/" + name).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id", "ipsmap");
        connection.setRequestProperty("X-Parse-Master-Key", "ipsmap-master");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // The server answers with the name it stored the file under, which the recording row must
        // reference.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("name");
    }

    @Test
    public void debugReplay() throws Exception {
        // The map id makes the recording's name unique to this run, so it is the newest and comes
        // first in the list.
        String name = "录制" + mapId;
        // The uploaded file holds two records, which is why lspRecords has two entries once
        // loaded.
        ServerTestSupport.create("AndroidLSR", new JSONObject().put("name", name).put("buildingId", "demo_mall")
                .put("file", new JSONObject().put("__type", "File").put("name", upload("lsr.json", "[{\"t\":0},{\"t\":1}]"))));
        // The panel is hidden unless the host turns on the SDK's debug switch; then it starts as its tab.
        assertEquals(View.GONE, screen.get().findViewById(R.id.fl_LSR).getVisibility());
        // The first screen is destroyed and the debug switch set before reopening, since the
        // panel's visibility is decided when the screen opens.
        screen.pause().stop().destroy();
        IpsLocationSDK.debug = true;
        screen = MapScreen.openWith(appKey, mapId, new Bundle());
        IpsMapActivity activity = screen.get();
        SAILS sails = engine(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_LSR).getVisibility());
        // The building's recordings are asked for as the screen opens.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The recordings load from the server on another thread; the refresh indicator stops when
        // they arrive.
        waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout)).isRefreshing());
        assertTrue(list.getAdapter().getItemCount() > 0);
        activity.findViewById(R.id.tv_debug_helper).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_set_param).getVisibility());
        TextView select = activity.findViewById(R.id.tv_select_content);
        select.performClick();
        // The building's recordings, newest first; one picked is downloaded and loaded.
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).performClick();
        // Download and loading happen in the background, so the engine's state is polled.
        waitFor(() -> "loaded".equals(field(sails, "lspState")));
        assertEquals(2, ((List<?>) field(sails, "lspRecords")).size());
        assertEquals(name, select.getText().toString());

        Button start = activity.findViewById(R.id.btn_start);
        // The start button toggles between playing and paused, and its text swaps to the other
        // action each time.
        start.performClick();
        assertEquals("playing " + activity.getString(R.string.ipsmap_pause), field(sails, "lspState") + " " + start.getText());
        start.performClick();
        assertEquals("paused " + activity.getString(R.string.ipsmap_start), field(sails, "lspState") + " " + start.getText());
        activity.findViewById(R.id.btn_stop).performClick();
        assertEquals("stopped", field(sails, "lspState"));
        SeekBar seek = activity.findViewById(R.id.sb_play_progress);
        seek.setProgress(40);
        // Only onStopTrackingTouch passes the seek bar's progress to the engine, so the listener
        // is called by hand after setProgress.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(40, (int) field(sails, "lspPercentage"));
    }

    @Test
    public void bluetoothFailureAndCompassCalibration() {
        IpsMapActivity activity = screen.get();
        SAILS sails = engine(activity);
        // The scan fails: its dialog; retry resets the scan and locating starts again.
        sails.stopLocatingEngine();
        ((SAILS.BLEScanFailCallback) field(sails, "bleScanFailCallback")).onScanFail(1);
        idle(100);
        Object bluetooth = field(activity, "scanfBluetoothDialog");
        assertTrue(showing(bluetooth));
        ((View) field(bluetooth, "contentView")).findViewById(R.id.btn_restart_ble).performClick();
        // The progress dialog shows while the scan restarts and is gone after 100 ms, together
        // with the Bluetooth dialog.
        ProgressDialog restarting = field(activity, "progressDialogRestartBle");
        assertTrue(restarting.isShowing());
        idle(100);
        assertFalse(restarting.isShowing());
        assertFalse(showing(bluetooth));
        assertTrue(sails.isLocationEngineStarted());

        // The compass needs calibration: its dialog, until calibrated.
        IpsMapSDK.showVerifyCompassView = true;
        SAILS.NeedMagneticCalibrationCallback compass = field(sails, "calibrationCallback");
        compass.onNeedCalibration(0);
        // The dialog appears only after a delay, shown here within 600 ms.
        idle(600);
        Object calibration = field(activity, "verifyCompassDialog");
        assertTrue(showing(calibration));
        // Finishing calibration hides the dialog without any idle.
        compass.onFinishCalibration();
        assertFalse(showing(calibration));
    }

    @Test
    public void leavingStopsLocatingAfter30s() {
        SAILS sails = engine(screen.get());
        // After leaving, locating keeps running for 29 s and stops at 30 s of looper time;
        // resuming starts it again.
        screen.pause();
        idle(29_000);
        assertTrue(sails.isLocationEngineStarted());
        idle(1_000);
        assertFalse(sails.isLocationEngineStarted());
        screen.resume();
        assertTrue(sails.isLocationEngineStarted());
        // Back within 30 s: locating goes on.
        screen.pause();
        idle(10_000);
        screen.resume();
        idle(30_000);
        assertTrue(sails.isLocationEngineStarted());
    }
}
