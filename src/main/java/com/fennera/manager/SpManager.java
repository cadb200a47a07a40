/*
 * Static getters and setters over one private preferences file. Each read has a fixed default, and
 * each write uses apply(), so a later read in the same process sees the new value at once while
 * the disk write finishes in the background.
 */
package com.fennera.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's preferences. Unset values read as "", 0 and false; the dim amount as -1. */
public class SpManager {
    private static final String PREFS = "fennera_sdk";
    private static final String DIM_AMOUNT = "Key.DIM_AMOUNT";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** The dim amount behind the dialogs; negative when none is set. */
    public static float getFloat(Context context) {
        // The -1 default lets callers tell an unset amount from a real 0.
        return prefs(context).getFloat(DIM_AMOUNT, -1f);
    }
}
