// Stand-in for the speech SDK's logger (a plain stand-in for the speech SDK's internals).
package com.iflytek.cloud.thirdparty;

import android.util.Log;

public class ao {
    private static final String TAG = "MscSpeechLog";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void a(Throwable tr) {
        Log.e(TAG, "", tr);
    }
}
