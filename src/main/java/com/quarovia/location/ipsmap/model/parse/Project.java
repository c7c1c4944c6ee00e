package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A map project: one building with its engine keys, view settings and feature switches.
 */
@ParseClassName("MappingProject")
public class Project extends ParseObject {

    public String getName() {
        return getString("name");
    }

    /** The engine's building id; "" when missing. */
    public String getBuildingId() {
        return text("buildingId");
    }

    /** The engine's token; "" when missing. */
    public String getToken() {
        return text("token");
    }

    /** Background of the building's title bar; null when the project has none. */
    public String getBuildingIdBg() {
        return getString("buildingIdBg");
    }

    /** The floor loaded first. */
    public String getFloorName() {
        return getString("floorName");
    }

    public int getZoom() {
        return getInt("zoom");
    }

    public int getNavigationZoom() {
        return getInt("navigationZoom");
    }

    public double getAngle() {
        return getDouble("angle");
    }

    /** The floor the engine uses for outdoor (GPS) positions; "" when missing. */
    public String getGpsFloorlayer() {
        Object layer = get("gpsFloorlayer");
        return layer == null ? "" : layer.toString();
    }

    public int getInToOut() {
        return getInt("inToOut");
    }

    public int getOutToIn() {
        return getInt("outToIn");
    }

    public int getPowerThreshold() {
        return getInt("powerThreshold");
    }

    public double getGpsoffsetLat() {
        return getDouble("gpsoffsetLat");
    }

    public double getGpsoffsetLon() {
        return getDouble("gpsoffsetLon");
    }

    /** The map centre; null when unset. */
    public ParseGeoPoint getCenterPoint() {
        return getParseGeoPoint("centerPoint");
    }

    /** Floor numbers (Integer) where the escalator is offered first; null when unset. */
    public JSONArray getEscalatorFirst() {
        return getJSONArray("escalatorFirst");
    }

    /** {"escalator": boolean, "elevator": boolean}; null when unset. */
    public JSONObject getShowElevatorEscalatorFirst() {
        return getJSONObject("showElevatorEscalatorFirst");
    }

    public boolean isHidePark() {
        return getBoolean("hidePark");
    }

    public boolean isHideCompass() {
        return getBoolean("hideCompass");
    }

    public boolean isHideVoiceBroadcast() {
        return getBoolean("hideVoiceBroadcast");
    }

    public boolean isHideAR() {
        return getBoolean("hideAR");
    }

    public boolean isNoDirection() {
        return getBoolean("noDirection");
    }

    public boolean isWiFi() {
        return getBoolean("isWiFi");
    }

    private String text(String key) {
        String value = getString(key);
        return value == null ? "" : value;
    }
}
