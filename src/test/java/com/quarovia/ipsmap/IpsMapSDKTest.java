/*
 * Tests against a running data server, through ServerTestSupport: it creates rows with the master
 * key, runs IpsMapSDK.init and idles the main looper until Parse callbacks arrive. One test builds
 * an App with a visible and a hidden MappingProject. It checks that init shares the application
 * context with IpsLocationSDK and that the visible, non-debug filter returns only the visible
 * project. Another checks that an init which finds no App clears the App found earlier. The last
 * saves a FeedBack and a LocationShare and reads them back by project.
 */
package com.quarovia.ipsmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.model.parse.FeedBack;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.model.parse.Project;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * IpsMapSDK.init against the data server (server/ci.sh start), and the rows the map screen saves.
 */
@RunWith(RobolectricTestRunner.class)
public class IpsMapSDKTest {

    /** init finds the host's App row; its projects load the way the map screen queries them. */
    @Test
    public void initLoadsAppAndItsVisibleProjects() throws Exception {
        // The two projects differ only in visible, and the query below must drop the hidden one.
        String shown = ServerTestSupport.create("MappingProject",
                new JSONObject().put("name", "一号楼").put("visible", true).put("isDebug", false));
        String hidden = ServerTestSupport.create("MappingProject",
                new JSONObject().put("name", "二号楼").put("visible", false).put("isDebug", false));
        // The App's projects relation holds both rows, so the query's filters, not the relation,
        // decide which names come back.
        String appId = ServerTestSupport.createApp(shown, hidden);

        ServerTestSupport.initSdk(appId);
        assertSame(RuntimeEnvironment.getApplication(), IpsMapSDK.context);
        assertSame(IpsMapSDK.context, IpsLocationSDK.context);
        // createApp always writes scheme "ipsmaptest", so this shows the App row was loaded.
        assertEquals("ipsmaptest", IpsLocationSDK.app.getScheme());

        ParseQuery<Project> query = IpsLocationSDK.app.getProjects().getQuery();
        query.whereEqualTo("visible", true);
        query.whereEqualTo("isDebug", false);
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        List<String> names = new ArrayList<>();
        // AtomicReference gives the callback a flag it can set and that loaded::get can poll.
        AtomicReference<Boolean> loaded = new AtomicReference<>(false);
        // Only a callback without an error fills names and sets loaded. On errors alone, waitFor
        // keeps idling until its 10 s limit fails the test.
        query.findInBackground((projects, e) -> {
            if (e == null) {
                for (Project project : projects) {
                    names.add(project.getName());
                }
                loaded.set(true);
            }
        });
        ServerTestSupport.waitFor(loaded::get);
        // Only 一号楼 passes both visible=true and isDebug=false.
        assertEquals(List.of("一号楼"), names);
    }

    /** An unknown App leaves IpsLocationSDK.app null, also after an earlier init found one. */
    @Test
    public void unknownAppLeavesAppNull() throws Exception {
        // A first init with an App that exists, so the next init must clear it rather than keep
        // the old one.
        ServerTestSupport.initSdk(ServerTestSupport.createApp());
        ServerTestSupport.initSdk("noSuchApp");
        assertNull(IpsLocationSDK.app);
        // The context stays set even though no App was found.
        assertSame(RuntimeEnvironment.getApplication(), IpsMapSDK.context);
    }

    /**
     * A FeedBack and a LocationShare saved as IpsMapActivity.updateFeedBack and createUserInGroup
     * save them are stored; the new member is found by a query that leaves out members who quit.
     */
    @Test
    public void feedBackAndLocationShareAreStored() throws Exception {
        // Runs init first, with a key that finds no App, since this test uses no App row.
        ServerTestSupport.initSdk("noSuchApp");
        String projectId = ServerTestSupport.create("MappingProject", new JSONObject().put("name", "一号楼"));
        // A pointer to the project without fetching it, which is enough to store as a field and to
        // query by.
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);

        FeedBack feedBack = new FeedBack();
        feedBack.put("score", 4);
        feedBack.put("comments", "路线清楚");
        feedBack.put("content", "很好");
        feedBack.put("startName", "大门");
        feedBack.put("targetName", "药房");
        feedBack.put("isSimulation", false);
        feedBack.put("project", project);
        LocationShare locationShare = new LocationShare();
        locationShare.put("location", new ParseGeoPoint(31.2, 121.5));
        locationShare.put("floor", "F2");
        locationShare.put("deviceId", "device-1");
        locationShare.put("userName", "小明");
        locationShare.put("groupId", "AB12");
        locationShare.put("project", project);
        locationShare.put("owner", true);
        // Each save callback adds its exception, null on success, so the list reaches 2 once both
        // saves have answered.
        List<ParseException> results = new ArrayList<>();
        feedBack.saveInBackground(results::add);
        locationShare.saveInBackground(results::add);
        ServerTestSupport.waitFor(() -> results.size() == 2);
        // Comparing the non-null exceptions with an empty list puts any failure's message in the
        // assertion error, not just a count.
        assertEquals(List.of(), results.stream().filter(e -> e != null).toList());

        FeedBack storedFeedBack = ParseQuery.getQuery(FeedBack.class).whereEqualTo("project", project).getFirst();
        assertEquals(4, storedFeedBack.getInt("score"));
        assertEquals("药房", storedFeedBack.getString("targetName"));
        List<LocationShare> members = ParseQuery.getQuery(LocationShare.class).whereEqualTo("project", project)
                .whereEqualTo("groupId", "AB12").whereNotEqualTo("isQuit", true).find();
        assertEquals(1, members.size());
        assertEquals("device-1", members.get(0).getDeviceId());
        // Longitude is ParseGeoPoint's second argument, 121.5, and 1e-9 allows for the
        // floating-point round trip.
        assertEquals(121.5, members.get(0).getLocation().getLongitude(), 1e-9);
    }
}
