package com.sails.engine.core.model;

/**
 * Stands in for the indoor map engine's map point: a latitude/longitude pair (latitude first).
 */
public class GeoPoint {
    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
