package com.fennera.sdk;

/**
 * The SDK's switches and the enums of its public API. Preference keys are written as literal
 * "Key.XXX" strings where they are used.
 */
public class Key {

    /** true: the ad response goes through MediationManager's adapters; false: it is cached as is. */
    public static boolean isMediation = false;

    /**
     * These enums are public API. Renaming or reordering constants changes the name() and
     * ordinal() that apps see.
     */
    public enum INTERSTITIAL_TYPE {
        FULL, SMALL, SHORTCUT
    }

    public enum ENDING_TYPE {
        FULL, SHORTCUT
    }

    public enum INTERSTITIAL_KEYCODE {
        ADCLICK, CLOSE
    }

    public enum ENDING_KEYCODE {
        ADCLICK, CLOSE, CANCEL, BACKKEY_CLOSE
    }
}
