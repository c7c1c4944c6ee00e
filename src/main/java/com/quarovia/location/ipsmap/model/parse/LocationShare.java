package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * One device's membership of a location-share group: where it is and under which name. Also
 * written: "project" (pointer), "owner" and "isQuit".
 */
@ParseClassName("LocationShare")
public class LocationShare extends ParseObject {

    /** "" when the row has none. */
    public String getDeviceId() {
        String deviceId = getString("deviceId");
        return deviceId == null ? "" : deviceId;
    }

    public String getUserName() {
        return getString("userName");
    }

    public ParseGeoPoint getLocation() {
        return getParseGeoPoint("location");
    }

    public String getFloor() {
        return getString("floor");
    }

    /** The group's 4-character code. */
    public String getGroupId() {
        return getString("groupId");
    }
}
