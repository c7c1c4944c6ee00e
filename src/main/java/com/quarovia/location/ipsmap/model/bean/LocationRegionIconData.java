package com.quarovia.location.ipsmap.model.bean;

import java.io.Serializable;

/**
 * A genre of places (e.g. food, toilets) shown as an icon on the search screen. A region belongs
 * to the genre when its type or subtype equals the genre's type.
 */
public class LocationRegionIconData implements Serializable {

    private final String name;
    private final String icon;
    private final String type;

    public LocationRegionIconData(String name, String icon, String type) {
        this.name = name;
        this.icon = icon;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /** Image URL of the icon. */
    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }
}
