// Stand-in for the speech SDK's parameter store (a plain stand-in for the speech SDK's internals).
package com.iflytek.cloud.thirdparty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Session parameters in insertion order. The text form is "k1=v1,k2=v2"; parse(toString())
 * rebuilds the store while keys hold no ',' or '=' and values no ','.
 */
public class SessionRequest {
    private final LinkedHashMap<String, String> map = new LinkedHashMap<>();

    public synchronized void clear() {
        map.clear();
    }

    /**
     * Merges "k1=v1,k2=v2" into the store: items are cut at their first '=' and trimmed, an
     * empty value removes its key, items without '=' or key are skipped.
     */
    public synchronized void parse(String text) {
        for (String item : text.split(",")) {
            int eq = item.indexOf('=');
            String key = eq < 0 ? "" : item.substring(0, eq).trim();
            if (key.isEmpty())
                continue;
            String value = item.substring(eq + 1).trim();
            if (value.isEmpty())
                map.remove(key);
            else
                map.put(key, value);
        }
    }

    /** @return true when a value was removed. */
    public synchronized boolean remove(String key) {
        return map.remove(key) != null;
    }

    public synchronized void put(String key, String value) {
        map.put(key, value);
    }

    public synchronized String get(String key) {
        return map.get(key);
    }

    public String getParam(String key) {
        return get(key);
    }

    public synchronized SessionRequest copy() {
        SessionRequest r = new SessionRequest();
        r.map.putAll(map);
        return r;
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
