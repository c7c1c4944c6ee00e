/*
 * Loading parses the bundled JSON, builds the floor, outline and place lists and a padded bounding
 * box, and replaces the old building only after the whole file has parsed. route() runs Dijkstra
 * over three kinds of node: the start point, the transfer regions that fit the mode, and the
 * target. Each simulation setter also moves the PathRoutingManager.MY_LOCATION sentinel to the
 * fix. Setters called in a row post a single dispatch, so listeners see only the final position
 * and floor.
 */
package com.sails.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sails.engine.core.model.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Stands in for the indoor map engine. A building is read from the class-path resource
 * {@code sails/<buildingId>.json} (floors bottom to top, buildings with bounds, regions; see
 * sails/demo_mall.json). Floors, regions, building look-ups, distances, bearings and routes are
 * computed from it; the position fix is what the simulation setters set. Beacons and GPS are
 * no-ops; the Bluetooth-failure and compass-calibration callbacks are only kept (a test calls the
 * kept one as the engine would), and signal replay only keeps the loaded records and the
 * player's state. Every callback is posted to the main thread.
 */
public class SAILS {
    private static final double EARTH_RADIUS = 6371008.8;

    /** A route point. */
    public static class GeoNode {
        public double longitude;
        public double latitude;
        public int floornumber;
        public String floorname;
        public String floorDesc;
        /** The transfer region at a floor change, else null. */
        public LocationRegion BelongsRegion;

