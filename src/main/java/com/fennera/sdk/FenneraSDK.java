package com.fennera.sdk;

import android.content.Context;

/**
 * The SDK's process singleton: created once by the application
 * (new FenneraSDK(this, mediaCode)); the dialogs wait for it through get(), and the ad requests
 * carry its media code.
 */
public class FenneraSDK {

    private static FenneraSDK instance;

    private final String mMediaCode;

    public FenneraSDK(Context context, String mediaCode) {
        mMediaCode = mediaCode;
        // get() returns null until this runs. A later construction replaces the instance.
        instance = this;
    }

    public static FenneraSDK get(Context context) {
        return instance;
    }

    public String getMediaCode() {
        return mMediaCode;
    }
}
