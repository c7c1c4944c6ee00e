package com.sails.engine.overlay;

import android.graphics.drawable.Drawable;

import com.sails.engine.core.model.GeoPoint;

/**
 * Stands in for the indoor map engine's pin marker. Nothing is drawn, so no tap ever hits it.
 */
public class Marker extends OverlayItem {
    private final Drawable drawable;

    public Marker(GeoPoint geoPoint, Drawable drawable) {
        super(geoPoint);
        this.drawable = drawable;
    }

    public static Drawable boundCenter(Drawable drawable) {
        return drawable;
    }

    public static Drawable boundCenterBottom(Drawable drawable) {
        return drawable;
    }

    /** dx, dy: tap offset from the map view's centre. */
    public boolean isInMarker(int dx, int dy) {
        return false;
    }
}
