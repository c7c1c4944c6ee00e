/*
 * Typed getters over Parse records stored under the class name "CarCheck2". Each getter reads one
 * field from the object's fetched data by key, and the static strings spell out the same key
 * names.
 */
package com.quarovia.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("CarCheck2")
public class CarCheck extends ParseObject {
    public static String location = "location";
    public static String floor = "floor";
    public static String deviceId = "deviceId";
    public static String isFinish = "isFinish";
    public static String regionName = "regionName";
    public static String project = "project";
    public static String updatedAt = "updatedAt";
    public CarCheck() {
    }

    public String getFloor(){
        return getString("floor");
    }
    public String getDeviceId(){
        return getString("deviceId");
    }
    public ParseGeoPoint getLocation(){
        return getParseGeoPoint("location");
    }
    /**
     * Returns the timestamp that ParseObject keeps itself rather than a custom field, under a name
     * distinct from the inherited getUpdatedAt it calls.
     */
    public Date getUpdatedAt2(){
        return getUpdatedAt();
    }

    public ParseObject getProject(){
        return getParseObject("project");
    }
    public boolean getFinish(){
        return getBoolean("isFinish");
    }

    public String getRegionName(){
        return getString("regionName");
    }

}
