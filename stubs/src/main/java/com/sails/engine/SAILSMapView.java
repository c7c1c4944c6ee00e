/*
 * Keeps the view state in plain fields and applies each animation-named setter at once. The zoom,
 * rotation and mode setters call their listener straight away, while the centre setters call none.
 * Mode is a bit set: isCenterLock tests the LOCATION_CENTER_LOCK bit, and a drag clears both that
 * bit and FOLLOW_PHONE_HEADING. A move counts as a drag once the finger is 10 density-scaled
 * pixels from the down point. Turning a view pixel back into latitude and longitude inverts the
 * Mercator pixel formulas around the set centre, or around the engine's centre when none is set.
 */
package com.sails.engine;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.core.util.MercatorProjection;
import com.sails.engine.overlay.ListOverlay;
import com.sails.engine.overlay.ScreenDensity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the indoor map engine's map view. It keeps the shown floor, mode, zoom, centre
 * and rotation, and turns a tap into the click listeners (map click, else the regions under the
 * tap on the shown floor, else "nothing"); a tap is placed with the centre in the middle of the
 * view, north up, at 256 * 2^zoom pixels per world. A drag moves the centre with the finger,
 * drops the centre lock and heading follow, and reports the move. Nothing is drawn.
 */
public class SAILSMapView extends View {
    public static final int GENERAL = 0;
    public static final int LOCATION_CENTER_LOCK = 1;
    public static final int FOLLOW_PHONE_HEADING = 2;

    public interface OnFloorChangedListener {
        void onFloorChangedBefore(String floorName);

        void onFloorChangedAfter(String floorName);
    }

    public interface OnMapClickListener {
        /** x, y: view pixels of the tap. True when consumed. */
        boolean onClick(int x, int y);
    }

    public interface OnRegionClickListener {
        void onRegionClick(List<LocationRegion> regions);
    }

    public interface OnClickNothingListener {
        void onClickNothing();
    }

    public interface OnZoomChangedListener {
        void onZoomChanged(float zoom);
    }

    public interface OnModeChangedListener {
        void onModeChanged(int mode);
    }

    public interface OnMoveListener {
        void onMove(float moveX, float moveY);
    }

    public interface ViewChangedCallback {
        void onViewChanged();
    }

    public static class MapViewPosition {
        private float zoomLevel = 19f;
        private GeoPoint center;

        public float getZoomLevel() {
            return zoomLevel;
        }

        public void setZoomLevel(float zoomLevel) {
            this.zoomLevel = zoomLevel;
        }

        public GeoPoint getCenter() {
            return center;
        }

        public void setCenter(GeoPoint center) {
            this.center = center;
        }
    }

    SAILS sails;
    private int mode = GENERAL;
    private String browseFloor;
    private float rotationAngle;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private final MapViewPosition position = new MapViewPosition();
    private final PathRoutingManager routingManager = new PathRoutingManager(this);
    private final MarkerManager markerManager = new MarkerManager();
    private final List<ListOverlay> dynamicOverlays = new ArrayList<>();
    private OnFloorChangedListener floorChangedListener;
    private OnMapClickListener mapClickListener;
    private OnRegionClickListener regionClickListener;
    private OnClickNothingListener clickNothingListener;
    private OnZoomChangedListener zoomChangedListener;
    private OnModeChangedListener modeChangedListener;
    private ViewChangedCallback viewChangedCallback;
    private OnMoveListener moveListener;

    public SAILSMapView(Context context) {
        super(context);
        ScreenDensity.density = context.getResources().getDisplayMetrics().density;
    }

    public void setSAILSEngine(SAILS sails) {
        this.sails = sails;
    }

