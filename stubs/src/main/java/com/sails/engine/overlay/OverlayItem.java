package com.sails.engine.overlay;

import com.sails.engine.core.model.GeoPoint;

/**
 * Stands in for the indoor map engine's overlay item: something placed at a map point. The
 * stand-in draws nothing.
 */
public abstract class OverlayItem {
    private GeoPoint geoPoint;

    protected OverlayItem(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }
}
