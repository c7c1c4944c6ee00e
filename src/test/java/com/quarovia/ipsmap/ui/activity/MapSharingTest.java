package com.quarovia.ipsmap.ui.activity;

import static com.quarovia.ipsmap.ServerTestSupport.create;
import static com.quarovia.ipsmap.ServerTestSupport.pointer;
import static com.quarovia.ipsmap.ui.activity.MapScreen.field;
import static com.quarovia.ipsmap.ui.activity.MapScreen.fix;
import static com.quarovia.ipsmap.ui.activity.MapScreen.idle;
import static com.quarovia.ipsmap.ui.activity.MapScreen.mapView;
import static com.quarovia.ipsmap.ui.activity.MapScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseQuery;
import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.widget.Pinview;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.sails.engine.LocationRegion;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing on the map screen: links handed to the host's share listener, location-sharing groups
 * on the server's LocationShare rows, and the links the screen is opened with. Needs the data
 * server (bash server/ci.sh start).
 */
@RunWith(RobolectricTestRunner.class)
public class MapSharingTest {

    private final List<String> shared = new ArrayList<>();
    private final List<ActivityController<IpsMapActivity>> screens = new ArrayList<>();
    private String appKey;
    private String mapId;

    @Before
    public void setUp() throws Exception {
        String[] seed = MapScreen.seed(new JSONObject());
        appKey = seed[0];
        mapId = seed[1];
    }

    @After
    public void tearDown() {
        IpsMapSDK.setShareToWechatListener(null);
        // Ends the screens' timers (the 5-second group update).
        screens.forEach(ActivityController::destroy);
    }

    private IpsMapActivity open(String... extras) throws Exception {
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        screens.add(MapScreen.openWith(appKey, mapId, bundle));
        return screens.get(screens.size() - 1).get();
    }

    private void listen() {
        IpsMapSDK.setShareToWechatListener((context, url, title, description, thumb) -> shared.add(url));
    }

    private static boolean showing(Object popup) {
        return ((PopupWindow) field(popup, "popupWindow")).isShowing();
    }

    private static View content(Object popup) {
        return field(popup, "contentView");
    }

    /** Shares what the screen's share dialog holds through the host. */
    private static void shareToHost(IpsMapActivity activity) {
        content(field(activity, "shareDialog")).findViewById(R.id.ll_wechat).performClick();
    }

    private static void tapPlace(IpsMapActivity activity, double latitude, double longitude) {
        SAILSMapView map = mapView(activity);
        map.setAnimationMoveMapTo(new GeoPoint(latitude, longitude));
        MapScreen.tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
    }

