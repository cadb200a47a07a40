/*
 * Stand-in for com.bz.simplesdk's AdViewDomestic (not served by any registry): a plain replacement that
 * lets the splash screen run. run(Activity) shows nothing and only logs that it was called; no network.
 */
package com.bz.simplesdk.adviewdomestic;

import android.app.Activity;
import android.util.Log;

public class AdViewDomestic {

    public static void run(Activity activity) {
        Log.d("AdViewDomestic", "stand-in run: " + activity.getClass().getSimpleName());
    }
}
