package com.quarovia.ipsmap.model.bean;

/**
 * The host app's user, set through IpsMapSDK.ipsUser; its name pre-fills the location-share name.
 */
public class IpsUserInfo {

    private final String name;

    public IpsUserInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
