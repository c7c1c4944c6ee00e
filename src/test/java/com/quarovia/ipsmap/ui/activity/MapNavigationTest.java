/*
 * Drives the map screen under Robolectric against the data server. Each test seeds a project,
 * opens the loaded screen through MapScreen, sets position fixes on the engine, clicks views
 * inside the screen's private dialogs reached by reflection, and asserts on texts, navStatus,
 * spoken prompts and server rows. The helpers are used in a fixed order: fix a position, routeTo a
 * place to get the route preview, press a preview button to start navigation, then move the fix or
 * send simulation ticks. Looper time only advances through idle, and waitFor polls for answers
 * that come from network or timer threads.
 */
package com.quarovia.ipsmap.ui.activity;

import static com.quarovia.ipsmap.ui.activity.MapScreen.engine;
import static com.quarovia.ipsmap.ui.activity.MapScreen.field;
import static com.quarovia.ipsmap.ui.activity.MapScreen.fix;
import static com.quarovia.ipsmap.ui.activity.MapScreen.idle;
import static com.quarovia.ipsmap.ui.activity.MapScreen.mapView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ServerTestSupport;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.sails.engine.PathRoutingManager;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.overlay.TextOverlay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Voice search, route planning, navigation (real and simulated) and its rating on the map screen,
 * opened as the start does (MapScreen) on the sample building "demo_mall": floors -1, 1, 2 linked
 * by a lift, stairs and (1-2 only) an escalator. Needs the data server (bash server/ci.sh start).
 */
@RunWith(RobolectricTestRunner.class)
public class MapNavigationTest {

    /**
     * MapScreen remembers the screen it opened last, so closing it here pauses, stops and destroys
     * that screen before the next test opens its own.
     */
    @After
    public void closeScreen() {
        MapScreen.close();
    }

    /**
     * Seeds a project with no extra fields and waits until its floor list is loaded; seed[0] is
     * the app key and seed[1] the map id.
     */
    private static IpsMapActivity open() throws Exception {
        String[] seed = MapScreen.seed(new JSONObject());
        return MapScreen.openLoaded(seed[0], seed[1]);
    }

    /**
     * Casts whatever view has the id to TextView, so an id of another view type fails with
     * ClassCastException and an unknown id with NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the private navStatus field; the loops below run while it is 4, and arrival is
     * asserted as 6.
     */
    private static int status(IpsMapActivity activity) {
        return field(activity, "navStatus");
    }

    /** The content of one of the screen's dialogs. */
    private static View dialog(IpsMapActivity activity, String name) {
        // The dialogs are private fields of the activity, and each holds its inflated layout in
        // contentView, so both lookups are by reflection and fail if either field is renamed.
        return field(field(activity, name), "contentView");
    }

    /** Taps the place at (lng, lat) on a floor and asks for the way there (route preview). */
    private static void routeTo(IpsMapActivity activity, String floor, double lng, double lat) {
        SAILSMapView map = mapView(activity);
        // The floor is loaded before the map moves, so the tap lands on that floor's map.
        map.loadFloorMap(floor);
        // GeoPoint takes latitude first, so the (lng, lat) arguments are swapped here.
        map.setAnimationMoveMapTo(new GeoPoint(lat, lng));
        // The place just moved to sits under the view's centre; tap idles 500 ms, so the region
        // dialog exists before its navigation button is clicked.
        MapScreen.tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        dialog(activity, "regionDialog").findViewById(R.id.iv_nav).performClick();
        // Gives route planning 1.5 s of looper time to post its result and show the preview
        // dialog.
        idle(1500);
    }

    /**
     * After the click, 100 ms of queued work runs so that its effect is visible to the next
     * assertion.
     */
    private static void press(IpsMapActivity activity, String dialog, int id) {
        dialog(activity, dialog).findViewById(id).performClick();
        idle(100);
    }

    /**
     * Node i to node i+1 is one leg of the planned path; navigation() indexes legs this way.
     */
    private static List<SAILS.GeoNode> route(IpsMapActivity activity) {
        return ((PathRoutingManager) field(activity, "pathRoutingManager")).getCurrentAllPathNodes();
    }

    /**
     * The grant is made on the application's shadow, so later permission checks pass without a
     * dialog.
     */
    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** One tick of the simulation timer (message 2 every 100 ms). */
    private static void tick(IpsMapActivity activity) {
        ((Handler) field(activity, "mHandler")).sendEmptyMessage(2);
        // The idle runs the message and whatever it posts within 100 ms.
        idle(100);
    }

