package com.quarovia.location.ipsmap.model.bean;

import com.sails.engine.SAILS;

import java.util.ArrayList;

/**
 * Process-wide cache of the searchable regions, filled by the map screen (on a worker thread)
 * and read by the search screen, and of the map screen's engine, for its floor descriptions.
 */
public class DataHolder {

    private static final DataHolder INSTANCE = new DataHolder();

    private volatile ArrayList<LocationRegionData> locationRegions;
    private volatile SAILS sails;

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public void setLocationRegions(ArrayList<LocationRegionData> locationRegions) {
        this.locationRegions = locationRegions;
    }

    /** The list that was set, or null before it is loaded and after it is cleared. */
    public ArrayList<LocationRegionData> getLocationRegions() {
        return locationRegions;
    }

    public void clearLocationRegions() {
        locationRegions = null;
    }

    public void setSails(SAILS sails) {
        this.sails = sails;
    }

    /** The open map screen's engine, or null when none is open. */
    public SAILS getSails() {
        return sails;
    }
}
