// Stand-in for the speech SDK's native MSC library (a plain stand-in for the speech SDK's internals);
// it loads no native code, a flag tells whether the library counts as loaded.
package com.iflytek.msc;

public class MSC {
    private static volatile boolean loaded = true;

    public static boolean isLoaded() {
        return loaded;
    }

    public static void setLoaded(boolean value) {
        loaded = value;
    }
}
