/*
 * Holds one map place's names, type, coordinates, share-member identity, timestamps and display
 * flags behind plain getters and setters. Parcelling runs through writeToParcel and the Parcel
 * constructor, which handle the same seventeen fields in the same order, and CREATOR is what
 * Android calls to rebuild instances. Dates travel as longs, with Long.MIN_VALUE standing for null
 * and readDate turning it back. Java serialization needs no code here because every field is a
 * String, double, boolean or Date.
 */
package com.quarovia.location.ipsmap.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * A place on the map (search result, start, target or a friend sharing a location). Passed
 * between screens as Parcelable or Serializable; both keep every field.
 */
public class LocationRegionData implements Parcelable, Serializable {

    private String name;
    private String buildingName;
    private String floorName;
    private String type;
    private String subtype;
    /** 0 means no position. */
    private double longitude;
    private double latitude;
    /** Identity of a location-share member (the share row's id). */
    private String objectId;
    private String deviceId;
    private Date updatedAt;
    private Date createAt;
    private boolean selected;
    private boolean me;
    /** A friend is online until found otherwise. */
    private boolean active = true;
    private double distanceTemp;
    private boolean first;
    private boolean sameFloor;

    /**
     * Leaves both coordinates at 0, the no-position value, and active at true, so callers fill the
     * rest through setters.
     */
    public LocationRegionData() {
    }

    /** Note the order: longitude before latitude. */
    public LocationRegionData(String name, String floorName, double longitude, double latitude) {
        this.name = name;
        this.floorName = floorName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Delegates to the four-argument constructor, so longitude again comes before latitude in the
     * parameter list.
     */
    public LocationRegionData(String name, String buildingName, String floorName, String type, String subtype,
                              double longitude, double latitude) {
        this(name, floorName, longitude, latitude);
        this.buildingName = buildingName;
        this.type = type;
        this.subtype = subtype;
    }

    /**
     * Reads fields strictly in the order writeToParcel writes them. A field added to one method at
     * a different position than in the other shifts every later read and leaves the rebuilt object
     * with wrong values.
     */
    protected LocationRegionData(Parcel in) {
        name = in.readString();
        buildingName = in.readString();
        floorName = in.readString();
        type = in.readString();
        subtype = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        objectId = in.readString();
        deviceId = in.readString();
        // Each readDate call consumes one long, matching the writeLong calls for updatedAt and
        // createAt in writeToParcel.
        updatedAt = readDate(in);
        createAt = readDate(in);
        // Any nonzero byte reads back as true.
        selected = in.readByte() != 0;
        me = in.readByte() != 0;
        active = in.readByte() != 0;
        distanceTemp = in.readDouble();
        first = in.readByte() != 0;
        sameFloor = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(buildingName);
        dest.writeString(floorName);
        dest.writeString(type);
        dest.writeString(subtype);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(objectId);
        dest.writeString(deviceId);
        // A Parcel long cannot hold null, so a missing date is written as Long.MIN_VALUE. A null
        // updatedAt therefore comes back as null, while a date of 1000 ms is written as 1000 and
        // comes back as new Date(1000).
        dest.writeLong(updatedAt == null ? Long.MIN_VALUE : updatedAt.getTime());
        dest.writeLong(createAt == null ? Long.MIN_VALUE : createAt.getTime());
        // Booleans go out as 1 or 0 bytes, which the Parcel constructor reads back in the same
        // order.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (me ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeDouble(distanceTemp);
        dest.writeByte((byte) (first ? 1 : 0));
        dest.writeByte((byte) (sameFloor ? 1 : 0));
    }

    /**
     * Reads one long and maps the Long.MIN_VALUE marker back to null.
     */
    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * createFromParcel always builds the base class, so a subclass instance sent through this
     * CREATOR arrives as a plain LocationRegionData.
     */
    public static final Creator<LocationRegionData> CREATOR = new Creator<LocationRegionData>() {
        @Override
        public LocationRegionData createFromParcel(Parcel in) {
            return new LocationRegionData(in);
        }

        @Override
        public LocationRegionData[] newArray(int size) {
            // Returns an array of nulls for Android to fill.
            return new LocationRegionData[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    /**
     * True for a freshly built object until setActive(false) is called, and the flag survives
     * parcelling as a byte.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public double getDistanceTemp() {
        return distanceTemp;
    }

    public void setDistanceTemp(double distanceTemp) {
        this.distanceTemp = distanceTemp;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isSameFloor() {
        return sameFloor;
    }

    public void setSameFloor(boolean sameFloor) {
        this.sameFloor = sameFloor;
    }
}
