package com.quarovia.location.ipsmap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The module's local storage: search history, the parked-car record of each project and the
 * guide flag.
 */
public class SpUtils {

    private static final String FILE = "ipsmap_location";
    private static final String SEARCH_HISTORY = "search_history";
    private static final String CAR_CHECK = "car_check_";
    private static final String GUIDE_WHITE_LIST = "guide_white_list";

    static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Stores the car record (JSON, or "" to clear it) of one project. */
    public static void setCarCheckDatas(Context context, String json, String projectId) {
        sp(context).edit().putString(CAR_CHECK + projectId, json).apply();
    }

    /** The car record of the project, or "" when none is stored. */
    public static String getCarCheckDatas(Context context, String projectId) {
        return sp(context).getString(CAR_CHECK + projectId, "");
    }

    /**
     * Stores the search history: a JSON array of strings, or a List's toString() ("[a, b]"),
     * which is what the history screen writes.
     */
    public static void setSearchHistory(Context context, String history) {
        sp(context).edit().putString(SEARCH_HISTORY, history).apply();
    }

    /**
     * The search history as a JSON array of strings, or "" when none is stored. A List's
     * toString() form is split on ", " and every entry kept as text ("007" stays "007").
     */
    public static String getSearchHistoryJson(Context context) {
        String history = sp(context).getString(SEARCH_HISTORY, "");
        if (history.length() < 2) {
            return "";
        }
        if (history.startsWith("[\"")) {
            try {
                new JSONArray(history);
                return history;
            } catch (JSONException e) {
                // not JSON after all: read it as a List's toString()
            }
        }
        JSONArray array = new JSONArray();
        String body = history.substring(1, history.length() - 1);
        if (!body.isEmpty()) {
            for (String entry : body.split(", ", -1)) {
                array.put(entry);
            }
        }
        return array.toString();
    }

    public static void clearSearchHistory(Context context) {
        sp(context).edit().remove(SEARCH_HISTORY).apply();
    }

    /** The guide flag; 0 unless set. */
    public static int getGuideWhiteList(Context context) {
        return sp(context).getInt(GUIDE_WHITE_LIST, 0);
    }
}
