package com.quarovia.ipsmap.service;

import com.sails.engine.SAILS;

import java.util.ArrayList;
import java.util.List;

/**
 * One navigation entry on the route (turn, floor change or destination) with its prompt texts,
 * and the voice points that remember which prompts were already spoken for it.
 */
public class NavigationData {
    /** Voice point indexes; each entry holds one voice point per index. */
    public static final int INDEX_STRAIGHT = 0;
    public static final int INDEX_STRAIGHT1 = 1;
    public static final int INDEX_STRAIGHT2 = 2;
    public static final int INDEX_STRAIGHT3 = 3;
    public static final int INDEX_STRAIGHT4 = 4;
    public static final int INDEX_STRAIGHT5 = 5;
    public static final int INDEX_SWERVE_FRONT = 6;
    public static final int INDEX_SWERVE = 7;
    public static final int INDEX_UPDOWN = 8;
    public static final int INDEX_TURN_ROUND = 9;
    public static final int INDEX_NEAR_DESTINATION = 10;
    public static final int INDEX_NEXT_FLOOR = 11;

    public static final int STATUS_OFF = 0;
    public static final int STATUS_READY = 1;
    public static final int STATUS_PLAYED = 2;
    public static final int STATUS_FAILED = 3;

    /**
     * Where a prompt is spoken: metres from the next entry, with the window below (floorOffset)
     * and above (ceilOffset) the milestone.
     */
    public static class VoicePoint {
        private final double milestone;
        private final double floorOffset;
        private final double ceilOffset;
        private int playStatus = STATUS_OFF;

        public VoicePoint(double milestone, double floorOffset, double ceilOffset) {
            this.milestone = milestone;
            this.floorOffset = floorOffset;
            this.ceilOffset = ceilOffset;
        }

        public double getMilestone() {
            return milestone;
        }

        public double getFloorOffset() {
            return floorOffset;
        }

        public double getCeilOffset() {
            return ceilOffset;
        }

        public int getPlayStatus() {
            return playStatus;
        }

        public void setPlayStatus(int playStatus) {
            this.playStatus = playStatus;
        }
    }

    private SAILS.GeoNode geoNode;
    private int naviDirection;
    private String navigationText;
    private String navigationVoiceText;
    private String preFloor;
    private String toFloor;
    private int self;
    private String subtype;
    private int changeFloorMode;
    private boolean forcePlay;
    private int voicePointIndex = INDEX_STRAIGHT;
    private List<VoicePoint> voicePoints = new ArrayList<>();

    /** Every entry starts with its own voice points, one per index, in index order. */
    public NavigationData() {
        voicePoints.add(new VoicePoint(5, 0, 0));     // STRAIGHT
        voicePoints.add(new VoicePoint(30, 0, 0));    // STRAIGHT1
        voicePoints.add(new VoicePoint(50, 0, 0));    // STRAIGHT2
        voicePoints.add(new VoicePoint(80, 0, 0));    // STRAIGHT3
        voicePoints.add(new VoicePoint(120, 0, 0));   // STRAIGHT4
        voicePoints.add(new VoicePoint(200, 0, 0));   // STRAIGHT5
        voicePoints.add(new VoicePoint(15, 3, 3));    // SWERVE_FRONT
        voicePoints.add(new VoicePoint(5, 2, 2));     // SWERVE
        voicePoints.add(new VoicePoint(20, 0, 5));    // UPDOWN
        voicePoints.add(new VoicePoint(5, 0, 5));     // TURN_ROUND
        voicePoints.add(new VoicePoint(20, 0, 1));    // NEAR_DESTINATION
        voicePoints.add(new VoicePoint(10, 0, 0));    // NEXT_FLOOR
    }

    public SAILS.GeoNode getGeoNode() {
        return geoNode;
    }

    public void setGeoNode(SAILS.GeoNode geoNode) {
        this.geoNode = geoNode;
    }

    /**
     * 0 straight, 1 left, 2 right, 3 front-left, 4 front-right, 5 destination, 6 upstairs,
     * 7 downstairs, 8/9 double turns, 10 near destination.
     */
    public int getNaviDirection() {
        return naviDirection;
    }

    public void setNaviDirection(int naviDirection) {
        this.naviDirection = naviDirection;
    }

    public String getNavigationText() {
        return navigationText;
    }

    public void setNavigationText(String navigationText) {
        this.navigationText = navigationText;
    }

    public String getNavigationVoiceText() {
        return navigationVoiceText;
    }

    public void setNavigationVoiceText(String navigationVoiceText) {
        this.navigationVoiceText = navigationVoiceText;
    }

    /** Floor name left to reach this entry; set only on the first entry of a new floor. */
    public String getPreFloor() {
        return preFloor;
    }

    public void setPreFloor(String preFloor) {
        this.preFloor = preFloor;
    }

    /** Floor number (as text) a floor-change entry leads to. */
    public String getToFloor() {
        return toFloor;
    }

    public void setToFloor(String toFloor) {
        this.toFloor = toFloor;
    }

    public int getSelf() {
        return self;
    }

    public void setSelf(int self) {
        this.self = self;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    /** 1 stair, 2 elevator, 3 escalator. */
    public void setChangeFloorMode(int changeFloorMode) {
        this.changeFloorMode = changeFloorMode;
    }

    public boolean isForcePlay() {
        return forcePlay;
    }

    public void setForcePlay(boolean forcePlay) {
        this.forcePlay = forcePlay;
    }

    public int getVoicePointIndex() {
        return voicePointIndex;
    }

    public void setVoicePointIndex(int voicePointIndex) {
        this.voicePointIndex = voicePointIndex;
    }

    public List<VoicePoint> getVoicePoints() {
        return voicePoints;
    }

    public void setVoicePoints(List<VoicePoint> voicePoints) {
        this.voicePoints = voicePoints;
    }

    @Override
    public String toString() {
        return "NavigationData{direction=" + naviDirection + ", text=" + navigationText + ", voice=" + navigationVoiceText
                + ", toFloor=" + toFloor + ", preFloor=" + preFloor + ", voicePointIndex=" + voicePointIndex
                + ", forcePlay=" + forcePlay + "}";
    }
}
