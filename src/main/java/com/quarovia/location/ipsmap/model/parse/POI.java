package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * A place that a link can name as navigation target (keys name, floorName, location; plus a
 * "project" pointer).
 */
@ParseClassName("POI")
public class POI extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public String getFloorName() {
        return getString("floorName");
    }

    /** 0 when the place has no location. */
    public double getLongitude() {
        ParseGeoPoint location = getParseGeoPoint("location");
        return location == null ? 0 : location.getLongitude();
    }

    /** 0 when the place has no location. */
    public double getLatitude() {
        ParseGeoPoint location = getParseGeoPoint("location");
        return location == null ? 0 : location.getLatitude();
    }
}
