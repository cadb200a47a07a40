/*
 * Holds the ad-network and analytics identifiers as public static strings; only AD_ADMOB_TEST_KEY
 * is final, so any class can reassign the others at runtime.
 */
package com.galrerel.piggy2048.original.ad;

public class Adparam {
    public static final String AD_ADMOB_TEST_KEY = "ca-app-pub-3940256099942544/6300978111";
    public static String admobID_banner ="YOUR_ADMOB_BANNER_ID";
    public static String admobID_ins = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static String admobID_full = "YOUR_ADMOB_FULL_ID" ;

    public static String cauly_key ="YOUR_CAULY_KEY";

    public static String analytics = "YOUR_ANALYTICS_ID";


    public static String tnk_logic_int = "p2048-int-1";
    public static String tnk_logic_video = "p2048-video-1";

}
