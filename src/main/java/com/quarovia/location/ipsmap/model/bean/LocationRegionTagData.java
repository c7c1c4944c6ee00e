package com.quarovia.location.ipsmap.model.bean;

/**
 * A recommended place shown as a tag on the search screen. Picking it returns it to the map as a
 * LocationRegionData (it is parceled through the parent's CREATOR).
 */
public class LocationRegionTagData extends LocationRegionData {

    public LocationRegionTagData() {
    }

    /** Note the order: longitude before latitude. */
    public LocationRegionTagData(String name, String floorName, double longitude, double latitude) {
        super(name, floorName, longitude, latitude);
    }
}
