package com.quarovia.location.ipsmap.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts between dp, sp and pixels with the screen's display metrics.
 */
public class DensityUtils {

    /** dp to pixels, rounded: a 1080 px screen at density 3 gives dp2px(240) = 720. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    /** sp to pixels with the scaled (font) density. */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** The screen's density in dpi (240 is hdpi). */
    public static int getDensity(Context context) {
        return metrics(context).densityDpi;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