    @Test
    public void voiceSearch() throws Exception {
        String[] seed = MapScreen.seed(new JSONObject());
        // A place on floor 1 for the voice search to find; its project pointer ties it to the
        // seeded map.
        ServerTestSupport.create("POI", new JSONObject().put("name", "书店").put("floorName", "1")
                .put("location", new JSONObject().put("__type", "GeoPoint").put("latitude", 31.23060).put("longitude", 121.47100))
                .put("project", ServerTestSupport.pointer("MappingProject", seed[1])));
        // The switch is static, so it is set only around opening, which makes the search button
        // show, and cleared straight away so later screens in this JVM start without it.
        IpsMapSDK.showVoice = true;
        IpsMapActivity activity = MapScreen.openLoaded(seed[0], seed[1]);
        IpsMapSDK.showVoice = false;
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_search).getVisibility());

        // Without the microphone the button asks for it; only a full grant starts listening.
        activity.findViewById(R.id.iv_search).performClick();
        // Without a grant, the click asked for permissions instead of listening; the code and
        // permissions of that request are fed back below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        // Kept so the test can tell whether a new recogniser gets created after the grant.
        SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // With one of two permissions denied, no new recogniser appears, so listening needs every
        // requested permission granted.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertSame(before, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(100);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotSame(before, recognizer);
        // Nothing heard: the search field is cleared.
        ((EditText) activity.findViewById(R.id.et_search)).setText("书店");
        // ERROR_NO_MATCH means nothing was recognised; the screen answers by clearing the text set
        // just above.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle(100);
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.et_search));

        say(activity, "书店");
        RecyclerView rows = activity.findViewById(R.id.rv_search_result);
        // Search results come from the server on another thread, so the test polls rather than
        // idling a fixed time.
        MapScreen.waitFor(() -> rows.getChildCount() > 0);
        assertEquals("书店", text(rows.getChildAt(0), R.id.tv_item_name));
        assertEquals(2, status(activity));

        // A word with no match ends in a toast carrying the word, formatted into the no-result
        // string.
        say(activity, "电影");
        MapScreen.waitFor(() -> activity.getString(R.string.ipsmap_no_search_result, "电影").equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the voice search button and has the recogniser hear the words. */
    private static void say(IpsMapActivity activity, String words) {
        // With RECORD_AUDIO granted beforehand, the click starts listening at once, so the latest
        // recogniser is the one just started.
        grant(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.iv_search).performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(recognizer).getLastRecognizerIntent().getAction());
        Bundle results = new Bundle();
        // The results hold exactly one candidate, the given words.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(recognizer).triggerOnResults(results);
        idle(100);
    }

    @Test
    public void routePlanning() throws Exception {
        IpsMapActivity activity = open();
        fix(activity, "1", 121.47020, 31.23020);
        // The first route is planned from the current position.
        routeTo(activity, "1", 121.47100, 31.23060);
        // Back on the overview the next fix counts as a first one; from my position it keeps
        // navigation possible.
        activity.onBackPressed();
        // After going back, the same target is routed again; the fix that follows is the first one
        // after the overview.
        routeTo(activity, "1", 121.47100, 31.23060);
        fix(activity, "1", 121.47021, 31.23021);
        assertTrue(dialog(activity, "navPreBottomDialog").findViewById(R.id.btn_nav).isEnabled());
        // The start picked in the search screen: a place on floor 2.
        pickStart(activity, new LocationRegionData("餐厅", "2", 121.47030, 31.23050));
        View preview = dialog(activity, "navPreBottomDialog");
        assertEquals("餐厅", text(preview, R.id.tv_start_region));
        assertEquals("2F", text(preview, R.id.tv_start_floor));
        assertEquals("书店", text(preview, R.id.tv_target_region));
        assertEquals("1F", text(preview, R.id.tv_target_floor));
        // Start and target are on different floors, so the floor-mode row shows, with the lift
        // mode selected before any mode is pressed.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_floor_mode).getVisibility());
        assertTrue(preview.findViewById(R.id.tv_mode_elevator).isSelected());
        // The floor-switch point on the shown floor 1 offers floor 2's part of the route.
        List<String> labels = new ArrayList<>();
        // Only TextOverlay items carry a label, and only the part before its first space is
        // compared, so anything after that space is not checked.
        for (Object item : (List<?>) field(activity, "swtichFloorNumberOverlayItems")) {
            if (item instanceof TextOverlay) {
                labels.add(((String) field(item, "text")).split(" ")[0]);
            }
        }
        assertEquals(Arrays.asList("查看2F路线"), labels);

        // Each mode is pressed in turn and the route rebuilt; tv_mode_stair at index 0 must give a
        // route whose last region-linked node has subtype stair, and so on.
        int[] modes = {R.id.tv_mode_stair, R.id.tv_mode_escalator, R.id.tv_mode_elevator};
        for (int i = 0; i < modes.length; i++) {
            press(activity, "navPreBottomDialog", modes[i]);
            // Rerouting gets 500 ms more after the 100 ms that press already idles.
            idle(500);
            String link = null;
            for (SAILS.GeoNode node : route(activity)) {
                // Nodes without a region keep the previous value, so link ends as the subtype of
                // the last node that lies in a region.
                link = node.BelongsRegion != null ? node.BelongsRegion.subtype : link;
            }
            assertEquals(new String[]{"stair", "escalator", "elevator"}[i], link);
        }

        // No escalator reaches floor -1.
        pickStart(activity, new LocationRegionData("停车场", "-1", 121.47050, 31.23020));
        // Floor -1 is reachable by lift, so the rebuilt route succeeds first; pressing escalator
        // then gives the route-fail toast and clears isRouteSuccess.
        assertTrue((boolean) field(activity, "isRouteSuccess"));
        press(activity, "navPreBottomDialog", R.id.tv_mode_escalator);
        assertEquals(activity.getString(R.string.ipsmap_path_route_fail), ShadowToast.getTextOfLatestToast());
        assertFalse((boolean) field(activity, "isRouteSuccess"));
    }

    /**
     * Plays the search screen's part: it checks that the search was started for the start point,
     * then returns the place as an OK result with the same type.
     */
    private static void pickStart(IpsMapActivity activity, LocationRegionData place) {
        press(activity, "navPreBottomDialog", R.id.ll_start);
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("start", search.getStringExtra("type"));
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("type", "start").putExtra("result_select_region", (Parcelable) place));
        // Rerouting from the new start gets 1.5 s before the preview is read.
        idle(1500);
    }

    @Test
    public void navigation() throws Exception {
        // On a device whose numbers use a decimal comma.
        Locale.setDefault(Locale.GERMANY);
        IpsMapActivity activity = open();
        SAILS sails = engine(activity);
        // The speech engine is read from the voice manager so that its shadow can report what was
        // spoken.
        TextToSpeech tts = field(field(activity, "voiceManager"), "textToSpeech");
        // The speech engine is ready; the voice manager lives on from screen to screen.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Counts phrases spoken before this run, so only the new ones are checked later.
        int before = shadowOf(tts).getSpokenTextList().size();
        fix(activity, "1", 121.47110, 31.23010);
        routeTo(activity, "2", 121.47030, 31.23050);
        press(activity, "navPreBottomDialog", R.id.btn_nav);
        // Camera permission is granted before iv_camera_close is clicked; the walk below runs on
        // the map with arrow and hints.
        grant(Manifest.permission.CAMERA);
        activity.findViewById(R.id.iv_camera_close).performClick();
        List<SAILS.GeoNode> route = route(activity);
        View top = dialog(activity, "navTopDialog");
        View bottom = dialog(activity, "navBottomDialog");
        ImageView arrow = field(activity, "mIvArrow");

        // Stops along the route {leg, part of it, heading off the route}, and what they show.
        double[][] stops = {{0, 0.3, 180}, {0, 0.5, 0}, {0, 0.97, 0}, {2, 0, 0}, {2, 0.5, 0}};
        // Each prompt only has to begin the top hint, so text after it may vary.
        String[] prompts = {"请掉头", "直行", "请上2楼", "14米后到达目的地", "7米后到达目的地"};
        int left = Integer.MAX_VALUE;
        for (int i = 0; i < stops.length; i++) {
            SAILS.GeoNode a = route.get((int) stops[i][0]), b = route.get((int) stops[i][0] + 1);
            double part = stops[i][1];
            // Heading is the leg's bearing from a to b plus the offset, so an offset of 0 faces
            // along the route.
            sails.setSimulationUserHeading(SAILS.GetBearDegree(a.longitude, a.latitude, b.longitude, b.latitude) + stops[i][2]);
            // Linear interpolation on a's floor: part 0.5 puts the fix midway between a and b, and
            // 0.97 puts it just before b.
            fix(activity, a.floorname, a.longitude + part * (b.longitude - a.longitude), a.latitude + part * (b.latitude - a.latitude));
            idle(1000);
            assertTrue(text(top, R.id.tv_hint), text(top, R.id.tv_hint).startsWith(prompts[i]));
            // The bottom hint is tab separated; field 1 must parse as a whole number that drops at
            // every stop, and field 2 is the time text.
            String[] hint = text(bottom, R.id.tv_nav_hint).split("\t");
            assertTrue(Integer.parseInt(hint[1]) < left);
            left = Integer.parseInt(hint[1]);
            assertEquals(i == 0 ? "需要2分钟" : "需要1分钟", hint[2]);
            // Only stop 2, at 97% of the first leg, shows the picture row.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, top.findViewById(R.id.ll_has_pic).getVisibility());
            // The arrow is red only at stop 0, the one facing off the route.
            assertEquals(i == 0 ? R.drawable.ic_arrow_red : R.drawable.ic_arrow_green, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        }
        List<String> spoken = shadowOf(tts).getSpokenTextList().subList(before, shadowOf(tts).getSpokenTextList().size());
        // The list and its set have the same size only if no phrase was spoken twice.
        assertEquals(spoken.size(), new HashSet<>(spoken).size());
        assertTrue(spoken.containsAll(Arrays.asList("沿路线前进", "直行", "请乘电梯上二楼后沿路线前进", "14米后到达目的地")));

        // A fix 0.00001 degrees from the target in each axis ends navigation; status 6 and the
        // arrival phrase follow.
        fix(activity, "2", 121.47031, 31.23051);
        idle(1000);
        assertEquals(6, status(activity));
        spoken = shadowOf(tts).getSpokenTextList();
        assertEquals(activity.getString(R.string.ipsmap_nav_reach_real), spoken.get(spoken.size() - 1));
    }

    @Test
    public void simulatedNavigation() throws Exception {
        IpsMapActivity activity = open();
        SAILS sails = engine(activity);
        fix(activity, "1", 121.47040, 31.23052);
        routeTo(activity, "2", 121.47030, 31.23050);
        // btn_sim starts a simulated walk that advances only on ticks.
        press(activity, "navPreBottomDialog", R.id.btn_sim);
        // The walk's node list is read live, because it shrinks from the front as the walk
        // advances.
        List<SAILS.GeoNode> walk = field(activity, "navGeoNodes");
        boolean paused = false;
        // At most 1000 ticks, stopping once the status leaves 4.
        for (int i = 0; i < 1000 && status(activity) == 4; i++) {
            // The first two nodes lying on different floors means the next step changes floor;
            // this is checked only once.
            if (!paused && walk.size() > 1 && walk.get(0).floornumber != walk.get(1).floornumber) {
                // At the lift the walk waits 3 s before going on upstairs.
                int nodes = walk.size();
                // After this tick, the node count holds through 2.7 s of looper time and has
                // dropped by 3 s.
                tick(activity);
                idle(2700);
                assertEquals(nodes, walk.size());
                idle(300);
                assertTrue(walk.size() < nodes);
                paused = true;
            }
            tick(activity);
        }
        assertTrue(paused);
        assertEquals(6, status(activity));
        assertEquals("2", sails.getFloor());
    }

    @Test
    public void panningCountsDownBackToPosition() throws Exception {
        IpsMapActivity activity = open();
        fix(activity, "1", 121.47060, 31.23020);
        routeTo(activity, "1", 121.47100, 31.23060);
        press(activity, "navPreBottomDialog", R.id.btn_nav);
        SAILSMapView map = mapView(activity);
        // Center lock is on once real navigation starts.
        assertTrue(map.isCenterLock());

        drag(map);
        // The drag takes the screen from navigating to status 5.
        assertEquals(5, status(activity));
        View bottom = dialog(activity, "navBottomDialog");
        // The countdown runs on a Timer thread, so its effect reaches the view only through
        // polling.
        MapScreen.waitFor(() -> bottom.findViewById(R.id.ll_pause).getVisibility() == View.VISIBLE);
        assertEquals("5秒后继续", text(bottom, R.id.tv_countdown));
        // When the countdown ends, status returns to 4 and center lock comes back.
        MapScreen.waitFor(() -> status(activity) == 4);
        assertTrue(map.isCenterLock());
        assertEquals(View.GONE, bottom.findViewById(R.id.ll_pause).getVisibility());

        // Leaving the screen during a countdown stops it; a tick already under way finds no handler.
        drag(map);
        MapScreen.waitFor(() -> bottom.findViewById(R.id.ll_pause).getVisibility() == View.VISIBLE);
        // Kept so the test can check after closing that this timer no longer takes tasks.
        Timer countdown = field(activity, "timerCenterLock");
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // An exception in the timer's thread would reach the default handler; collecting there
        // lets the test assert that none was thrown.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            MapScreen.close();
            // Real time, not looper time, so a timer tick due during the countdown can fire after
            // close.
            Thread.sleep(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals("[]", thrown.toString());
        // Timer.schedule throws IllegalStateException once the timer is cancelled or its thread
        // has ended, which shows that close stopped it.
        assertThrows(IllegalStateException.class, () -> countdown.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    /**
     * Down, a move of 100 by 60 px, and up within 100 ms: enough movement to count as a pan rather
     * than a tap.
     */
    private static void drag(SAILSMapView map) {
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 160, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 160, 0));
    }

    @Test
    public void finishSavesRating() throws Exception {
        String[] seed = MapScreen.seed(new JSONObject());
        IpsMapActivity activity = MapScreen.openLoaded(seed[0], seed[1]);
        fix(activity, "1", 121.47060, 31.23030);
        routeTo(activity, "1", 121.47060, 31.23040);
        press(activity, "navPreBottomDialog", R.id.btn_nav);
        // A fix close to the target ends navigation, showing the finish dialogs.
        fix(activity, "1", 121.47060, 31.23038);
        idle(1000);
        assertEquals(6, status(activity));
        View top = dialog(activity, "navFinishTopDialog");
        assertEquals("我的位置    示例购物中心(1F)", text(top, R.id.tv_start_region));
        assertEquals("服务台    示例购物中心(1F)", text(top, R.id.tv_target_region));
        // The distance comes right after the localized label and before a tab, here 11.
        assertTrue(text(top, R.id.tv_distance_time).startsWith(activity.getString(R.string.ipsmap_distance) + "11\t"));

        View form = dialog(activity, "navFinishBottomDialog");
        ((RatingBar) form.findViewById(R.id.rating_bar)).setRating(4);
        ((CheckBox) form.findViewById(R.id.cb_comment_1)).setChecked(true);
        ((EditText) form.findViewById(R.id.et_content)).setText("很方便");
        form.findViewById(R.id.btn_submit).performClick();
        // The upload answers on another thread, so the success toast is polled for.
        MapScreen.waitFor(() -> activity.getString(R.string.ipsmap_upload_feedback_sucess).equals(ShadowToast.getTextOfLatestToast()));
        // Submitting returns the screen to status 0.
        assertEquals(0, status(activity));
        // Rows come oldest first, so index 0 is the one just submitted.
        JSONObject row = feedback(seed[1]).getJSONObject(0);
        assertEquals(4, row.getInt("score"));
        // The comments column holds the checked box's text.
        assertEquals(text(form, R.id.cb_comment_1), row.getString("comments"));
        assertEquals("很方便", row.getString("content"));
        assertEquals("服务台    示例购物中心(1F)", row.getString("targetName"));
        assertFalse(row.getBoolean("isSimulation"));

        // A simulated run, left without rating: saved all the same, with no message.
        fix(activity, "1", 121.47060, 31.23036);
        routeTo(activity, "1", 121.47060, 31.23040);
        press(activity, "navPreBottomDialog", R.id.btn_sim);
        // At most 100 ticks, stopping once the status leaves 4.
        for (int i = 0; i < 100 && status(activity) == 4; i++) {
            tick(activity);
        }
        assertEquals(6, status(activity));
        // Reset so that the count below covers only what follows the exit.
        ShadowToast.reset();
        press(activity, "navFinishBottomDialog", R.id.btn_exit);
        // Saving happens in the background; a second row appears for the unrated simulated run.
        MapScreen.waitFor(() -> feedbackCount(seed[1]) == 2);
        // Extra looper time lets a late toast show before the count is taken.
        idle(500);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(feedback(seed[1]).getJSONObject(1).getBoolean("isSimulation"));
    }

    /**
     * Wraps the checked exceptions so it can serve as the condition passed to waitFor.
     */
    private static int feedbackCount(String mapId) {
        try {
            return feedback(mapId).length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The project's FeedBack rows, oldest first, read with the master key. */
    private static JSONArray feedback(String mapId) throws Exception {
        // The filter is a JSON pointer to the project, URL-encoded into the query string.
        String where = new JSONObject().put("project", ServerTestSupport.pointer("MappingProject", mapId)).toString();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/FeedBack?order=createdAt&where="
                + URLEncoder.encode(where, "UTF-8")).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "ipsmap");
        connection.setRequestProperty("X-Parse-Master-Key", "ipsmap-master");
        try (InputStream in = connection.getInputStream()) {
            // The rows are in the response's results array.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
        }
    }
}
