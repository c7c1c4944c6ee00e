package com.sails.engine;

import android.graphics.drawable.Drawable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the indoor map engine's region pin manager: keeps the pins, draws nothing.
 */
public class MarkerManager {
    private final Map<LocationRegion, Drawable> markers = new LinkedHashMap<>();

    public void setLocationRegionMarker(LocationRegion region, Drawable drawable) {
        markers.put(region, drawable);
    }

    public void clear() {
        markers.clear();
    }
}
