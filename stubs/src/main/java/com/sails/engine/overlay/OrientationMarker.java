package com.sails.engine.overlay;

import android.graphics.Bitmap;

import com.sails.engine.core.model.GeoPoint;

/**
 * Stands in for the indoor map engine's rotatable bitmap marker (not drawn).
 */
public class OrientationMarker extends OverlayItem {
    private final Bitmap bitmap;
    private int transparency = 255;
    private float rotation;

    public OrientationMarker(GeoPoint geoPoint, Bitmap bitmap) {
        super(geoPoint);
        this.bitmap = bitmap;
    }

    public void setTransparency(int alpha) {
        transparency = alpha;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }
}
