/*
 * Stand-in for the IGAWorks AdPopcorn SSP ad SDK (not served by any registry): a plain replacement, no
 * network. The SDK's global state: initialised or not, and the user id.
 */
package com.igaworks.ssp;

import android.content.Context;

public class AdPopcornSSP {

    private static boolean initialized;
    private static String userId;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void destroy() {
        initialized = false;
        userId = null;
    }
}
