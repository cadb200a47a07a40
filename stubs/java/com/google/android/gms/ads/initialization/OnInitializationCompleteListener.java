/*
 * Stand-in for Google Mobile Ads (play-services-ads with the old InterstitialAd API, not served in that form):
 * a plain replacement, no network. Hears that MobileAds.initialize has finished.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
