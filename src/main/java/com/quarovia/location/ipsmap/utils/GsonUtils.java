/*
 * Turns JSON text into an object of the given class through one Gson instance that every caller
 * shares.
 */
package com.quarovia.location.ipsmap.utils;

import com.google.gson.Gson;

/**
 * One shared Gson instance.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
