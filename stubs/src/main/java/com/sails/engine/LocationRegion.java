package com.sails.engine;

/**
 * Stands in for the indoor map engine's region: a named place on a floor (shop, lift, parking
 * area) or a building outline. A region contains a point inside its bounds when it has bounds,
 * otherwise within {@code radius} metres of its centre.
 */
public class LocationRegion {
    public static int FONT_LANGUAGE = 0;

    public String label;
    /** null for an ordinary place; "parking", "transfer" (floor change), "freedom", ... */
    public String type;
    /** For transfers: "stair", "elevator" or "escalator". */
    public String subtype;
    /** Facility id, 0 for none. */
    public int self;
    /** Route length in metres, set by {@link SAILS#sortLocationRegionsByPathLength}. */
    public double updatedLength;

    double longitude;
    double latitude;
    String floorName;
    double radius = 3;
    /** lngMin, latMin, lngMax, latMax, or null. */
    double[] bounds;
    /** Transfers with the same link on different floors are connected. */
    String link;

    public LocationRegion(String name, double longitude, double latitude, String floorName, SAILS sails) {
        this.label = name;
        this.longitude = longitude;
        this.latitude = latitude;
        this.floorName = floorName;
    }

    public String getName() {
        return label;
    }

    public String getFloorName() {
        return floorName;
    }

    public int getFloorNumber() {
        return SAILS.floorNumber(floorName);
    }

    public String getFloorDescription() {
        return floorName + "F";
    }

    public double getCenterLatitude() {
        return latitude;
    }

    public double getCenterLongitude() {
        return longitude;
    }

    boolean contains(double lng, double lat) {
        if (bounds != null) {
            return lng >= bounds[0] && lat >= bounds[1] && lng <= bounds[2] && lat <= bounds[3];
        }
        return SAILS.distance(longitude, latitude, lng, lat) <= radius;
    }
}
