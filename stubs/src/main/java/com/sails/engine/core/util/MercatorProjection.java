package com.sails.engine.core.util;

/**
 * Stands in for the indoor map engine's Web-Mercator helper: pixel coordinates of a point on a
 * world map of 256 * 2^zoom pixels, y growing southward.
 */
public class MercatorProjection {

    public static double longitudeToPixelX(double longitude, double zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    public static double latitudeToPixelY(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }
}