    public void setOutsourcingPath(String path) {
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            if (modeChangedListener != null) {
                modeChangedListener.onModeChanged(mode);
            }
        }
    }

    public int getMode() {
        return mode;
    }

    public boolean isCenterLock() {
        return (mode & LOCATION_CENTER_LOCK) != 0;
    }

    /** The shown floor; the lowest floor before any loadFloorMap. */
    public String getCurrentBrowseFloorName() {
        if (browseFloor == null) {
            List<String> floors = sails.getFloorNameList();
            return floors.isEmpty() ? "" : floors.get(0);
        }
        return browseFloor;
    }

    /** Shows the floor now; the floor listener runs when it changes. */
    public void loadFloorMap(String floorName) {
        if (floorName.equals(browseFloor)) {
            return;
        }
        if (floorChangedListener != null) {
            floorChangedListener.onFloorChangedBefore(floorName);
        }
        browseFloor = floorName;
        if (floorChangedListener != null) {
            floorChangedListener.onFloorChangedAfter(floorName);
        }
        invalidate();
    }

    /** Shows the floor of the fix, if there is one. */
    public void loadCurrentLocationFloorMap() {
        if (!sails.getFloor().isEmpty()) {
            loadFloorMap(sails.getFloor());
        }
    }

    public boolean isInMap(GeoPoint point) {
        return sails.inMap(point.longitude, point.latitude);
    }

    public MapViewPosition getMapViewPosition() {
        return position;
    }

    public void setAnimationToZoom(float zoom) {
        position.setZoomLevel(zoom);
        if (zoomChangedListener != null) {
            zoomChangedListener.onZoomChanged(zoom);
        }
    }

    public void zoomIn() {
        setAnimationToZoom(position.getZoomLevel() + 1);
    }

    public void zoomOut() {
        setAnimationToZoom(position.getZoomLevel() - 1);
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        if (viewChangedCallback != null) {
            viewChangedCallback.onViewChanged();
        }
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setAnimatingToRotationAngle(float angle) {
        setRotationAngle(angle);
    }

    public void setAnimationMoveMapTo(GeoPoint point) {
        position.setCenter(point);
    }

    /** Centres the map on the points' bounding box. */
    public void autoSetMapZoomAndView(List<GeoPoint> points, int padding) {
        if (points.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (GeoPoint p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        position.setCenter(new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2));
    }

    public void setNavigationModeYOffsetHeightRatio(double ratio) {
    }

    public void setLocationMarker(int resource, int resourceNoHeading, Object extra, int size) {
    }

    public void setLocatorMarkerVisible(boolean visible) {
    }

    public PathRoutingManager getRoutingManager() {
        return routingManager;
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public List<ListOverlay> getDynamicOverlays() {
        return dynamicOverlays;
    }

    public void setOnFloorChangedListener(OnFloorChangedListener listener) {
        floorChangedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnRegionClickListener(OnRegionClickListener listener) {
        regionClickListener = listener;
    }

    public void setOnClickNothingListener(OnClickNothingListener listener) {
        clickNothingListener = listener;
    }

    public void setOnZoomChangedListener(OnZoomChangedListener listener) {
        zoomChangedListener = listener;
    }

    public void setOnModeChangedListener(OnModeChangedListener listener) {
        modeChangedListener = listener;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }

    public void setViewChangedCallback(ViewChangedCallback callback) {
        viewChangedCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = x;
            downY = lastY = y;
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE
                && (dragging || Math.hypot(x - downX, y - downY) >= 10 * ScreenDensity.density)) {
            dragging = true;
            GeoPoint centre = toGeoPoint(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
            if (centre != null) {
                position.setCenter(centre);
            }
            setMode(mode & ~(LOCATION_CENTER_LOCK | FOLLOW_PHONE_HEADING));
            if (moveListener != null) {
                moveListener.onMove(x - lastX, y - lastY);
            }
            lastX = x;
            lastY = y;
        } else if (event.getAction() == MotionEvent.ACTION_UP && !dragging) {
            tap((int) x, (int) y);
        }
        return true;
    }

    /** The point under view pixel (x, y), or null before anything is shown. */
    private GeoPoint toGeoPoint(float x, float y) {
        GeoPoint c = position.getCenter() != null ? position.getCenter() : sails.centre();
        if (c == null) {
            return null;
        }
        double zoom = position.getZoomLevel();
        double world = 256 * Math.pow(2, zoom);
        double px = MercatorProjection.longitudeToPixelX(c.longitude, zoom) + x - getWidth() / 2.0;
        double py = MercatorProjection.latitudeToPixelY(c.latitude, zoom) + y - getHeight() / 2.0;
        return new GeoPoint(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world)))), px / world * 360 - 180);
    }

    private void tap(int x, int y) {
        if (mapClickListener != null && mapClickListener.onClick(x, y)) {
            return;
        }
        GeoPoint point = toGeoPoint(x, y);
        if (point == null) {
            return;
        }
        List<LocationRegion> regions = new ArrayList<>();
        for (LocationRegion r : sails.getLocationRegionList(getCurrentBrowseFloorName())) {
            if (r.contains(point.longitude, point.latitude)) {
                regions.add(r);
            }
        }
        if (!regions.isEmpty() && regionClickListener != null) {
            regionClickListener.onRegionClick(regions);
        } else if (regions.isEmpty() && clickNothingListener != null) {
            clickNothingListener.onClickNothing();
        }
    }
}
