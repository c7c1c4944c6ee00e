package com.sails.engine;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.sails.engine.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the indoor map engine's route planner. The setters only store; enableHandler()
 * computes the route (see {@link SAILS#route}), posts onRouteSuccess or onRouteFail, then posts
 * onTotalDistanceRefresh with the metres left every {@link #REFRESH_MS} until disableHandler().
 * With MY_LOCATION as the start, the route is re-anchored at the current fix.
 */
public class PathRoutingManager {
    /** Start sentinel for "the user's own position"; the engine keeps its centre and floor on the fix. */
    public static final LocationRegion MY_LOCATION = new LocationRegion("我的位置", 0, 0, "", null);
    static final long REFRESH_MS = 200;

    public interface OnRoutingUpdateListener {
        void onRouteSuccess();

        void onRouteFail();

        void onPathDrawFinish();

        void onArrived(LocationRegion region);

        void onTotalDistanceRefresh(int distance);

        void onReachNearestTransferDistanceRefresh(int distance, int status);

        void onSwitchFloorInfoRefresh(List<SwitchFloorInfo> list, int i);

        void onPathRearranged();
    }

    public static class SwitchFloorInfo {
    }

    private final SAILSMapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint pathPaint = new Paint();
    private final Paint pathStrokePaint = new Paint();
    private int routeMode = 10;
    private LocationRegion startRegion;
    private LocationRegion targetRegion;
    private OnRoutingUpdateListener listener;
    private List<SAILS.GeoNode> route;
    private boolean enabled;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (!enabled || listener == null) {
                return;
            }
            List<SAILS.GeoNode> nodes = getCurrentAllPathNodes();
            if (nodes != null) {
                listener.onTotalDistanceRefresh((int) Math.round(SAILS.length(nodes)));
            }
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    PathRoutingManager(SAILSMapView mapView) {
        this.mapView = mapView;
    }

    public Paint getPathPaint() {
        return pathPaint;
    }

    public Paint getPathStrokePaint() {
        return pathStrokePaint;
    }

    /** 10 any transfer, 7 escalator, 6 elevator, 9 stairs; used by the next enableHandler(). */
    public void setRouteMode(int mode) {
        routeMode = mode;
    }

    public int getRouteMode() {
        return routeMode;
    }

    public void locationRegionCrossable(boolean crossable) {
    }

    public void setOnRoutingUpdateListener(OnRoutingUpdateListener listener) {
        this.listener = listener;
    }

    public void setStartRegion(LocationRegion region) {
        startRegion = region;
    }

    public void setTargetRegion(LocationRegion region) {
        targetRegion = region;
    }

    public void enableHandler() {
        SAILS sails = mapView.sails;
        route = null;
        if (sails != null && startRegion != null && targetRegion != null) {
            if (startRegion != MY_LOCATION) {
                route = sails.route(startRegion.longitude, startRegion.latitude, startRegion.floorName, targetRegion, routeMode);
            } else if (sails.hasPosition) {
                route = sails.route(sails.longitude, sails.latitude, sails.floor, targetRegion, routeMode);
            }
        }
        boolean success = route != null;
        handler.post(() -> {
            if (listener != null) {
                if (success) {
                    listener.onRouteSuccess();
                } else {
                    listener.onRouteFail();
                }
            }
        });
        enabled = true;
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MS);
    }

    /** Clears the route and stops the refreshes. */
    public void disableHandler() {
        enabled = false;
        route = null;
        handler.removeCallbacks(refresh);
    }

    public boolean isRoutingSuccess() {
        return route != null;
    }

    /**
     * The whole route in order, a fresh list, or null without one. With MY_LOCATION as the start
     * and a fix, it is the fix followed by the nodes after the leg nearest to it on its floor.
     */
    public List<SAILS.GeoNode> getCurrentAllPathNodes() {
        if (route == null) {
            return null;
        }
        SAILS sails = mapView.sails;
        List<SAILS.GeoNode> nodes = new ArrayList<>(route);
        if (startRegion != MY_LOCATION || !sails.hasPosition) {
            return nodes;
        }
        int floor = sails.getFloorNumber();
        int next = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < route.size(); i++) {
            SAILS.GeoNode a = route.get(i);
            SAILS.GeoNode b = route.get(i + 1);
            if (a.floornumber == floor && b.floornumber == floor) {
                // Squared distance to the leg in a local plane (degrees, longitude scaled).
                double k = Math.cos(Math.toRadians(sails.latitude));
                double ax = (a.longitude - sails.longitude) * k, ay = a.latitude - sails.latitude;
                double dx = (b.longitude - a.longitude) * k, dy = b.latitude - a.latitude;
                double len = dx * dx + dy * dy;
                double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len));
                double d = (ax + t * dx) * (ax + t * dx) + (ay + t * dy) * (ay + t * dy);
                if (d < best) {
                    best = d;
                    next = i + 1;
                }
            }
        }
        if (next < 0) {
            return nodes;
        }
        nodes = new ArrayList<>(route.subList(next, route.size()));
        nodes.add(0, SAILS.node(sails.longitude, sails.latitude, sails.floor));
        return nodes;
    }

    /** Route points on the floor the map shows; empty without a route. */
    public List<GeoPoint> getCurrentFloorRoutingPathNodes() {
        List<GeoPoint> points = new ArrayList<>();
        if (route != null) {
            String floor = mapView.getCurrentBrowseFloorName();
            for (SAILS.GeoNode node : route) {
                if (node.floorname.equals(floor)) {
                    points.add(new GeoPoint(node.latitude, node.longitude));
                }
            }
        }
        return points;
    }
}
