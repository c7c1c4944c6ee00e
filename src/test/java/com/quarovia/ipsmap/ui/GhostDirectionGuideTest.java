/*
 * Checks that GhostDirectionGuide, given a path that changes floor, moves its marker along the
 * floor 2 part of the path. After the walk it must remove its overlay, empty it and leave no
 * main-looper task pending. A second start on the same guide, with a floor 2 part only centimetres
 * long, checks that nothing is shown.
 */
package com.quarovia.ipsmap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quarovia.ipsmap.R;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GhostDirectionGuideTest {

    /**
     * Every node shares longitude 121.4704, so the path runs due north. floorDesc takes the form
     * "2F".
     */
    private static SAILS.GeoNode node(double lat, int floor) {
        SAILS.GeoNode node = new SAILS.GeoNode(121.4704, lat);
        node.floornumber = floor;
        node.floorDesc = floor + "F";
        return node;
    }

    @Test
    public void ghostWalksThePathOnTheNextFloorThenLeavesTheMap() {
        Context context = RuntimeEnvironment.getApplication();
        SAILSMapView mapView = new SAILSMapView(context);
        // Floor 1 to the lift, then 3 m north on floor 2: the ghost walks the floor 2 part.
        GhostDirectionGuide guide = new GhostDirectionGuide(context, mapView)
                .setMarker(R.drawable.ipsmap_eyes, 24)
                .setPath(Arrays.asList(node(31.2300, 1), node(31.2301, 1), node(31.2301, 2), node(31.23012698, 2)))
                .start();

        // start adds the overlay to the map's dynamic overlays at once, before any looper time
        // passes.
        assertTrue(mapView.getDynamicOverlays().contains(guide.ghostOverlay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        GeoPoint at = guide.ghostOverlay.getOverlayItems().get(0).getGeoPoint();
        // After 50 ms, the marker lies strictly between the two floor 2 nodes, on their line of
        // longitude.
        assertTrue(at.latitude > 31.2301 && at.latitude < 31.23012698);
        assertEquals(121.4704, at.longitude, 1e-9);

        // A further second lets the walk finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(mapView.getDynamicOverlays().contains(guide.ghostOverlay));
        assertTrue(guide.ghostOverlay.getOverlayItems().isEmpty());
        // A next scheduled time of zero means no posted task is left on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // Floor 2's part is 5 cm long, too short to walk: nothing is shown.
        guide.setPath(Arrays.asList(node(31.2300, 1), node(31.2301, 1), node(31.2301, 2), node(31.23010045, 2))).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(mapView.getDynamicOverlays().contains(guide.ghostOverlay));
    }
}
