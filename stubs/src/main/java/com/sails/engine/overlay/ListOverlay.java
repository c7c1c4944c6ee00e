package com.sails.engine.overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the indoor map engine's overlay group: one live list of items.
 */
public class ListOverlay {
    private final List<OverlayItem> overlayItems = new ArrayList<>();

    public List<OverlayItem> getOverlayItems() {
        return overlayItems;
    }
}
