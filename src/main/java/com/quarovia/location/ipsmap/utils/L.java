/*
 * Writes error and debug log lines, and logs a null message as the text "null" instead of failing.
 */
package com.quarovia.location.ipsmap.utils;

import android.util.Log;

/**
 * Log wrapper that takes null messages.
 */
public class L {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
