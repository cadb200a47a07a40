/*
 * Thin wrappers over Log.d, using the fixed tag FenneraSDK or a tag the caller gives.
 */
package com.fennera.manager;

import android.util.Log;

public class LogPrint {
    private static final String TAG = "FenneraSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
