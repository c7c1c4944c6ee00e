package com.quarovia.location.ipsmap.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Parses a recorded signal file (a JSON array) into the list the signal player loads: one element
 * per record, in file order. Malformed text leaves the list as it was.
 */
public class JsonToArrayListUtils {

    private final String json;
    private final ArrayList list;

    public JsonToArrayListUtils(String json, ArrayList list) {
        this.json = json;
        this.list = list;
    }

    @SuppressWarnings("unchecked")
    public ArrayList invoke() {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i));
            }
        } catch (JSONException | NullPointerException e) {
            L.e("JsonToArrayListUtils", e.getMessage());
        }
        return list;
    }
}
