package com.quarovia.location.ipsmap.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.quarovia.location.R;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.sails.engine.SAILS;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Device identity, group codes, floor labels, time texts and the clipboard.
 */
public class IpsUtils {

    private static final String DEVICE_ID = "device_id";
    /** Assumed walking speed in metres per second. */
    private static final double WALK_SPEED = 1.2;
    private static final Random RANDOM = new SecureRandom();

    /**
     * The floor's label (e.g. "B1" for "-1") from the engine's floor table; "" when the engine,
     * the floor or its label is missing.
     */
    public static String getFloorDescription(SAILS sails, String floorName) {
        if (sails == null || floorName == null) {
            return "";
        }
        List<String> names = sails.getFloorNameList();
        List<String> descs = sails.getFloorDescList();
        int index = names == null ? -1 : names.indexOf(floorName);
        if (index < 0 || descs == null || index >= descs.size() || descs.get(index) == null) {
            return "";
        }
        return descs.get(index);
    }

    /**
     * This device's id in location-share groups: made once and kept in the module's storage, so
     * it is the same on every launch.
     */
    public static synchronized String getDeviceID() {
        SharedPreferences sp = SpUtils.sp(IpsLocationSDK.context);
        String id = sp.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(DEVICE_ID, id).commit();
        }
        return id;
    }

    /** A random 4-digit group code, "0000" to "9999". */
    public static String getRandomGroupId() {
        return String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }

    /** Walking time for a distance in metres, in whole minutes rounded up, at least 1. */
    public static String getDistanceTime(int meters) {
        int minutes = (int) Math.ceil(meters / WALK_SPEED / 60);
        return IpsLocationSDK.context.getString(R.string.ipsmap_loc_minutes, Math.max(1, minutes));
    }

    /** Elapsed seconds as text: "45秒", "2分5秒", "1小时3分". */
    public static String getTimeStr(int seconds) {
        Context context = IpsLocationSDK.context;
        if (seconds < 60) {
            return context.getString(R.string.ipsmap_loc_seconds, seconds);
        }
        if (seconds < 3600) {
            return context.getString(R.string.ipsmap_loc_min_sec, seconds / 60, seconds % 60);
        }
        return context.getString(R.string.ipsmap_loc_hour_min, seconds / 3600, seconds % 3600 / 60);
    }

    public static void copyToClipboard(Context context, String text) {
        clipboard(context).setPrimaryClip(ClipData.newPlainText("ipsmap", text));
    }

    /** Removes the copied share text so it is not taken up again. */
    public static void clearClipboard(Context context) {
        ClipboardManager clipboard = clipboard(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.clearPrimaryClip();
        } else {
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    private static ClipboardManager clipboard(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
