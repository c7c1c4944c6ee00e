package com.quarovia.location.ipsmap.model.bean;

/**
 * Picture of a floor-change point (elevator, escalator, stairs), keyed by the engine's id of
 * that point.
 */
public class PhotoData {

    private final int selfId;
    private final String url;

    public PhotoData(int selfId, String url) {
        this.selfId = selfId;
        this.url = url;
    }

    public int getSelfId() {
        return selfId;
    }

    public String getUrl() {
        return url;
    }
}