    /** The latest dialog once it shows the view id. */
    private static Dialog dialogWith(int id) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void enterName(String name) throws Exception {
        Dialog dialog = dialogWith(R.id.et_name);
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.tv_finish).performClick();
    }

    private static void confirm() {
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static LocationShare row(String objectId) throws Exception {
        return ParseQuery.getQuery(LocationShare.class).get(objectId);
    }

    private String member(String groupId, String name, double longitude, double latitude) throws Exception {
        return create("LocationShare", new JSONObject().put("groupId", groupId).put("deviceId", "d-" + name).put("userName", name)
                .put("floor", "1").put("project", pointer("MappingProject", mapId)).put("owner", false)
                .put("location", new JSONObject().put("__type", "GeoPoint").put("latitude", latitude).put("longitude", longitude)));
    }

    /** Dates a row's last update back, in the database: the server sets updatedAt itself. */
    private static void lastUpdateMinutesAgo(String objectId, int minutes) throws Exception {
        String uri = System.getenv().getOrDefault("PARSE_SERVER_DATABASE_URI", "postgres://ipsmap:ipsmap@127.0.0.1:5432/ipsmap");
        Process psql = new ProcessBuilder("psql", "-q", "-v", "ON_ERROR_STOP=1", "-v", "id=" + objectId, "-v", "m=" + minutes, uri)
                .redirectErrorStream(true).start();
        try (OutputStream in = psql.getOutputStream()) {
            in.write("UPDATE \"LocationShare\" SET \"updatedAt\" = now() - make_interval(mins => :'m') WHERE \"objectId\" = :'id';"
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(new String(psql.getInputStream().readAllBytes(), StandardCharsets.UTF_8), 0, psql.waitFor());
    }

    @Test
    public void shareMyPositionAndPlaceThroughHost() throws Exception {
        // Without a host listener: no my-position card and no share bar on a place's card.
        IpsMapActivity activity = open();
        fix(activity, "1", 121.47060, 31.23040);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_my_loc).getVisibility());
        tapPlace(activity, 31.23060, 121.47100);
        Object card = field(activity, "regionDialog");
        assertEquals(View.GONE, content(card).findViewById(R.id.ll_bottom).getVisibility());

        // With one: back to the overview, where the next fix brings the my-position card.
        listen();
        activity.onBackPressed();
        fix(activity, "1", 121.47060, 31.23040);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_my_loc).getVisibility());
        activity.findViewById(R.id.tv_send_my_loc).performClick();
        shareToHost(activity);
        assertTrue(shared.get(0), shared.get(0).contains("?map_id=" + mapId + "&loc_name=" + activity.getString(R.string.ipsmap_firend_lcoation)
                + "&loc_floor=1&lat=31.2304&lng=121.4706&"));

        tapPlace(activity, 31.23060, 121.47100);
        assertEquals(View.VISIBLE, content(card).findViewById(R.id.ll_bottom).getVisibility());
        content(card).findViewById(R.id.tv_send_loc).performClick();
        shareToHost(activity);
        assertTrue(shared.get(1), shared.get(1).contains("?map_id=" + mapId + "&loc_name=书店&loc_floor=1&lat=31.2306&lng=121.471&"));
        assertFalse(showing(field(activity, "shareDialog")));
    }

    @Test
    public void locationSharingGroup() throws Exception {
        listen();
        IpsMapActivity activity = open();
        fix(activity, "1", 121.47060, 31.23040);
        // Create: a new 4-character code, this device as owner, under the typed name.
        activity.findViewById(R.id.tv_loc_share).performClick();
        enterName("小明");
        waitFor(() -> field(activity, "locShareDialog") != null);
        LocationShare me = field(activity, "mLocationShare");
        String group = me.getGroupId();
        assertTrue(group.matches("\\d{4}"));
        assertTrue(me.getBoolean("owner"));
        assertEquals(IpsUtils.getDeviceID(), me.getDeviceId());
        assertEquals("小明", me.getUserName());

        // Invite: the group's link goes to the host.
        activity.findViewById(R.id.iv_share).performClick();
        shareToHost(activity);
        assertTrue(shared.get(0), shared.get(0).contains("?map_id=" + mapId + "&group_id=" + group + "&"));

        // Two members join, one not heard of for 2 minutes. Within 5 s the screen sends my new
        // position and shows them: online, and offline (grey).
        member(group, "小红", 121.47020, 31.23020);
        lastUpdateMinutesAgo(member(group, "小刚", 121.47030, 31.23050), 2);
        fix(activity, "1", 121.47100, 31.23060);
        waitFor(() -> ((List<?>) field(activity, "friendsList")).size() == 2);
        List<LocationRegionData> friends = field(activity, "friendsList");
        for (LocationRegionData friend : friends) {
            assertEquals(friend.getName(), friend.getName().equals("小红"), friend.isActive());
        }
        assertEquals(4, ((List<?>) field(activity, "overlayItems")).size());
        Object sharing = field(activity, "locShareDialog");
        assertEquals(activity.getString(R.string.ipsmap_loc_share_people, 2), ((TextView) content(sharing).findViewById(R.id.tv_people)).getText().toString());
        assertEquals(121.47100, row(me.getObjectId()).getLocation().getLongitude(), 1e-9);

        // Route to a member: pick 小红 in the list, then the route on her card.
        RecyclerView list = content(sharing).findViewById(R.id.recyclerView);
        list.getChildAt(1 + (friends.get(0).getName().equals("小红") ? 0 : 1)).performClick();
        idle(100);
        assertEquals("小红", ((LocationRegion) field(activity, "targetRegion")).getName());
        content(field(activity, "regionDialog")).findViewById(R.id.iv_nav).performClick();
        idle(500);
        assertEquals(3, (int) field(activity, "navStatus"));
        assertTrue(field(activity, "isRouteSuccess"));

        // Leave: back to the group, back again and confirm; the row is marked quit.
        activity.onBackPressed();
        activity.onBackPressed();
        confirm();
        waitFor(() -> !(boolean) field(activity, "isLocationSharing"));
        assertEquals(activity.getString(R.string.ipsmap_stop_loc_share), ShadowToast.getTextOfLatestToast());
        assertTrue(row(me.getObjectId()).getBoolean("isQuit"));
        assertTrue(((List<?>) field(activity, "overlayItems")).isEmpty());
        assertNull(field(activity, "locShareDialog"));

        // Join by code: this device's row comes back to the group.
        activity.findViewById(R.id.iv_loc_share).performClick();
        Dialog join = dialogWith(R.id.pinview);
        ((Pinview) join.findViewById(R.id.pinview)).setValue(group);
        join.findViewById(R.id.btn_next).performClick();
        waitFor(() -> field(activity, "isLocationSharing"));
        assertFalse(row(me.getObjectId()).getBoolean("isQuit"));
    }

    @Test
    public void openedWithLinks() throws Exception {
        // request_target_id: a route preview to that place.
        String poi = create("POI", new JSONObject().put("name", "书店").put("floorName", "1").put("project", pointer("MappingProject", mapId))
                .put("location", new JSONObject().put("__type", "GeoPoint").put("latitude", 31.23060).put("longitude", 121.47100)));
        IpsMapActivity activity = open("request_target_id", poi);
        waitFor(() -> (int) field(activity, "navStatus") == 3);
        assertEquals("书店", ((LocationRegion) field(activity, "targetRegion")).getName());

        // loc_name, loc_floor, lat, lng: that place on its card.
        IpsMapActivity place = open("loc_name", "朋友的位置", "loc_floor", "2", "lat", "31.2305", "lng", "121.4703");
        Object card = field(place, "regionDialog");
        assertTrue(showing(card));
        assertEquals("朋友的位置", ((TextView) content(card).findViewById(R.id.tv_region_name)).getText().toString());
        assertEquals("2", mapView(place).getCurrentBrowseFloorName());

        // group_id: an offer to join; joining asks for a name.
        member("2468", "小明", 121.47020, 31.23020);
        IpsMapActivity invited = open("group_id", "2468");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(invited.getString(R.string.ipsmap_join_group), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        confirm();
        enterName("小红");
        waitFor(() -> field(invited, "isLocationSharing"));
        LocationShare me = field(invited, "mLocationShare");
        assertEquals("2468 小红 false", me.getGroupId() + " " + me.getUserName() + " " + me.getBoolean("owner"));
        assertEquals("小明", ((List<LocationRegionData>) field(invited, "friendsList")).get(0).getName());
    }
}
