package com.quarovia.location.ipsmap.utils;

import android.content.Context;

/**
 * Facts about the host app used in share links.
 */
public class Constants {

    /** The host app's label. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
