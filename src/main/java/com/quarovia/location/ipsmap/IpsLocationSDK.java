package com.quarovia.location.ipsmap;

import android.content.Context;

import com.quarovia.location.ipsmap.model.parse.App;

/**
 * State of the location module, filled in when the SDK starts (see com.quarovia.ipsmap.IpsMapSDK).
 */
public class IpsLocationSDK {

    /** The application context; every navigation text and toast is built from it. */
    public static Context context;

    /** The host app's record; null means the SDK was not initialised. */
    public static App app;

    /** When true, projects marked isDebug are listed too. */
    public static boolean debug;

}
