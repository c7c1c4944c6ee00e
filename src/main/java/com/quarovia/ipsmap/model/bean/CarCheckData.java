package com.quarovia.ipsmap.model.bean;

import java.util.Date;

/**
 * The saved parking record of one project, kept as Gson JSON in the preferences. A new record has
 * neither a stop nor a finish, which shows the "stop car" button. The times are kept as epoch
 * milliseconds so the JSON does not depend on the locale's date format.
 */
public class CarCheckData {

    private String project;
    private String regionName;
    /** SAILS floor name. */
    private String floor;
    /** The car was found and the record closed. */
    private boolean finish;
    /** A parking position is recorded. */
    private boolean hasStop;
    private long createAt;
    private long updatedAt;
    /** 0 means no position. */
    private double latitude;
    private double longitude;

    public void setProject(String project) {
        this.project = project;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public boolean getFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isHasStop() {
        return hasStop;
    }

    public void setHasStop(boolean hasStop) {
        this.hasStop = hasStop;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt.getTime();
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt);
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt.getTime();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Forgets the record in memory, so the screen offers "stop car" again.
     */
    public void clear() {
        project = null;
        regionName = null;
        floor = null;
        finish = false;
        hasStop = false;
        createAt = 0;
        updatedAt = 0;
        latitude = 0;
        longitude = 0;
    }
}
