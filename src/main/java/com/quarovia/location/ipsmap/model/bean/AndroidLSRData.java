package com.quarovia.location.ipsmap.model.bean;

import com.parse.ParseFile;

/**
 * A recorded location-signal file that the debug player can replay.
 */
public class AndroidLSRData {

    private final String name;
    private final ParseFile myFile;

    public AndroidLSRData(String name, ParseFile myFile) {
        this.name = name;
        this.myFile = myFile;
    }

    public String getName() {
        return name;
    }

    public ParseFile getMyFile() {
        return myFile;
    }
}
