/*
 * Shows short or long toasts from a string or a string resource, from any thread. Each public
 * method first resolves its text. show then reads IpsLocationSDK.context again and posts the toast
 * to the main looper.
 */
package com.quarovia.location.ipsmap.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quarovia.location.ipsmap.IpsLocationSDK;

/**
 * Toasts on the main thread with the application context. Does nothing before the SDK has a
 * context, or for a null text.
 */
public class T {

    /**
     * This handler is bound to the main looper, so every posted toast runs on the UI thread,
     * whichever thread called show.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showShort(int resId) {
        show(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        show(text(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static String text(int resId) {
        Context context = IpsLocationSDK.context;
        // Without a context this returns null, and show drops a null text, so a resource id shown
        // before init displays nothing.
        return context == null ? null : context.getString(resId);
    }

    private static void show(String text, int duration) {
        Context context = IpsLocationSDK.context;
        if (context == null || text == null) {
            return;
        }
        // The lambda captures context and text, so the toast appears after the main thread
        // finishes its current work, not during this call.
        HANDLER.post(() -> Toast.makeText(context, text, duration).show());
    }
}
