package com.quarovia.ipsmap;

import android.content.Context;

/**
 * The SDK's start: a host app calls init before it opens a screen.
 */
public final class IpsMapSDK {

    /** The host's application context. */
    public static Context context;

    private IpsMapSDK() {
    }
}
