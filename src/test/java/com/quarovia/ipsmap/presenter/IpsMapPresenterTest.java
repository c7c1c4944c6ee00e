/*
 * Checks the map presenter's group, place and photo queries by creating rows on the data server,
 * calling one presenter query, then waiting for the view callback it ends in. setUp seeds a
 * project, initialises the SDK with the seed's first value and attaches a proxy view. The proxy
 * records the argument array of each view call under the method name in calls. answer polls that
 * map until the named callback arrives, removes the entry and returns one argument. Because the
 * entry is removed, a repeated query such as queryNavPhoto waits for a fresh answer instead of
 * re-reading the old one.
 */
package com.quarovia.ipsmap.presenter;

import static com.quarovia.ipsmap.ServerTestSupport.create;
import static com.quarovia.ipsmap.ServerTestSupport.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quarovia.ipsmap.ServerTestSupport;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.ui.activity.MapScreen;
import com.quarovia.ipsmap.ui.widget.ProgressDialog;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.PhotoData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.model.parse.POI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The map presenter's queries against the data server (bash server/ci.sh start): each ends in its
 * view callback.
 */
@RunWith(RobolectricTestRunner.class)
public class IpsMapPresenterTest {

    /**
     * Holds the latest argument array per view method name. A second call of the same method, made
     * before answer reads the first, replaces it.
     */
    private final Map<String, Object[]> calls = new HashMap<>();
    private final IpsMapPresenter presenter = new IpsMapPresenter();
    private String projectId;

    @Before
    public void setUp() throws Exception {
        // Index 0 of the seed goes to initSdk. Index 1 is the project id that every row created
        // below points at.
        String[] seed = MapScreen.seed(new JSONObject());
        ServerTestSupport.initSdk(seed[0]);
        projectId = seed[1];
        // Every IpsMapView method call is stored by name with its raw arguments, so assertions can
        // pick typed arguments by position later.
        presenter.attachView((IpsMapView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IpsMapView.class},
                (proxy, method, args) -> calls.put(method.getName(), args)));
    }

    /**
     * Blocks in MapScreen.waitFor until the callback has been recorded, then takes argument arg of
     * that call and drops the entry.
     */
    private Object answer(String callback, int arg) throws Exception {
        MapScreen.waitFor(() -> calls.containsKey(callback));
        return calls.remove(callback)[arg];
    }

    /**
     * Creates one LocationShare row in groupId for deviceId under the test project. When quit is
     * null, isQuit is left unset rather than written as false.
     */
    private void share(String groupId, String deviceId, Boolean quit) throws Exception {
        JSONObject row = new JSONObject().put("groupId", groupId).put("deviceId", deviceId).put("project", pointer("MappingProject", projectId));
        create("LocationShare", quit == null ? row : row.put("isQuit", quit));
    }

    @SuppressWarnings("unchecked")
    private static Set<String> devices(Object shares) {
        Set<String> set = new HashSet<>();
        // The argument handed to the view is cast unchecked. A non-list argument fails here with a
        // ClassCastException.
        for (LocationShare share : (List<LocationShare>) shares) {
            set.add(share.getDeviceId());
        }
        return set;
    }

    @Test
    public void groups() throws Exception {
        // AB12 holds d1 (isQuit false), d2 (isQuit unset) and d3 (quit). CD34 holds d1 alone, so
        // the group query should yield the two distinct ids.
        share("AB12", "d1", false);
        share("AB12", "d2", null);
        share("AB12", "d3", true);
        share("CD34", "d1", false);
        presenter.query24hGroup(projectId);
        // Both sides are compared as sets, so the order of the callback's list does not matter.
        assertEquals(new HashSet<>(List.of("AB12", "CD34")), new HashSet<>((List<String>) answer("query24hGroupSuccess", 0)));
        // Members who quit are left out of the group, but found when a device rejoins.
        presenter.queryMyGroup(projectId, "AB12", true);
        // Argument 1 of queryMyGroupSuccess is the member list. d3 is dropped, while d2 with no
        // isQuit counts as a member like d1.
        assertEquals(Set.of("d1", "d2"), devices(answer("queryMyGroupSuccess", 1)));
        presenter.queryGroupInfo(projectId, "AB12");
        // queryGroupInfo keeps the quit member, so all three devices come back.
        assertEquals(Set.of("d1", "d2", "d3"), devices(answer("queryGroupInfoSuccess", 1)));
    }

    @Test
    public void placesAndPhotos() throws Exception {
        // The location is written as a typed GeoPoint. The returned object id is reused below for
        // the link query.
        String poiId = create("POI", new JSONObject().put("name", "咖啡店").put("floorName", "1").put("project", pointer("MappingProject", projectId))
                .put("location", new JSONObject().put("__type", "GeoPoint").put("latitude", 31.2302).put("longitude", 121.4702)));
        // Only part of the name is searched, so the query has to match on a substring of the POI
        // name.
        presenter.queryPOIByContent(projectId, "咖啡");
        LocationRegionData place = ((List<LocationRegionData>) answer("queryPOIByContentSuccess", 1)).get(0);
        // All four fields are joined into one string, so a mismatch shows every value at once.
        assertEquals("咖啡店 1 121.4702 31.2302", place.getName() + " " + place.getFloorName() + " " + place.getLongitude() + " " + place.getLatitude());

        // The dialog is handed to the presenter, and the assertion after the callback expects it
        // to be no longer showing.
        ProgressDialog dialog = new ProgressDialog(RuntimeEnvironment.getApplication(), "", true);
        presenter.queryPOIByLink(projectId, poiId, dialog);
        assertEquals("咖啡店", ((POI) answer("queryPOIByLinkSuccess", 0)).getName());
        assertFalse(dialog.isShowing());

        // The building id is tied to this project id, so the photo query sees only the row created
        // next.
        String building = "b" + projectId;
        create("NavPhoto", new JSONObject().put("buildingId", building).put("selfId", 101).put("url", "http://127.0.0.1/101.png"));
        presenter.queryNavPhoto(building);
        PhotoData photo = ((List<PhotoData>) answer("queryNavPhotoSuccess", 0)).get(0);
        assertEquals(101 + " http://127.0.0.1/101.png", photo.getSelfId() + " " + photo.getUrl());
        // A building with no photos still ends in the success callback, with an empty list rather
        // than null.
        presenter.queryNavPhoto("none" + projectId);
        assertEquals(new ArrayList<>(), answer("queryNavPhotoSuccess", 0));
    }
}
