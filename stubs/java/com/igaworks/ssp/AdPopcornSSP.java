/*
 * Stand-in for the IGAWorks AdPopcorn SSP ad SDK (not served by any registry): a plain replacement, no
 * network. The SDK's global state: initialised or not (the user id is taken and not kept).
 */
package com.igaworks.ssp;

import android.content.Context;

public class AdPopcornSSP {

    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setUserId(Context context, String id) {
    }

    public static void destroy() {
        initialized = false;
    }
}