        public GeoNode(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    public enum SignalStatus {
        STRONG_BEACON_SIGNAL, WEAK_BEACON_SIGNAL, NO_BEACON_GPS_IN_MAP, NO_BEACON_GPS_OUT_MAP, STATUS_UNAVAILABLE
    }

    public interface OnLocationChangeEventListener {
        void OnLocationChange();
    }

    public interface OnFloorChangeListener {
        void onFloorChange(String floorName);
    }

    public interface SignalStatusChangeCallback {
        void onStatusChange(SignalStatus status);
    }

    public interface BLEScanFailCallback {
        void onScanFail(int code);
    }

    public interface NeedMagneticCalibrationCallback {
        void onNeedCalibration(int accuracy);

        void onFinishCalibration();

        void onCalibrationTiltAngleUpdated(float x, float y, List<Integer> precision, int accuracy);
    }

    public interface OnLoadStatusCallback {
        void onCacheLoaded();

        void onNetworkLoadingProgress(boolean finished, int percent);

        void onNetworkLoadingFailed(String errorMessage);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> floorNames = new ArrayList<>();
    private List<LocationRegion> regions = new ArrayList<>();
    private List<LocationRegion> buildings = new ArrayList<>();
    /** Box around all regions and buildings plus 20 m: lngMin, latMin, lngMax, latMax. */
    private double[] box;
    private Runnable pendingLoad;

    double longitude;
    double latitude;
    String floor = "";
    boolean hasPosition;
    private double heading;
    private boolean engineStarted;
    private boolean dispatchPending;
    private String dispatchedFloor = "";
    private OnLocationChangeEventListener locationListener;
    private OnFloorChangeListener floorListener;
    private BLEScanFailCallback bleScanFailCallback;
    private NeedMagneticCalibrationCallback calibrationCallback;
    /** Signal replay: the loaded records, the player's state and the last position sought. */
    private List<?> lspRecords;
    private String lspState = "";
    private int lspPercentage;

    public SAILS(Context context) {
    }

    public void setServerURL(String url) {
    }

    // ---- building data ----

    public boolean hasCached(String buildingId) {
        return SAILS.class.getClassLoader().getResource("sails/" + buildingId + ".json") != null;
    }

    /** Reads the building now and posts onCacheLoaded, or onNetworkLoadingFailed. */
    public void loadCloudBuilding(String token, String buildingId, OnLoadStatusCallback callback) {
        String error = null;
        try (InputStream in = SAILS.class.getClassLoader().getResourceAsStream("sails/" + buildingId + ".json")) {
            if (in == null) {
                error = "building not found: " + buildingId;
            } else {
                parse(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        } catch (IOException | JSONException e) {
            error = e.getMessage();
        }
        String message = error;
        pendingLoad = () -> {
            if (message == null) {
                callback.onCacheLoaded();
            } else {
                callback.onNetworkLoadingFailed(message);
            }
        };
        handler.post(pendingLoad);
    }

    public void cancelLoadingBuilding() {
        handler.removeCallbacks(pendingLoad);
    }

    private void parse(JSONObject json) throws JSONException {
        List<String> names = new ArrayList<>();
        JSONArray floors = json.getJSONArray("floors");
        for (int i = 0; i < floors.length(); i++) {
            names.add(floors.getString(i));
        }
        List<LocationRegion> outlines = regions(json.getJSONArray("buildings"));
        List<LocationRegion> places = regions(json.getJSONArray("regions"));
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        List<LocationRegion> all = new ArrayList<>(outlines);
        all.addAll(places);
        for (LocationRegion r : all) {
            double[] rb = r.bounds != null ? r.bounds : new double[]{r.longitude, r.latitude, r.longitude, r.latitude};
            b = new double[]{Math.min(b[0], rb[0]), Math.min(b[1], rb[1]), Math.max(b[2], rb[2]), Math.max(b[3], rb[3])};
        }
        double dLat = Math.toDegrees(20 / EARTH_RADIUS);
        double dLng = dLat / Math.cos(Math.toRadians(b[1]));
        box = new double[]{b[0] - dLng, b[1] - dLat, b[2] + dLng, b[3] + dLat};
        floorNames = names;
        buildings = outlines;
        regions = places;
    }

    private List<LocationRegion> regions(JSONArray array) throws JSONException {
        List<LocationRegion> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            JSONArray a = o.optJSONArray("bounds");
            double[] bounds = a == null ? null : new double[]{a.getDouble(0), a.getDouble(1), a.getDouble(2), a.getDouble(3)};
            LocationRegion r = new LocationRegion(o.getString("label"),
                    bounds == null ? o.getDouble("lng") : (bounds[0] + bounds[2]) / 2,
                    bounds == null ? o.getDouble("lat") : (bounds[1] + bounds[3]) / 2,
                    o.optString("floor", ""), this);
            r.bounds = bounds;
            r.radius = o.optDouble("r", 3);
            r.type = o.optString("type", null);
            r.subtype = o.optString("subtype", null);
            r.self = o.optInt("self");
            r.link = o.optString("link", null);
            list.add(r);
        }
        return list;
    }

    /** Floor names bottom to top. */
    public List<String> getFloorNameList() {
        return new ArrayList<>(floorNames);
    }

    /** Floor descriptions ("1F"), parallel to the names. */
    public List<String> getFloorDescList() {
        List<String> list = new ArrayList<>();
        for (String name : floorNames) {
            list.add(name + "F");
        }
        return list;
    }

    public List<LocationRegion> getLocationRegionList(String floorName) {
        List<LocationRegion> list = new ArrayList<>();
        for (LocationRegion r : regions) {
            if (r.floorName.equals(floorName)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The building whose outline holds the point, or null. */
    public LocationRegion getInBuildingName(double longitude, double latitude) {
        for (LocationRegion b : buildings) {
            if (b.contains(longitude, latitude)) {
                return b;
            }
        }
        return null;
    }

    /** Sorted by route length from the fix, which goes into each updatedLength (0 without a route). */
    public List<LocationRegion> sortLocationRegionsByPathLength(List<LocationRegion> list) {
        List<LocationRegion> sorted = new ArrayList<>(list);
        for (LocationRegion r : sorted) {
            List<GeoNode> path = hasPosition ? route(longitude, latitude, floor, r, 10) : null;
            r.updatedLength = path == null ? 0 : length(path);
        }
        sorted.sort(Comparator.comparingDouble(r -> r.updatedLength));
        return sorted;
    }

    public double getMapDistanceByLngLat(double lng1, double lat1, double lng2, double lat2) {
        return distance(lng1, lat1, lng2, lat2);
    }

    /** Initial bearing from point 1 to point 2, degrees clockwise from north in [0, 360). */
    public static double GetBearDegree(double lng1, double lat1, double lng2, double lat2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Haversine distance in metres. */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    static double length(List<GeoNode> path) {
        double d = 0;
        for (int i = 0; i + 1 < path.size(); i++) {
            d += distance(path.get(i).longitude, path.get(i).latitude, path.get(i + 1).longitude, path.get(i + 1).latitude);
        }
        return d;
    }

    static int floorNumber(String floorName) {
        try {
            return Integer.parseInt(floorName);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static GeoNode node(double longitude, double latitude, String floorName) {
        GeoNode node = new GeoNode(longitude, latitude);
        node.floornumber = floorNumber(floorName);
        node.floorname = floorName;
        node.floorDesc = floorName + "F";
        return node;
    }

    /** Centre of the building's box, or null before a load. */
    GeoPoint centre() {
        return box == null ? null : new GeoPoint((box[1] + box[3]) / 2, (box[0] + box[2]) / 2);
    }

    boolean inMap(double lng, double lat) {
        return box != null && lng >= box[0] && lat >= box[1] && lng <= box[2] && lat <= box[3];
    }

    /**
     * Shortest route from a point to a region: straight legs on a floor, and floor changes only
     * between transfers with the same link whose subtype fits the route mode (10 any,
     * 7 escalator, 6 elevator, 9 stairs). Null when the target cannot be reached.
     */
    List<GeoNode> route(double lng, double lat, String floorName, LocationRegion target, int mode) {
        List<LocationRegion> nodes = new ArrayList<>();
        for (LocationRegion r : regions) {
            if ("transfer".equals(r.type) && r.link != null && (mode == 10
                    || mode == 7 && "escalator".equals(r.subtype) || mode == 6 && "elevator".equals(r.subtype)
                    || mode == 9 && ("stair".equals(r.subtype) || "stairs".equals(r.subtype)))) {
                nodes.add(r);
            }
        }
        int s = nodes.size();
        int t = s + 1;
        nodes.add(new LocationRegion(null, lng, lat, floorName, this));
        nodes.add(target);
        double[] cost = new double[t + 1];
        int[] prev = new int[t + 1];
        boolean[] done = new boolean[t + 1];
        Arrays.fill(cost, Double.MAX_VALUE);
        cost[s] = 0;
        while (true) {
            int u = -1;
            for (int i = 0; i <= t; i++) {
                if (!done[i] && cost[i] < Double.MAX_VALUE && (u < 0 || cost[i] < cost[u])) {
                    u = i;
                }
            }
            if (u < 0) {
                return null;
            }
            if (u == t) {
                break;
            }
            done[u] = true;
            LocationRegion a = nodes.get(u);
            for (int v = 0; v <= t; v++) {
                LocationRegion b = nodes.get(v);
                boolean sameFloor = a.floorName.equals(b.floorName);
                if (!done[v] && (sameFloor || u < s && v < s && a.link.equals(b.link))) {
                    double c = cost[u] + distance(a.longitude, a.latitude, b.longitude, b.latitude);
                    if (c < cost[v]) {
                        cost[v] = c;
                        prev[v] = u;
                    }
                }
            }
        }
        LinkedList<GeoNode> path = new LinkedList<>();
        for (int v = t; ; v = prev[v]) {
            LocationRegion r = nodes.get(v);
            GeoNode node = node(r.longitude, r.latitude, r.floorName);
            if (v < s) {
                node.BelongsRegion = r;
            }
            path.addFirst(node);
            if (v == s) {
                return new ArrayList<>(path);
            }
        }
    }

    // ---- position ----

    public void startLocatingEngine() {
        engineStarted = true;
    }

    public void stopLocatingEngine() {
        engineStarted = false;
    }

    public boolean isLocationEngineStarted() {
        return engineStarted;
    }

    public boolean isLocationFix() {
        return engineStarted && hasPosition;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Floor name of the fix, "" before one. */
    public String getFloor() {
        return floor;
    }

    public int getFloorNumber() {
        return floorNumber(floor);
    }

    public LocationRegion getCurrentInBuildingName() {
        return hasPosition ? getInBuildingName(longitude, latitude) : null;
    }

    public List<LocationRegion> getCurrentInRegions() {
        List<LocationRegion> list = new ArrayList<>();
        for (LocationRegion r : getLocationRegionList(floor)) {
            if (hasPosition && r.contains(longitude, latitude)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The parking region holding the point, or null. */
    public LocationRegion isInParkingArea(double longitude, double latitude, String floorName) {
        for (LocationRegion r : getLocationRegionList(floorName)) {
            if ("parking".equals(r.type) && r.contains(longitude, latitude)) {
                return r;
            }
        }
        return null;
    }

    public boolean isInThisBuilding() {
        return isLocationFix() && inMap(longitude, latitude);
    }

    public boolean isUseGPS() {
        return false;
    }

    public double getUserHeading() {
        return heading;
    }

    /** The simulation setters are the fix: set at once, reported in one posted dispatch. */
    public void setSimulationFloor(String floorName) {
        floor = floorName;
        moved();
    }

    public void setSimulationLongitude(double longitude) {
        this.longitude = longitude;
        moved();
    }

    public void setSimulationLatitude(double latitude) {
        this.latitude = latitude;
        moved();
    }

    public void setSimulationUserHeading(double heading) {
        this.heading = heading;
    }

    private void moved() {
        hasPosition = true;
        LocationRegion me = PathRoutingManager.MY_LOCATION;
        me.longitude = longitude;
        me.latitude = latitude;
        me.floorName = floor;
        if (!dispatchPending) {
            dispatchPending = true;
            handler.post(this::dispatch);
        }
    }

    /** While the engine runs: the floor listener on a floor change, then the location listener. */
    private void dispatch() {
        dispatchPending = false;
        if (!engineStarted) {
            return;
        }
        if (!floor.equals(dispatchedFloor)) {
            dispatchedFloor = floor;
            if (floorListener != null) {
                floorListener.onFloorChange(floor);
            }
        }
        if (locationListener != null) {
            locationListener.OnLocationChange();
        }
    }

    public void setOnLocationChangeEventListener(OnLocationChangeEventListener listener) {
        locationListener = listener;
    }

    public void setOnFloorChangeListener(OnFloorChangeListener listener) {
        floorListener = listener;
    }

    // ---- no-ops: beacons, GPS; kept only: Bluetooth failure, calibration, signal replay ----

    public void setSignalStatusChangeCallback(SignalStatusChangeCallback callback) {
    }

    public void setBLEScanFailCallback(BLEScanFailCallback callback) {
        bleScanFailCallback = callback;
    }

    public void setMagneticCalibrationCallback(NeedMagneticCalibrationCallback callback) {
        calibrationCallback = callback;
    }

    /** Restarts nothing; the callback is posted. */
    public void resetBLEProcedure(Runnable callback) {
        handler.post(callback);
    }

    public void setGPSFloorLayer(String floorName) {
    }

    public void setGPSThresholdParameter(double inToOut, double outToIn, double power) {
    }

    public void setEnvironmentIsHighBeaconDensity(boolean high) {
    }

    public void setGPSOffset(GeoPoint offset) {
    }

    public void setMode(int mode) {
    }

    public void clearRouteCache() {
    }

    public void LSPLoad(List<?> paths) {
        lspRecords = paths;
        lspState = "loaded";
    }

    public void LSPSetListener(LocationSignalPlayerListener listener) {
    }

    public void LSPPlay() {
        lspState = "playing";
    }

    public void LSPPause() {
        lspState = "paused";
    }

    public void LSPStop() {
        lspState = "stopped";
    }

    public void LSPSetPercentage(int percentage) {
        lspPercentage = percentage;
    }
}
